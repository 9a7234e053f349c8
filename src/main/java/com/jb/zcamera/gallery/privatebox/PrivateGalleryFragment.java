package com.jb.zcamera.gallery.privatebox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.gallery.common.CommonGalleryFragment;
import com.jb.zcamera.gallery.common.GalleryActivity;
import com.jb.zcamera.gallery.common.TabSwitchListener;
import com.jb.zcamera.gallery.common.ThumbnailBean;
import com.jb.zcamera.gallery.encrypt.EncryptManager;
import com.jb.zcamera.gallery.util.SelectionListener;
import com.jb.zcamera.gallery.view.LockState;
import com.jb.zcamera.gallery.view.SetPasswordActivity;
import com.jb.zcamera.image.BitmapBean;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.image.MediaTypes;
import com.jb.zcamera.utils.ShareRecorder;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The private box's page. Its items (encrypted on disk) show only once the PIN was confirmed on
 * the PIN screen; until then the page shows the lock (mode 1) or, with no PIN yet, the PIN setting
 * (mode 2). Mode 0 shows the items. Leaving the app or turning the screen off closes it again.
 */
@SuppressLint("ValidFragment")
public class PrivateGalleryFragment extends CommonGalleryFragment {

    /** Request code of the PIN screen started by the lock's button. */
    private static final int REQUEST_CODE_CONFIRM = 201;

    private final PasswordHelper passwordHelper = new PasswordHelper(null);
    private PrivateLockView lockView;
    private boolean unlocked;
    private boolean resetting;
    private boolean startingActivity;
    private int mode = 1;
    /** Items handed in to be moved into the box once a PIN was set. */
    private ArrayList<ThumbnailBean> pendingData;

    public PrivateGalleryFragment() {
    }

    public PrivateGalleryFragment(SelectionListener selectionListener, TabSwitchListener tabListener) {
        super(selectionListener, tabListener);
    }

    @Override
    protected int getPosition() {
        return GalleryActivity.TYPE_FRAGMENT_PRIVATE_GALLERY;
    }

    @Override
    protected boolean isPrivate() {
        return true;
    }

