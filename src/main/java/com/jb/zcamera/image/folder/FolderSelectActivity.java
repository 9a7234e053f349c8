/*
 * Lets the user browse folders on storage and send back a choice, in one of three modes read once
 * from the starting intent. Each call to show rebuilds two parallel lists: entries holds the File
 * for each row, and the adapter holds its label. A tap looks a row up by its position in entries.
 * In save-path mode the confirm button stores the current folder through CameraFeatures. In backup
 * mode it returns a new file path inside that folder. In recovery mode the confirm button is
 * hidden, and tapping a backup file returns its path.
 */
package com.jb.zcamera.image.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.zcamera.camera.CameraFeatures;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user walk the folders of the storage and choose one. {@code extra_mode} 1 (default)
 * makes the chosen folder the save folder; 2 returns it as {@code extra_backup_path} (where a
 * backup goes); 3 lists the backup files too and returns the one tapped as
 * {@code extra_recovery_path}.
 */
public class FolderSelectActivity extends CustomThemeActivity {

    public static final String EXTRA_MODE = "extra_mode";
    public static final String EXTRA_BACKUP_PATH = "extra_backup_path";
    public static final String EXTRA_RECOVERY_PATH = "extra_recovery_path";
    public static final int MODE_SAVE_PATH = 1;
    public static final int MODE_BACKUP = 2;
    public static final int MODE_RECOVERY = 3;
    public static final String BACKUP_SUFFIX = ".zcamerabackup";

    /**
     * Read once in onCreate; show and both click handlers depend on it, so it must be set before
     * the first show call.
     */
    private int mode;
    /**
     * The folder on screen; confirm acts on this folder, not on a tapped row.
     */
    private File current;
    private TextView pathView;
    /**
     * Kept in step with the adapter, index for index, so a list position maps straight to its
     * File.
     */
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * No mode extra is set, so the activity opens in save-path mode, and because it is started
     * with startActivity no result reaches the caller.
     */
    public static void startFolderSelectActivity(Activity activity) {
        activity.startActivity(new Intent(activity, FolderSelectActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_select);
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_SAVE_PATH);
        pathView = (TextView) findViewById(R.id.folder_path);
        ListView list = (ListView) findViewById(R.id.folder_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows that are files exist only in recovery mode, since show adds a file only
                // when it is a backup; any file tapped here is therefore a backup to recover.
                File entry = entries.get(position);
                if (entry.isDirectory()) {
                    show(entry);
                } else {
                    finishWith(EXTRA_RECOVERY_PATH, entry.getAbsolutePath());
                }
            }
        });
        // Closes without calling setResult, so a caller waiting for a result gets RESULT_CANCELED.
        findViewById(R.id.j6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View confirm = findViewById(R.id.folder_confirm);
        confirm.setVisibility(mode == MODE_RECOVERY ? View.GONE : View.VISIBLE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == MODE_BACKUP) {
                    // A file in the chosen folder; the gallery adds the backup's extension.
                    finishWith(EXTRA_BACKUP_PATH, new File(current, "backup-" + System.currentTimeMillis()).getAbsolutePath());
                } else {
                    CameraFeatures.setSavePath(current.getAbsolutePath());
                    finishWith(null, null);
                }
            }
        });
        // Save-path mode starts inside the folder already in use; backup and recovery start at the
        // root of external storage.
        show(mode == MODE_SAVE_PATH ? new File(CameraFeatures.getSavePath())
                : Environment.getExternalStorageDirectory());
    }

    /** Shows the folder: its parent first (".."), then its folders (and backups in mode 3) by name. */
    private void show(File folder) {
        current = folder;
        pathView.setText(folder.getAbsolutePath());
        entries.clear();
        adapter.clear();
        // At the storage root getParentFile is null, so no ".." row appears there.
        File parent = folder.getParentFile();
        if (parent != null) {
            entries.add(parent);
            adapter.add("..");
        }
        // listFiles returns null for a folder that cannot be read; the view then shows only the
        // ".." row.
        File[] children = folder.listFiles();
        if (children != null) {
            // File sorts by path, and all children share one parent, so this is name order.
            Arrays.sort(children);
            for (File child : children) {
                boolean backup = mode == MODE_RECOVERY && child.isFile() && child.getName().endsWith(BACKUP_SUFFIX);
                if ((child.isDirectory() && !child.isHidden()) || backup) {
                    entries.add(child);
                    adapter.add(child.getName());
                }
            }
        }
    }

    /**
     * When extra is null (save-path mode) the intent carries no data, and the caller reads the new
     * save folder from CameraFeatures instead.
     */
    private void finishWith(String extra, String path) {
        Intent result = new Intent();
        if (extra != null) {
            result.putExtra(extra, path);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
