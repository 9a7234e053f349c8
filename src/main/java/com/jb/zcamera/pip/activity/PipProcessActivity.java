/*
 * Hosts the PiP editor view and acts on what it reports. It starts the view with a scene package
 * and an entrance, then feeds it one picture: either one loaded in the background from a given
 * uri, or the PiP camera's shot taken from PipBitmapCache. Lifecycle calls, back presses and
 * activity results are all passed on to the view. When the view reports a finished bitmap, it is
 * saved encrypted, returned as a file uri, or sent on to the post screen, and the screen then
 * closes.
 */
package com.jb.zcamera.pip.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jb.zcamera.gallery.encrypt.EncryptListener;
import com.jb.zcamera.gallery.encrypt.EncryptManager;
import com.jb.zcamera.pip.activity.pip.PipBitmapCache;
import com.jb.zcamera.pip.activity.pip.PipConstants;
import com.jb.zcamera.pip.activity.pip.fragment.PipFileHelper;
import com.jb.zcamera.pip.activity.pip.fragment.PipImageLoadTask;
import com.jb.zcamera.pip.activity.pip.view.PipProcessListener;
import com.jb.zcamera.pip.activity.pip.view.PipProcessView;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The PiP editor: the picture of {@code SelectedImageUri} (or the PiP camera's shot) in the scene
 * {@code SelectedPIPPkName}. Save writes the composed picture as {@code zcamera-<time>.jpg} in
 * the camera folder and answers with its uri; in the publish flow it hands it to the post screen
 * with its topic instead. With {@code IsPrivate} set, save puts it encrypted in the private box.
 */
public class PipProcessActivity extends CustomThemeActivity implements PipProcessListener {

    public static final String ACTION_PUBLISH = "com.jb.zcamera.action.PIP_CAPTURE_TO_EDIT_AND_PUBLISH";
    private static final String CONFIRM_RELEASE_ACTIVITY = "com.jb.zcamera.community.activity.ConfirmReleaseActivity";

    private PipProcessView pipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pip_process_activity);
        Intent intent = getIntent();
        // The view found under this id must be a PipProcessView; every later call goes through it.
        pipView = (PipProcessView) findViewById(R.id.a68);
        // A missing scene extra gives a null package. Without an "Entrance" extra,
        // ENTRANCE_PIP_EDIT is used; the PiP camera passes 1.
        pipView.init(intent.getStringExtra("SelectedPIPPkName"), this,
                intent.getIntExtra("Entrance", PipProcessView.ENTRANCE_PIP_EDIT));
        findViewById(R.id.pip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pipView.onCancel();
            }
        });
        findViewById(R.id.pip_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pipView.onSave();
            }
        });
        String uri = intent.getStringExtra("SelectedImageUri");
        // With a uri, the picture is decoded off the main thread at the view's crop size, and
        // pipView gets the result as the task's listener.
        if (!TextUtils.isEmpty(uri)) {
            PipImageLoadTask task = new PipImageLoadTask();
            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(Uri.parse(uri));
            task.setUris(uris);
            task.setListener(pipView);
            task.setSize(pipView.getCropImageSize());
            task.setSource(1000);
            task.execute(uris);
        } else {
            // With no uri, the editor was opened by the PiP camera, which put its shot in the
            // cache. getBitmap gives null if that shot is absent or recycled.
            pipView.setAndCropBitmap(PipBitmapCache.getInstance().getBitmap(PipConstants.FORE_BITMAP_KEY));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        pipView.onResume();
    }

    @Override
    protected void onPause() {
        pipView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        pipView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the screen itself; the view decides, and it closes the screen
        // through onExit.
        pipView.onCancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of screens the view started are passed on to it.
        pipView.onActivityResult_2(requestCode, resultCode, data);
    }

    @Override
    public void onSaveFinished(Bitmap bitmap) {
        if (getIntent().getBooleanExtra("IsPrivate", false)) {
            // A private picture goes encrypted straight into the private box; moved out, it lands
            // in the camera folder.
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            // A false return means the encrypted save did not start: the toast shows and the
            // editor stays open. The result intent with the new uri is set only inside onFinish.
            // The file name is the current time in milliseconds, at quality 100.
            if (!EncryptManager.saveEncryptedBitmap(this, bitmap, 100, dir.getPath(),
                    "" + System.currentTimeMillis(), false, new EncryptListener() {
                        @Override
                        public void onFinish(Uri oldUri, Uri newUri) {
                            setResult(RESULT_OK, new Intent().setData(newUri));
                        }
                    })) {
                Toast.makeText(this, R.string.l9, Toast.LENGTH_SHORT).show();
                return;
            }
            finish();
            return;
        }
        File file;
        try {
            file = PipFileHelper.createImageFile(false, this);
            FileOutputStream out = new FileOutputStream(file);
            // A full-quality JPEG. The stream is closed even if compress throws. Any IOException
            // from creating, writing or closing the file shows the same toast and keeps the editor
            // open.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Toast.makeText(this, R.string.l9, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = getIntent();
        // The publish flow passes the absolute file path, not a uri, as imageUrl. The topic id is
        // -1 when no topic was given. No result is set on this branch.
        if (ACTION_PUBLISH.equals(intent.getAction())) {
            Intent publish = new Intent();
            publish.setClassName(this, CONFIRM_RELEASE_ACTIVITY);
            publish.putExtra("imageUrl", file.getAbsolutePath());
            publish.putExtra("topicId", intent.getIntExtra("com.jb.zcamera.extra.TOPIC_ID", -1));
            startActivity(publish);
        } else {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
        finish();
    }

    @Override
    public void onSaveFailed() {
        // The editor stays open; the PiP view has told the user.
    }

    @Override
    public void onExit() {
        // Called by the view. No result is set here, so a caller sees RESULT_CANCELED unless a
        // save set one first.
        finish();
    }
}
