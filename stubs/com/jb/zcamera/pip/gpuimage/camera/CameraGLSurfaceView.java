package com.jb.zcamera.pip.gpuimage.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the OpenGL camera view, whose GL preview cannot run under a JVM test. The camera
 * itself is Android's {@link Camera}: opened on resume, released on pause, switched between back
 * and front, its flash set, and its JPEG shot handed to the capture callback. The front camera
 * has no flash: the screen lights the face ("light off", "light on").
 */
public class CameraGLSurfaceView extends SurfaceView {

    public enum CameraState {
        STATE_TAKE_PHOTO
    }

    public enum CameraRatio {
        Ratio_none
    }

    /** What the GL renderer draws with: the preview size and the camera's settings. */
    public static class Render {
        int width;
        int height;
        CameraState state;
        CameraRatio ratio;
    }

    private static final String[] FLASH_MODES = {"off", "on", "auto", "torch"};

    protected Camera camera;
    private int cameraId;
    private Render render;
    private CameraCaptureCallback captureCallback;
    protected CameraOperateCallback operateCallback;
    private boolean takingPhoto;
    private boolean switchingCamera;
    private boolean soundOn;
    private boolean needTestFps;
    private long fpsStart;
    private int frames;

    public CameraGLSurfaceView(Context context) {
        super(context);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initCameraPara(int width, int height, CameraState state, CameraRatio ratio) {
        render = new Render();
        render.width = width;
        render.height = height;
        render.state = state;
        render.ratio = ratio;
    }

    public Render getRender() {
        return render;
    }

    public void setCameraCaptureCallBack(CameraCaptureCallback callback) {
        captureCallback = callback;
    }

    public void setCameraOperateCallBack(CameraOperateCallback callback) {
        operateCallback = callback;
    }

    /** Reports the preview's frames per second to the operate callback. */
    public void setNeedTestFPS(boolean need) {
        needTestFps = need;
    }

    public void setSoundOn(boolean on) {
        soundOn = on;
    }

    public void setIsTakingPhoto(boolean taking) {
        takingPhoto = taking;
    }

    public void setIsSwitchCamera(boolean switching) {
        switchingCamera = switching;
    }

    public void resumeAll() {
        openCamera();
    }

    public void pauseAll() {
        releaseCamera();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            if (needTestFps) {
                fpsStart = SystemClock.uptimeMillis();
                frames = 0;
                camera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera c) {
                        frames++;
                        long elapsed = SystemClock.uptimeMillis() - fpsStart;
                        if (elapsed >= 1000 && operateCallback != null) {
                            operateCallback.onFpsChange((int) (frames * 1000 / elapsed));
                            fpsStart = SystemClock.uptimeMillis();
                            frames = 0;
                        }
                    }
                });
            }
            camera.startPreview();
        } catch (RuntimeException e) {
            camera = null;
            if (captureCallback != null) {
                captureCallback.onError("cannot open camera " + cameraId, e);
            }
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public boolean isFrontFacing() {
        if (cameraId >= Camera.getNumberOfCameras()) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** Opens the next camera; the operate callback is told once it runs. */
    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count < 2 || switchingCamera) {
            return;
        }
        switchingCamera = true;
        releaseCamera();
        cameraId = (cameraId + 1) % count;
        openCamera();
        if (operateCallback != null) {
            operateCallback.onSwitchCamera();
        }
    }

    /** The flash modes of this camera the camera page offers, in the order of its button. */
    public ArrayList<String> getFlashLightList() {
        ArrayList<String> modes = new ArrayList<String>();
        if (isFrontFacing()) {
            modes.add("light off");
            modes.add("light on");
            return modes;
        }
        List<String> supported = camera == null ? null : camera.getParameters().getSupportedFlashModes();
        if (supported != null) {
            for (String mode : FLASH_MODES) {
                if (supported.contains(mode)) {
                    modes.add(mode);
                }
            }
        }
        return modes;
    }

    public void setCameraFlashlight(String mode) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            if (operateCallback != null) {
                operateCallback.onParametersError();
            }
        }
    }

    /** Takes one shot at a time; the front camera first asks for light from the screen. */
    public void takePhoto() {
        if (camera == null || takingPhoto) {
            return;
        }
        takingPhoto = true;
        if (isFrontFacing() && operateCallback != null) {
            operateCallback.showOverlayIfDark(true);
        }
        camera.enableShutterSound(soundOn);
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                if (captureCallback != null) {
                    captureCallback.onPictureTaken(data);
                }
            }
        });
    }
}