    @Override
    protected List<BitmapBean> loadItems() {
        return ImageUtils.getPrivateBitmapBeans(CameraApp.getApplication());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) super.onCreateView(inflater, container, savedInstanceState);
        lockView = new PrivateLockView(inflater.getContext());
        // Light, as on the PIN screens, whose texts are dark.
        lockView.setBackgroundColor(0xfffafafa);
        lockView.getUnlockButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startConfirmPassword();
            }
        });
        lockView.getCodeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRecoveryCode(lockView.getCodeInput().getText().toString().trim());
            }
        });
        lockView.getSettingView().setCompleteListener(new CompleteListener() {
            @Override
            public void onComplete(int step, int action) {
                // The inline setting stored the new PIN; the box opens on it.
                setPasswordRecord(com.jb.zcamera.gallery.encrypt.EncryptManager2.getInstance().getPasswordRecord());
                open();
            }
        });
        root.addView(lockView);
        applyMode();
        return root;
    }

    public void setPasswordRecord(PasswordRecord record) {
        passwordHelper.setRecord(record);
    }

    public PasswordHelper getPasswordHelper() {
        return passwordHelper;
    }

    public PrivateLockView getPasswordView() {
        return lockView;
    }

    /**
     * Told by the gallery when the PIN screen came back to it without a result (back pressed).
     * The box stays as it was: only a confirmed PIN opens it.
     */
    public void onPasswordConfirmed() {
        if (isLocked()) {
            setMode(passwordHelper.hasPassword() ? 1 : 2);
        }
    }

    public boolean isLocked() {
        return !unlocked;
    }

    /** Closes the box when the screen went off or the PIN must be asked for again. */
    public void beforeShow() {
        if (LockState.screenOff || LockState.needUnlock) {
            LockState.screenOff = false;
            lock();
        }
    }

    /** The gallery starts a screen of its own; the box stays open meanwhile. */
    public void setIsStartActivity() {
        startingActivity = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        startingActivity = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the app closes the box; the gallery's own screens do not.
        if (!startingActivity) {
            lock();
        }
    }

    private void lock() {
        if (unlocked) {
            unlocked = false;
            clearSelection();
            setMode(passwordHelper.hasPassword() ? 1 : 2);
            setMenuType(0);
        }
    }

    /** The PIN was verified or set: shows the items and the box's full menu. */
    private void open() {
        unlocked = true;
        LockState.needUnlock = false;
        setMode(0);
        setMenuType(2);
        movePendingData();
    }

    private void setMenuType(int type) {
        if (getActivity() instanceof com.jb.zcamera.gallery.common.GalleryActivity) {
            ((com.jb.zcamera.gallery.common.GalleryActivity) getActivity()).setMoreBtType(type);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        applyMode();
        if (mode == 0) {
            reload(false);
        }
    }

    /** Mode with items handed in: they wait for the PIN, then move into the box. */
    public void setMode(int mode, ArrayList<ThumbnailBean> data, int position) {
        pendingData = data;
        if (mode == 2 && passwordHelper.hasPassword()) {
            mode = unlocked ? 0 : 1;
        }
        setMode(mode);
        if (mode == 0) {
            movePendingData();
        }
    }

    public void setResetting(boolean resetting) {
        this.resetting = resetting;
    }

    private void applyMode() {
        if (lockView == null) {
            return;
        }
        if (mode == 0 && unlocked) {
            lockView.setVisibility(View.GONE);
            grid.setVisibility(View.VISIBLE);
        } else {
            lockView.setVisibility(View.VISIBLE);
            lockView.setState(mode == 0 ? 1 : mode, resetting ? PrivateLockView.STATE_RESETTING
                    : PrivateLockView.STATE_NORMAL);
            grid.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void startConfirmPassword() {
        if (!passwordHelper.hasPassword()) {
            return;
        }
        startingActivity = true;
        Intent intent = new Intent();
        intent.setClassName(getActivity(), "com.jb.zcamera.gallery.view.ConfirmPasswordActivity");
        intent.putExtra("password", passwordHelper.getRecord().getPassword());
        intent.putExtra("is_from_private_box", true);
        startActivityForResult(intent, REQUEST_CODE_CONFIRM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CONFIRM) {
            if (resultCode == Activity.RESULT_OK) {
                open();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Starts the PIN screen in modify mode; the gallery gets the result under {@code requestCode}. */
    public void startModifyPassword(int requestCode) {
        startPasswordScreen(SetPasswordActivity.MODE_MODIFY_PASSWORD, requestCode);
    }

    /** Starts the PIN screen in reset mode; the gallery gets the result under {@code requestCode}. */
    public void startResetPassword(int requestCode) {
        startPasswordScreen(SetPasswordActivity.MODE_RESET_PASSWORD, requestCode);
    }

    private void startPasswordScreen(int screenMode, int requestCode) {
        startingActivity = true;
        Intent intent = new Intent();
        intent.setClassName(getActivity(), "com.jb.zcamera.gallery.view.SetPasswordActivity");
        intent.putExtra("mode", screenMode);
        getActivity().startActivityForResult(intent, requestCode);
    }

    /** The menu's second entry: sends a recovery code to the box's e-mail, then asks for it. */
    public void handleMenuButtonTwo() {
        new PasswordRecoveryHelper(getActivity(), new RecoveryCallback() {
            @Override
            public void onCodeSent() {
                setResetting(true);
                setMode(1);
            }
        }).startRecovery();
    }

    /** A matching e-mailed code lets the PIN be set anew. */
    private void checkRecoveryCode(String code) {
        String expected = ShareRecorder.getVerifyCode();
        if (!TextUtils.isEmpty(expected) && expected.equals(code)) {
            ShareRecorder.saveVerifyCode("");
            startResetPassword(103);
        } else {
            Toast.makeText(getActivity(), R.string.gallery_wrong_code, Toast.LENGTH_SHORT).show();
        }
    }

    /** Moves the items handed in into the box, then shows it. */
    private void movePendingData() {
        final ArrayList<ThumbnailBean> data = pendingData;
        pendingData = null;
        if (data == null || data.isEmpty()) {
            return;
        }
        runOnItems(data, new ItemAction() {
            @Override
            public void run(ThumbnailBean bean) {
                if (EncryptManager.isPrivateUri(bean.getUri())) {
                    return;
                }
                String name = System.currentTimeMillis() + "_" + new java.io.File(bean.getPath()).getName();
                if (MediaTypes.isVideo(bean.getType())) {
                    EncryptManager.encryptVideo(getActivity(), bean.getUri(), bean.getPath(), name, null);
                } else {
                    EncryptManager.encryptImage(getActivity(), bean.getUri(), bean.getPath(), name, null);
                }
            }
        });
    }

    @Override
    public void reload(boolean notify) {
        if (unlocked) {
            super.reload(notify);
        } else if (notify && getActivity() != null) {
            tabListener.onLoadFinish(getPosition());
        }
    }

    @Override
    public int getItemCount() {
        return unlocked ? super.getItemCount() : 0;
    }

    /** Moves the checked items out of the box, decrypted back into the gallery. */
    @Override
    public void onMoveClick(View v) {
        runOnItems(selectionController.getChecked(), new ItemAction() {
            @Override
            public void run(ThumbnailBean bean) {
                if (MediaTypes.isVideo(bean.getType())) {
                    EncryptManager.decryptVideo(getActivity(), bean.getUri(), null);
                } else {
                    EncryptManager.decryptImage(getActivity(), bean.getUri(), null);
                }
            }
        });
    }

    /** Shares the one checked item as a decrypted copy. */
    @Override
    public void onShareClick(View v) {
        ArrayList<ThumbnailBean> checked = selectionController.getChecked();
        if (checked.size() != 1) {
            return;
        }
        ThumbnailBean bean = checked.get(0);
        java.io.File file = EncryptManager.decryptToFile(getActivity(), bean.getUri(), MediaTypes.isImage(bean.getType()));
        if (file == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(),
                getActivity().getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType(MediaTypes.isImage(bean.getType()) ? "image/*" : "video/*");
        setIsStartActivity();
        startActivity(Intent.createChooser(intent, null));
        clearSelection();
    }
}
