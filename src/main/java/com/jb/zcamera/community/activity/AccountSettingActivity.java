/*
 * Lets the user edit their community profile's display name, gender and avatar. onCreate loads the
 * stored account, fills the views and only then attaches change listeners, so the first real edit
 * sets profileModified and enables the save button. Tapping the avatar opens a camera or gallery
 * menu; the picked image is saved to a file and sent to ClipPictureActivity under request 3001,
 * and the cropped file that comes back is shown and uploaded. Both the profile submit (arg1 1001)
 * and the avatar upload (arg1 1002) report back through resultHandler, which sets result 4001
 * carrying the name for the caller.
 */
package com.jb.zcamera.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.bean.UserProfile;
import com.jb.zcamera.community.utils.AvatarUploader;
import com.jb.zcamera.community.utils.BitmapScaler;
import com.jb.zcamera.community.utils.CommunityDialogs;
import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.community.utils.ImageLoader;
import com.jb.zcamera.community.view.CircleImageView;
import com.jb.zcamera.pref.ConfigPrefs;
import com.jb.zcamera.filterstore.imageloade.BitmapFileSaver;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.screenlock.util.ScreenUtils;
import com.jb.zcamera.image.ImageProcessor;
import com.jb.zcamera.image.shareimage.BitmapCallback;
import com.jb.zcamera.utils.ActivityUtil;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;

/**
 * Edit user profile
 */
