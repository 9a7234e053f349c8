package com.jb.zcamera.image.shareimage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.jb.zcamera.image.BitmapBean;
import com.jb.zcamera.image.MediaTypes;
import com.jb.zcamera.utils.ShareRecorder;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the apps that take a shared picture or video and starts them with it.
 */
public class ShareImageTools {

    /** The package of the sheet's own print entry. */
    public static final String PRINT_PACKAGE = "print_local";

    /**
     * Every app activity that takes a shared picture ({@code isImage}) or video, the most used
     * (as ShareRecorder counts them) first.
     */
    public static ArrayList<ShareImageItem.ItemData> getAllShareTools(Context context, boolean isImage) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isImage ? "image/*" : "video/*");
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        ArrayList<ShareImageItem.ItemData> tools = new ArrayList<ShareImageItem.ItemData>();
        for (ResolveInfo info : infos) {
            if (context.getPackageName().equals(info.activityInfo.packageName)) {
                continue;
            }
            tools.add(new ShareImageItem.ItemData(info.activityInfo.packageName, info.activityInfo.name,
                    info.loadLabel(pm), info.loadIcon(pm)));
        }
        Collections.sort(tools, new Comparator<ShareImageItem.ItemData>() {
            @Override
            public int compare(ShareImageItem.ItemData a, ShareImageItem.ItemData b) {
                return ShareRecorder.getShareCount(b.getPackageName(), b.getActivityName())
                        - ShareRecorder.getShareCount(a.getPackageName(), a.getActivityName());
            }
        });
        return tools;
    }

    /**
     * The three most used share apps for a picture ({@code type} 1) or a video (2), then the print
     * entry if {@code withPrint}, then "more" (a null package) if {@code withMore} and there are
     * more apps.
     */
    public static ArrayList<ShareImageItem.ItemData> getTop3ShareTools(Context context, int type, boolean withMore,
            boolean withPrint) {
        ArrayList<ShareImageItem.ItemData> all = getAllShareTools(context, type == 1);
        ArrayList<ShareImageItem.ItemData> tools = new ArrayList<ShareImageItem.ItemData>(all.subList(0, Math.min(3, all.size())));
        if (withPrint && type == 1) {
            tools.add(new ShareImageItem.ItemData(PRINT_PACKAGE, null, context.getString(R.string.share_print),
                    context.getResources().getDrawable(R.drawable.share_print_icon)));
        }
        if (withMore && all.size() > 3) {
            tools.add(new ShareImageItem.ItemData(null, null, context.getString(R.string.share_more),
                    context.getResources().getDrawable(R.drawable.share_more_icon)));
        }
        return tools;
    }

    public static boolean getAppIsInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether any of the packages is installed. */
    public static boolean getAppIsInstalled(Context context, String[] packageNames) {
        for (String packageName : packageNames) {
            if (getAppIsInstalled(context, packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFacebookInstalled(Context context) {
        return getAppIsInstalled(context, "com.facebook.katana");
    }

    /** Shares a text with the app's activity {@code className}; false if it cannot start. */
    public static boolean startCommonShareTextActivity(Activity activity, String packageName, String className,
            String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (className != null) {
            intent.setClassName(packageName, className);
        } else {
            intent.setPackage(packageName);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /** Shares the gallery item with the app's activity {@code className}; false if it cannot start. */
    public static boolean startShareActivity(Activity activity, String packageName, String className, BitmapBean bean) {
        Uri uri = bean.mUri != null ? bean.mUri : Uri.fromFile(new File(bean.mPath));
        return start(activity, packageName, className, uri, !MediaTypes.isVideo(bean.mType));
    }

    public static boolean startInstagramShareActivity(Activity activity, String packageName, String className, Uri uri,
            boolean isImage) {
        return start(activity, packageName, className, uri, isImage);
    }

    /** Shares the item at the address {@code content} with the app's activity {@code className}. */
    public static boolean startCommonShareActivity(Context context, String packageName, String className,
            String content, boolean isImage) {
        return content != null && start(context, packageName, className, Uri.parse(content), isImage);
    }

    /** Shares a decrypted private item through the app's file provider. */
    public static boolean startPrivateShareActivity(Context context, String packageName, String className, File file,
            boolean isImage) {
        return start(context, packageName, className, getShareUri(context, file), isImage);
    }

    public static boolean startInstagramPrivateShareActivity(Context context, String packageName, String className,
            File file, boolean isImage) {
        return start(context, packageName, className, getShareUri(context, file), isImage);
    }

    private static Uri getShareUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static boolean start(Context context, String packageName, String className, Uri uri, boolean isImage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isImage ? "image/*" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (className != null) {
            intent.setClassName(packageName, className);
        } else {
            intent.setPackage(packageName);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
