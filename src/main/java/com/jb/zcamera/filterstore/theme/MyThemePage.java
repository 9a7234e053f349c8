/*
 * Shows the user's own themes in a grid. A background task merges themes saved in ExtraManager
 * with theme packages installed on the device. It hands the result to a ThemeAdapter, which is
 * created on the first load and refreshed on later ones. Install and uninstall events rerun the
 * same load, and a finished payment flips the matching theme to paid in place. A button tap in the
 * grid does one of three things: it applies the theme by saving it as selected and restarting the
 * app, opens the market page, or starts a coin payment.
 */
package com.jb.zcamera.filterstore.theme;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.util.AttributeSet;
import android.widget.GridView;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.extra.bean.ExtraBean;
import com.jb.zcamera.extra.bean.ExtraEmojiInfo;
import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.extra.util.ExtraManager;
import com.jb.zcamera.filterstore.store.MyStorePage;
import com.jb.zcamera.filterstore.store.StorePage;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.jb.zcamera.store.util.StoreDetailUtils;
import com.jb.zcamera.theme.ThemeManager;
import com.jb.zcamera.utils.MarketLauncher;
import com.jb.zcamera.utils.RestartUtils;
import com.rey.material.widget.ProgressView;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyThemePage extends MyStorePage {

    private GridView gridView;
    private ThemeAdapter themeAdapter;

    public MyThemePage(Context context) {
        this(context, null);
    }

    public MyThemePage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyThemePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        gridView = (GridView) findViewById(R.id.r3);
        mProgressView = (ProgressView) findViewById(R.id.jk);

        // Each load builds a new task instance; dealInstall and dealUninstall use the same
        // pattern, so the list is rebuilt from scratch after package changes.
        AsyncTask<Void, Void, ArrayList<ResourceTheme>> getDataTask = getDataTask();
        getDataTask.executeOnExecutor(AsyncTask.TASK_EXECUTOR);
    }

    @Override
    public void dealInstall(String packageName) {
        AsyncTask<Void, Void, ArrayList<ResourceTheme>> getDataTask = getDataTask();
        getDataTask.executeOnExecutor(AsyncTask.TASK_EXECUTOR);
    }

    @Override
    public void dealUninstall(String packageName) {
        AsyncTask<Void, Void, ArrayList<ResourceTheme>> getDataTask = getDataTask();
        getDataTask.executeOnExecutor(AsyncTask.TASK_EXECUTOR);
    }

    @Override
    public void dealPayOver(StoreItem info) {
        // Only themes that are still unpaid are changed. The package is recorded as purchased in
        // ExtraManager even when no adapter exists yet.
        if(themeAdapter != null) {
            String packageName = info.getPackageName();
            int count = themeAdapter.getCount();
            for(int i = 0; i < count; i++) {
                ResourceTheme theme = themeAdapter.getThemeAt(i);
                if(theme.getPackageName().equals(packageName) && !theme.isPaid()) {
                    theme.setPaid(true);
                    themeAdapter.notifyDataSetChanged();
                }
            }
        }
        //更新already paid数据列表
        ExtraManager.getInstance().addPurchased(info.getPackageName());
    }

    private AsyncTask<Void, Void, ArrayList<ResourceTheme>> getDataTask() {
        return new AsyncTask<Void, Void, ArrayList<ResourceTheme>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startCenterProgressView();
            }

            @Override
            protected ArrayList<ResourceTheme> doInBackground(Void... params) {
                ArrayList<ResourceTheme> themes = new ArrayList<ResourceTheme>();
                // The map marks package names already taken from the saved list, so step 2 skips
                // installed packages that were already added.
                HashMap<String, Boolean> map = new HashMap<String, Boolean>();
                //1. Read from saved extras
                List<ExtraEmojiInfo> list = ExtraManager.getInstance().getAllEmojiInfos();
                for(ExtraEmojiInfo info : list) {
                    // Entries of type 2 are kept without an install check. Every other saved entry
                    // must still be installed, or it is dropped from the result and removed from
                    // ExtraManager.
                    if(info.isType(2)) {
                        ResourceTheme theme = new ResourceTheme(info);
                        themes.add(theme);
                        map.put(theme.getPackageName(), true);
                    } else {
                        ResourceTheme theme = new ResourceTheme(info);
                        if(theme.isInstalled()) {
                            themes.add(theme);
                            map.put(theme.getPackageName(), true);
                        } else {
                            //no longer installed
                            ExtraManager.getInstance().remove(theme.getPackageName());
                        }
                    }
                }
                //2. Read from installed theme
                List<ResolveInfo> infos = ThemeManager.queryInstalledThemes(CameraApp.getApplication());
                for(ResolveInfo info : infos) {
                    String packageName = info.activityInfo.packageName;
                    // An installed package not yet listed is added to the result and also saved
                    // into ExtraManager, so the next load picks it up in step 1.
                    if(map.get(packageName) == null) {
                        ResourceTheme theme = new ResourceTheme(packageName);
                        themes.add(theme);
                        ExtraManager.getInstance().add(ExtraEmojiInfo.create(theme.getTitle(), theme.getPackageName(), theme.getIconUrl(), theme.isPaid()));
                    }
                }
                return themes;
            }

            @Override
            protected void onPostExecute(ArrayList<ResourceTheme> result) {
                super.onPostExecute(result);
                stopCenterProgressView();
                // An empty result skips the adapter, so an adapter that already exists keeps
                // showing its previous list.
                if(result.size() > 0) {
                    moveSelectedFirst(result);
                    initAdapter(result);
                }
            }
        };
    }

    public void initAdapter(ArrayList<ResourceTheme> themes) {
        if(themeAdapter == null) {
            // Four gaps (both edges plus two between columns) are taken from the screen width, and
            // the rest is split into three columns. Height is width/3*5, with the integer division
            // done first. For a 1080 px screen and a 12 px gap: (1080-48)/3 = 344, then 344/3 =
            // 114, and 114*5 = 570. The cell height -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
            int gap = getResources().getDimensionPixelSize(R.dimen.jc);
            int width = (ImageUtils.screenWidth - 4 * gap)/3;
            int height = width / 3 * 5;
            themeAdapter = new ThemeAdapter(mActivity, themes, width, -2, width, height, new StorePage.ItemActionListener() {
                @Override
                public void onDownload(ExtraBean info) {
                    String packageName = info.getPackageName();
                    // The default theme package is applied directly, with no install or payment
                    // check.
                    if("com.jb.zcamera.default_theme".equals(packageName)) {
                        ThemeManager.getInstance().setSelectedPackage(info.getPackageName());
                        RestartUtils.restartApp(mActivity);
                        ProStatistics.logEvent("custom_my_cli_a_theme");
                    } else {
                        // Install state is re-read at tap time and stored on the item, since the
                        // package may have been installed or removed after the list loaded.
                        boolean isInstalled = ShareImageTools.getAppIsInstalled(mActivity, info.getPackageName());
                        info.setInstalled(isInstalled);
                        // Type 1 themes must be paid before they can be applied or downloaded;
                        // unpaid ones start a coin payment instead.
                        if(info.isType(1)) {
                            if(info.isPaid()) {
                                if(isInstalled) {
                                    ThemeManager.getInstance().setSelectedPackage(info.getPackageName());
                                    RestartUtils.restartApp(mActivity);
                                    ProStatistics.logEvent("custom_my_cli_a_theme");
                                } else {
                                    MarketLauncher.openLink(mActivity,  "market://details?id=" + info.getPackageName());
                                    ProStatistics.logEvent("custom_my_cli_d_theme");
                                }
                            } else {
                                mActivity.payCoin(info);
                            }
                        } else {
                            if(isInstalled) {
                                ThemeManager.getInstance().setSelectedPackage(info.getPackageName());
                                RestartUtils.restartApp(mActivity);
                                ProStatistics.logEvent("custom_my_cli_a_theme");
                            } else {
                                MarketLauncher.openLink(mActivity,  "market://details?id=" + info.getPackageName());
                                ProStatistics.logEvent("custom_my_cli_d_theme");
                            }
                        }
                    }
                }

                @Override
                public void onEnter(ExtraBean info) {
                    if(info instanceof ResourceTheme) {
                        StoreDetailUtils.openDetail(mActivity, info, 7);
                    }
                }
            });
            gridView.setAdapter(themeAdapter);
        } else {
            themeAdapter.setThemes(themes);
        }
    }

    // Moves the selected theme to the second position
    private void moveSelectedFirst(ArrayList<ResourceTheme> themes) {
        // Example: for [A, B, C, D] with C selected, C is removed from index 2 and reinserted at
        // index 1, giving [A, C, B, D]. If the selected package is at index 0 or is not found,
        // target stays 0 and the list is unchanged.
        int count = themes.size();
        int target = 0;
        for(int i = 0; i < count; i++) {
            ResourceTheme theme = themes.get(i);
            String selPack = ThemeManager.getInstance().getSelectedPackage();
            if(selPack.equals(theme.getPackageName())) {
                target = i;
                break;
            }
        }
        if(target != 0 && target < count) {
            themes.add(1, themes.remove(target));
        }
    }

    @Override
    public void destory() {
        // Releases the adapter's shared image loader; this does nothing if the grid was never
        // filled.
        if(themeAdapter != null) themeAdapter.release();
    }
}
