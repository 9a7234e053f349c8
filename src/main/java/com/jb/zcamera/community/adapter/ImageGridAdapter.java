/*
 * Shows a grid of topic images as thumbnails and opens the image editor for the image tapped.
 * getItemView reuses or creates a ThumbHolder for the row. It starts a ThumbLoadTask that decodes
 * the item's image path through BitmapScaler and puts the result on the holder's ImageView. It
 * then rebinds a click listener on that ImageView. A tap records a statistics event, notifies the
 * MenuCallback, and passes a file Uri and topicId to ImageEditActivity, adding extraId only when
 * mode is 1.
 */
package com.jb.zcamera.community.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jb.zcamera.activity.ImageEditActivity;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.community.activity.TopicDetailsActivity;
import com.jb.zcamera.community.bean.TopicImage;
import com.jb.zcamera.community.utils.BitmapScaler;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;
import java.util.ArrayList;

/**
 * @Description: 图片列表适配器
 */
public class ImageGridAdapter extends BaseListAdapter<TopicImage> {
    private Activity activity;
    private LayoutInflater inflater;
    private int topicId;
    private int extraId;
    private TopicDetailsActivity.MenuCallback listener;
    /**
     * Chooses how the editor is launched on a tap. 0, the default, passes topicId only; 1 also
     * passes extraId; any other value starts no editor.
     */
    private int mode = 0;

    public ImageGridAdapter(Activity activity, ArrayList<TopicImage> topics, ListView listView, int topicId, TopicDetailsActivity.MenuCallback listener) {
        super(activity, topics, listView);
        setPauseOnScroll(true);
        this.topicId = topicId;
        this.activity = activity;
        this.listener = listener;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Only read when mode is 1. The tap reads this field at the moment of the click, so it must be
     * set before the user taps an image.
     */
    public void setExtraId(int extraId) {
        this.extraId = extraId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View getItemView(int position, View convertView) {
        ThumbHolder thumbHolder = null;
        final TopicImage image = dataList.get(position);
        if (convertView == null) {
            thumbHolder = new ThumbHolder();
            convertView = inflater.inflate(R.layout.bn, null);
            thumbHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.nj);
            convertView.setTag(thumbHolder);
        } else {
            thumbHolder = (ThumbHolder) convertView.getTag();
        }

        // A new load task starts on every bind, recycled rows included, so the thumbnail is
        // requested for the item now at this position.
        new ThumbLoadTask(thumbHolder.imageView).execute(new String[]{image.getImagePath()});

        // 绑定点击事件
        thumbHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProStatistics.onEvent("commu_td_top4");
                // listener is called without a null check, so the constructor must receive a
                // non-null MenuCallback.
                listener.onMenuAction();
                File file = new File(image.getImagePath());
                Uri imageUri = Uri.fromFile(file);
                if (mode == 0) {
                    ImageEditActivity.startImageEditActivityAndPublish(activity, imageUri, 0, false, topicId);
                } else if (mode == 1) {
                    ImageEditActivity.startImageEditActivityAndPublish(activity, imageUri, 0, false, topicId, extraId);
                }
            }
        });
        return convertView;
    }

    /**
     * Turns one image path into a Bitmap and hands it to the ImageView given at construction; only
     * the first path argument is read.
     */
    private class ThumbLoadTask extends AsyncTask<String, Integer, Bitmap> {
        private ImageView imageView;

        private ThumbLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                // bitmap is null when loading failed, and setting null leaves the ImageView with
                // no image.
                imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Bitmap doInBackground(String... path) {
            Bitmap image = null;
            try {
                // Any exception from BitmapScaler is printed and swallowed, so the task returns
                // null instead of failing.
                image = BitmapScaler.loadBitmap(path[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
    }

    /**
     * Kept as the row's tag so a recycled row finds its ImageView without another findViewById.
     */
    private class ThumbHolder {
        private ImageView imageView;
    }

}