public class AccountSettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Directory that, together with name, gives the file the camera writes to and that
     * onActivityResult reads back.
     */
    private static final String imageDirectory = BitmapFileSaver.getImageDirectory();
    private static final String tempImagePath = BitmapFileSaver.getImageDirectory() + BitmapFileSaver
            .generateFileName();

    /**
     * Request codes for camera capture and gallery pick; CLIP_RESULT_CODE is the result code
     * ClipPictureActivity sets on success, checked here together with request 3001.
     */
    public static final int CAMERA_TAKE = 0x3E9;
    public static final int CAMERA_SELECT = 0x7D1;
    public static final int CLIP_RESULT_CODE = 0xBBA;
    public static final String EXTRA_PKGNAME = "extra_pkgname";
    /**
     * Bundle key under which name is kept across recreation.
     */
    private static final String STATE_NAME = "state_name";

    private UserProfile userProfile;

    private CircleImageView avatarView;
    private EditText nameEdit;
    private RadioGroup genderGroup;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    private RelativeLayout saveLayout;

    private LinearLayout menuOverlay;
    private LinearLayout menuPanel;

    /**
     * Becomes true on the first name change, gender change or successful avatar upload and is
     * never reset here; the save button refuses to submit until it is true.
     */
    private boolean profileModified = false;
    private Activity activity;
    /**
     * File name inside imageDirectory for the camera output, generated per instance and restored
     * in onCreate so the path still matches after the activity is recreated.
     */
    public String name = BitmapFileSaver.generateFileName();
    private String packageName = "com.jb.zcamera";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera may still be writing to the file named before the screen was recreated.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_NAME) != null) {
            name = savedInstanceState.getString(STATE_NAME);
        }
        setContentView(R.layout.community_account_setting);
        activity = this;

        // A null account ends the screen at once; the return keeps the view setup below from
        // running without a profile.
        userProfile = CommunityUtils.loadAccount();
        if (userProfile == null) {
            // Account load failed
            finish();
            return;
        }

        initMenuViews();

        // The save layout, the avatar, and the views with ids jw and ju all route to onClick.
        saveLayout = (RelativeLayout) findViewById(R.id.k3);
        TextView nickText = (TextView) findViewById(R.id.jx);

        avatarView = (CircleImageView) findViewById(R.id.jv);
        nameEdit = (EditText) findViewById(R.id.jz);
        genderGroup = (RadioGroup) findViewById(R.id.k0);
        maleButton = (RadioButton) findViewById(R.id.k1);
        femaleButton = (RadioButton) findViewById(R.id.k2);

        findViewById(R.id.jw).setOnClickListener(this);
        findViewById(R.id.ju).setOnClickListener(this);
        avatarView.setOnClickListener(this);
        saveLayout.setOnClickListener(this);

        CommunityUtils.setupTitleBar(activity, (RelativeLayout) findViewById(R.id.j5), getResources().getString(R
                .string.cj));

        // The stored name fills both the label and the editor; the cursor is placed after the
        // prefilled text.
        nickText.setText(userProfile.getName());
        nameEdit.setText(userProfile.getName());
        if (!TextUtils.isEmpty(userProfile.getName())) {
            nameEdit.setSelection(userProfile.getName().length());
        }
        // Gender 2 is the female option, anything else shows as male
        if (userProfile.getGender() == 2) {
            femaleButton.setChecked(true);
        } else {
            maleButton.setChecked(true);
        }

        // A readable local avatar file is preferred; otherwise the URL is loaded into the view,
        // with the tag recording which URL the view expects.
        String path = userProfile.getAvatarPath();
        if (!TextUtils.isEmpty(path) && (new File(path)).exists()) {
            Bitmap avatar = BitmapFactory.decodeFile(path);
            avatarView.setImageBitmap(avatar);
        } else {
            String url = userProfile.getAvatarUrl();
            avatarView.setTag(url);
            ImageLoader.getInstance().displayCircle(this, url, avatarView);
        }

        // Listeners are attached after setText and setChecked above, so prefilling does not count
        // as a modification.
        setupListeners();
    }

    private void setupListeners() {
        nameEdit.addTextChangedListener(new EditTextWatcher(userProfile.getName()));

        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any check change counts, even switching back to the original gender.
                if (!profileModified) {
                    profileModified = true;
                    markModified();
                }
            }
        });
    }

    /**
     * Only changes the save button's look; the flag that gates saving is profileModified.
     */
    private void markModified() {
        saveLayout.setBackgroundResource(R.drawable.community_save_enabled);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output file name so the capture can still be found after recreation.
        outState.putString(STATE_NAME, name);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back while the avatar menu is open closes the menu instead of passing the key on.
        if (keyCode == KeyEvent.KEYCODE_BACK && menuPanel.getVisibility() == View.VISIBLE) {
            hideMenu();
            result = false;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    private void initMenuViews() {
        findViewById(R.id.nd).setVisibility(View.GONE);
        menuOverlay = (LinearLayout) findViewById(R.id.k5);
        menuPanel = (LinearLayout) findViewById(R.id.k4);
        menuPanel.setOnClickListener(this);
        findViewById(R.id.js).setOnClickListener(this);
        findViewById(R.id.ni).setOnClickListener(this);
        findViewById(R.id.ng).setOnClickListener(this);
        findViewById(R.id.ne).setOnClickListener(this);
    }

    private void showAvatarMenu() {
        // When the config flag community_forbidden_avatar is set, a dialog replaces the menu.
        boolean forbiddenAvatar = ConfigPrefs.getBoolean("community_forbidden_avatar");
        if (forbiddenAvatar) {
            CommunityDialogs.getInstance().showCustomDialog(activity);
        } else {
            // The keyboard is hidden first so it does not cover the menu panel.
            hideKeyboard();
            menuPanel.setVisibility(View.VISIBLE);
            menuOverlay.setVisibility(View.VISIBLE);
        }

    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    private void hideMenu() {
        menuOverlay.setVisibility(View.GONE);
        menuPanel.setVisibility(View.GONE);
    }

    private void openCamera() {
        // get Uri
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to imageDirectory/name, the same path the CAMERA_TAKE
        // branch decodes, so name must not change in between.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageDirectory, name)));
        cameraIntent.putExtra(EXTRA_PKGNAME, packageName);
        startActivityForResult(cameraIntent, CAMERA_TAKE);
    }

    private void openGallery() {

        ActivityUtil.pickImage(activity, CAMERA_SELECT);
    }

    private boolean validateName() {
        boolean validated = true;
        // Trimmed, so a name of only spaces counts as empty and is rejected with a toast.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, getResources().getString(R.string.ct), Toast.LENGTH_LONG).show();
            validated = false;
        }

        return validated;
    }

    private void submitProfile(UserProfile profile) {
        // 1001 comes back as msg.arg1, which is how resultHandler tells this reply from the avatar
        // upload.
        HttpUtil.submitCommunityRequest(resultHandler, 1001, profile, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handle the result of the clip picture action,
        // show the new avatar image in the view,
        // and initiate an avatar upload action.
        if (requestCode == 3001 && resultCode == CLIP_RESULT_CODE) {
            // ClipPictureActivity puts the cropped JPEG's path under filePath.
            String filePath = data.getStringExtra("filePath");
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            avatarView.setImageBitmap(bitmap);
            handleCroppedAvatar(filePath);
        } else if ((requestCode == CAMERA_TAKE || requestCode == CAMERA_SELECT) && resultCode == RESULT_OK) {
            if (requestCode == CAMERA_TAKE) {
                // A missing or undecodable capture file yields null, which shows an error toast
                // and stops here.
                Bitmap bitmap = BitmapFactory.decodeFile(new File(imageDirectory, name).getPath());
                if (bitmap == null) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.in), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Downscales captures wider than the screen. Example: width 3000 on a 1080-wide
                // screen gives times ≈ 2.78, so the bitmap becomes 1080 wide with its height
                // divided by the same factor and the original is recycled; a ratio of 1 or less
                // keeps the bitmap as it is.
                float times = (float) bitmap.getWidth() / ScreenUtils.getScreenWidth();
                Bitmap destBitmap;
                if (times > 1) {
                    destBitmap = BitmapScaler.scale(bitmap, bitmap.getWidth() / times, bitmap
                            .getHeight() / times);
                    bitmap.recycle();
                } else {
                    destBitmap = bitmap;
                }
                // The scaled image is saved to a new file, and its path opens the crop screen
                // under request 3001, whose result lands in the first branch above.
                String filename = BitmapFileSaver.saveBitmap(destBitmap);
                Intent intent = new Intent(this, ClipPictureActivity.class);
                intent.putExtra("filePath", filename);
                startActivityForResult(intent, 3001);
            } else if (requestCode == CAMERA_SELECT) {
                // Get image bitmap from selected image Uri
                Uri uri = data.getData();
                try {
                    // Same flow as the camera branch once decoding finishes: save the bitmap, then
                    // open the crop screen; a null bitmap or a thrown exception shows the same
                    // error toast.
                    ImageProcessor.decodeUri(uri, 800, new BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            if (bitmap != null) {
                                // Save the decoded bitmap to a temporary file
                                String filename = BitmapFileSaver.saveBitmap(bitmap);
                                // Use the bitmap in clip picture activity
                                Intent intent = new Intent(activity, ClipPictureActivity.class);
                                intent.putExtra("filePath", filename);
                                startActivityForResult(intent, 3001);
                            } else {
                                Toast.makeText(activity, activity.getResources().getString(R.string.in), Toast
                                        .LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getResources().getString(R.string.in), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void handleCroppedAvatar(final String path) {
        uploadAvatar(path);
    }

    /**
     * Keeps the upload's onSuccess from calling HttpUtil.uploadAvatar more than once; uploadAvatar
     * resets it for each new upload.
     */
    private boolean submitting = false;

    private void uploadAvatar(final String path) {
        submitting = false;
        // Two steps: the file goes up through AvatarUploader first, and the key it returns is
        // passed to HttpUtil.uploadAvatar with arg1 1002, whose outcome arrives in resultHandler.
        AvatarUploader.upload(Post.UPLOAD_TYPE, path, new ConfirmReleaseActivity.ShareListener() {
            @Override
            public void onSuccess(int code, String key, String hash) {
                if (!submitting) {
                    HttpUtil.uploadAvatar(resultHandler, 1002, key, path);
                    submitting = true;
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(activity, activity.getResources().getString(R.string.eb), Toast
                        .LENGTH_LONG).show();

            }
        });

    }

    /**
     * msg.what 1 means success and any other value means failure; msg.arg1 names the request.
     */
    private Handler resultHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 1001: profile update, 1002: avatar upload
            if (msg.what == 1) {
                if (msg.arg1 == 1001) {
                    Toast.makeText(AccountSettingActivity.this, getResources().getString(R
                            .string.cm), Toast
                            .LENGTH_LONG).show();
                    // Hands the saved name back to the caller with result 4001 before closing.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("name", userProfile.getName());
                    setResult(4001, resultIntent);
                    finish();
                } else if (msg.arg1 == 1002) {
                    // A new avatar counts as a modification, so saving becomes possible; the
                    // result is set without finishing, so editing can continue.
                    profileModified = true;
                    markModified();
                    Toast.makeText(activity, getResources().getString(R.string.e_), Toast
                            .LENGTH_LONG).show();
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("name", userProfile.getName());
                    setResult(4001, resultIntent);
                }
            } else {
                if (msg.arg1 == 1001) {
                    // The loading dialog shown in onClick is dismissed here when the profile
                    // submit fails.
                    CommunityDialogs.getInstance().dismissLoading();
                    Toast.makeText(AccountSettingActivity.this, getResources().getString(R.string
                            .cr), Toast.LENGTH_LONG)
                            .show();
                } else if (msg.arg1 == 1002) {
                    Toast.makeText(activity, getResources().getString(R.string.ea), Toast
                            .LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ne) {
            ProStatistics.logEvent("commu_a_click_photo");
            hideMenu();
            openGallery();
        } else if (view.getId() == R.id.ng) {
            ProStatistics.logEvent("commu_a_click_camera");
            hideMenu();
            openCamera();
        } else if (view.getId() == R.id.ni) {
            ProStatistics.logEvent("commu_a_click_cancel");
            hideMenu();
        } else if (view.getId() == R.id.k4) {
            hideMenu();
        } else if (view.getId() == R.id.js) {
            hideMenu();
        } else if (view.getId() == R.id.jv) {
            ProStatistics.logEvent("commu_a_click_portrait");
            showAvatarMenu();
        } else if (view.getId() == R.id.jw || view.getId() == R.id.ju) {
            ProStatistics.logEvent("commu_a_click_portrait");
            showAvatarMenu();
        } else if (view.getId() == R.id.k3) {
            // Without changes, saving only shows a toast; otherwise the trimmed name and gender
            // are written into the profile and submitted, and the screen closes when resultHandler
            // reports success.
            if (profileModified == false) {
                Toast.makeText(this, getResources().getString(R.string.cs), Toast.LENGTH_LONG).show();
            } else {
                if (validateName()) {
                    ProStatistics.logEvent("commu_a_click_ok");
                    CommunityDialogs.getInstance().showLoading(activity);
                    userProfile.setName(nameEdit.getText().toString().trim());
                    // Gender is stored as 1 for male and 2 otherwise, matching the check in
                    // onCreate.
                    userProfile.setGender(maleButton.isChecked() ? 1 : 2);
                    submitProfile(userProfile);
                }
            }
        }
    }

    /**
     * Compares the edited text with the name the screen started with.
     */
    class EditTextWatcher implements TextWatcher {
        String originalText;

        public EditTextWatcher(String text) {
            this.originalText = text;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text and text equal to the original do not mark the profile; once the flag is
            // set, later edits are ignored.
            if (!profileModified && !TextUtils.isEmpty(s)) {
                if (!s.toString().equals(originalText)) {
                    profileModified = true;
                    markModified();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
