/*
 * Loads pictures from content URIs on a background thread and delivers them, fitted to a size, to
 * a CropImageListener. The URIs, listener, size and source are set before execute. The listener
 * hears cropImageStarted on the UI thread first, then cropImageDidProcessed with the bitmaps and
 * the same source. A picture that cannot be read or decoded is dropped, so the list can be shorter
 * than the input and its positions need not match the URIs.
 */
package com.jb.zcamera.pip.activity.pip.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.jb.zcamera.pip.PipConfig;
import com.jb.zcamera.pip.view.PipBitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Loads pictures for PiP, each fitted into a square of the given size, and hands them to the
 * listener with the source code it was given.
 */
public class PipImageLoadTask extends AsyncTask<ArrayList<Uri>, Void, ArrayList<Bitmap>> {

    private ArrayList<Uri> uris;
    private CropImageListener listener;
    private int size;
    private int source;

    public void setUris(ArrayList<Uri> uris) {
        this.uris = uris;
    }

    public void setListener(CropImageListener listener) {
        this.listener = listener;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSource(int source) {
        this.source = source;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.cropImageStarted(source);
        }
    }

    @Override
    protected ArrayList<Bitmap> doInBackground(ArrayList<Uri>... params) {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        // A non-null list passed to execute wins; otherwise the list given to setUris is used.
        ArrayList<Uri> list = params.length > 0 && params[0] != null ? params[0] : uris;
        for (Uri uri : list) {
            try {
                InputStream in = PipConfig.getContext().getContentResolver().openInputStream(uri);
                byte[] data;
                try {
                    // The whole picture is read into memory because decodeBitmap reads the bytes
                    // twice, once for bounds and once for pixels.
                    data = PipBitmapUtils.readAll(in);
                } finally {
                    in.close();
                }
                // Both bounds are size, so the picture fits a size x size square with its aspect
                // kept and is never enlarged.
                Bitmap bitmap = PipBitmapUtils.decodeBitmap(data, size, size);
                if (bitmap != null) {
                    bitmaps.add(bitmap);
                }
            } catch (IOException e) {
                // a picture that cannot be read is left out
            }
        }
        return bitmaps;
    }

    @Override
    protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
        if (listener != null) {
            listener.cropImageDidProcessed(bitmaps, source);
        }
    }
}
