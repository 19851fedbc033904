/*
 * Hosts a full-screen camera preview with close, flash, switch, shutter and retake buttons, built
 * on the old Camera API and CameraHelper. The surface callbacks drive the camera's life: surface
 * creation starts the preview if a camera is open, and surface destruction releases it, while
 * openCamera, switchCamera and the retake button open a camera again. Shooting takes two taps on
 * the same button, whose tag holds its current icon id. The first tap takes a picture; its
 * callback releases the camera and stores an orientation-corrected bitmap. The second tap hands
 * that bitmap and the screen size to the OnTakePhotoListener.
 */
package com.velrivex.youyu.lib.view.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velrivex.youyu.lib.view.R;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class CameraView extends RelativeLayout implements SurfaceHolder.Callback, View.OnClickListener {
    private ImageView closeButton;
    private ImageView flashButton;
    private ImageView resetButton;
    private SurfaceView surfaceView;
    private ImageView takePhotoButton;
    private ImageView switchCameraButton;

    private OnTakePhotoListener takePhotoListener;
    private Context context;
    /**
     * Null whenever no camera is open; releaseCamera resets it so openCamera can open one again.
     */
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private int cameraId = 0;//后置摄像头 0,前置摄像头1
    private boolean previewing = false;//是否开始预览
    private Bitmap capturedBitmap;//拍照得到的图像bitmap
    /**
     * Screen size in pixels, read once in bindListeners; it sizes the preview surface and is
     * passed to the listener.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Only toggleFlash changes this value, and it flips it between 0 and 1.
     */
    private int flashMode = 0;//手电筒状态 0=关闭 1=开 2=自动

    public CameraView(Context context) {
        super(context);
        init(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("NewApi")
    public CameraView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor ends here. Inflating with this view as root attaches the layout's
     * children, so the findViewById calls below can find them.
     */
    private void init(Context context) {
        this.context = context;
        View.inflate(context, R.layout.camera_view_set, this);
        closeButton = (ImageView) findViewById(R.id.camera_close);
        flashButton = (ImageView) findViewById(R.id.flash_light); // 闪光灯
        surfaceView = (SurfaceView) findViewById(R.id.mySurfaceView);
        resetButton = (ImageView) findViewById(R.id.camera_reset);
        takePhotoButton = (ImageView) findViewById(R.id.imageTakePhoto);
        switchCameraButton = (ImageView) findViewById(R.id.cameraTurn);
        bindListeners();
    }

    private void bindListeners() {
        resetButton.setVisibility(GONE);
        closeButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);

        // The tag stores the shutter icon's resource id and is the state onClick reads; this id
        // means ready to shoot.
        takePhotoButton.setTag(R.mipmap.img_homepage_camera5);

        surfaceHolder = surfaceView.getHolder();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Registered last, so the holder and screen size are already set when surface events
        // arrive.
        surfaceHolder.addCallback(this);
    }

    public void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared and the preview stopped before release; the released
            // object must not be used again, so the field is nulled.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Opens the camera at cameraId only when none is held. A failed open leaves camera null, and
     * startPreview then does nothing.
     */
    public void openCamera() {
        if (camera == null) {
            camera = openCameraById(cameraId);
            if(surfaceHolder!=null) {
                startPreview(camera, surfaceHolder);
            }
        }
    }

    public void setOnTakePhotoListener(OnTakePhotoListener takePhotoListener) {
        this.takePhotoListener = takePhotoListener;
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.camera_close){
            if (takePhotoListener != null) {
                takePhotoListener.onClose();
            }
        }else if (view.getId()==R.id.flash_light){ // 切换闪光灯
            // With the front camera (id 1), a toast is shown instead of changing the flash.
            if(cameraId == 1){
                Toast.makeText(context, "请切换为后置摄像头开启闪光灯", Toast.LENGTH_SHORT).show();
            }else{
                toggleFlash();
            }
        }else if (view.getId()==R.id.camera_reset){
            // Retake: restores the shutter icon and tag, and reopens the camera that the picture
            // callback released.
            resetButton.setVisibility(GONE);
            takePhotoButton.setImageResource(R.mipmap.img_homepage_camera5);
            takePhotoButton.setTag(R.mipmap.img_homepage_camera5);
            openCamera();
        }else if (view.getId()==R.id.imageTakePhoto){
            // Ready state: the tap is ignored unless a camera is open and previewing. takePicture
            // clears previewing, so repeated taps during a capture do nothing.
            if ((int)takePhotoButton.getTag() == R.mipmap.img_homepage_camera5) {
                if (camera == null || !previewing) {
                    return;
                }
                // Drops the previous shot. capturedBitmap is filled later by the picture callback,
                // while the icon switches to confirm at once without waiting for it.
                capturedBitmap = null;
                takePicture();
                takePhotoButton.setImageResource(R.mipmap.camera_ok_icon);
                takePhotoButton.setTag(R.mipmap.camera_ok_icon);
            } else if ((int)takePhotoButton.getTag() == R.mipmap.camera_ok_icon) {
                // Confirm state: resets the button to the shutter icon and passes capturedBitmap
                // as it stands at this moment, together with the screen size.
                takePhotoButton.setImageResource(R.mipmap.img_homepage_camera5);
                takePhotoButton.setTag(R.mipmap.img_homepage_camera5);
                if (takePhotoListener != null) {
                    takePhotoListener.onTakePhoto(capturedBitmap, screenWidth, screenHeight);
                }
            }
        }else if (view.getId()==R.id.cameraTurn){
            // switchCamera releases and reopens a camera, so the shutter state is also reset to
            // ready.
            switchCamera();
            resetButton.setVisibility(GONE);
            takePhotoButton.setImageResource(R.mipmap.img_homepage_camera5);
            takePhotoButton.setTag(R.mipmap.img_homepage_camera5);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // camera may still be null here, in which case startPreview does nothing.
        startPreview(camera, holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs one autofocus pass on each surface change; on success, cancelAutoFocus ends the
        // pass.
        if (camera != null) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success) {
                        camera.cancelAutoFocus();
                    }
                }
            });
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this release, openCamera or the retake button must open a camera again.
        releaseCamera();
    }

    private void toggleFlash() {
        if (camera != null) {
            Camera.Parameters param = camera.getParameters();
            // Flips 0 to 1 (torch) and 1 to 0 (off); any other value, such as 2, changes nothing
            // here.
            switch (flashMode) {
                case 0: // 关闭状态
                    flashMode = 1;
                    flashButton.setImageResource(R.mipmap.btn_camera_flash_on);
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(param);
                    break;
                case 1: // 开启状态
                    flashMode = 0;
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(param);
                    flashButton.setImageResource(R.mipmap.btn_camera_flash_off);
                    break;
                default:
                    break;
            }
            // Applies the flash again through CameraHelper based on the new state. After turning
            // on, enableTorch finds torch (not on) and sets torch again if it is supported. After
            // turning off, enableTorchIfNotOff finds off and leaves it.
            switch (flashMode) {
                case 0:
                    CameraHelper.getInstance().enableTorchIfNotOff(camera);
                    break;
                case 1:
                    CameraHelper.getInstance().enableTorch(camera);
                    break;
                case 2:
                    CameraHelper.getInstance().enableTorchIfNotAuto(camera);
                    break;
                default:
                    break;
            }
        }
    }

    private void switchCamera() {
        releaseCamera();
        // Cycles through the cameras: with two, 0 becomes 1 and 1 becomes 0; with one, it stays 0.
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        camera = openCameraById(cameraId);//切换摄像头
        if(surfaceHolder!=null) {
            startPreview(camera, surfaceHolder);
        }
    }

    /**
     * Returns null instead of throwing when Camera.open fails; startPreview and onClick check for
     * that null.
     */
    private Camera openCameraById(int id) {
        Camera c = null;
        try {
            c = Camera.open(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * setupCamera applies the preview size before the preview starts. The view's context must be
     * an Activity because of the cast for the orientation call. previewing becomes true only after
     * startPreview; an IOException from setPreviewDisplay leaves it unchanged.
     */
    private void startPreview(Camera c, SurfaceHolder holder) {
        if (c != null && holder != null) {
            try {
                setupCamera(c);
                c.setPreviewDisplay(holder);
                CameraHelper.getInstance().setCameraDisplayOrientation((Activity) context, cameraId, c);
                c.startPreview();
                previewing = true;//开始预览
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setupCamera(Camera c) {
        if (c != null) {
            Camera.Parameters params = c.getParameters();
            // Continuous picture focus is set only when the device lists it.
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            // 800 selects the smallest supported height of at least 800 pixels, for both the
            // preview and the saved picture; pickPreviewSize reorders the lists it receives.
            Camera.Size size = CameraHelper.getInstance().pickPreviewSize(params.getSupportedPreviewSizes(), 800);
            params.setPreviewSize(size.width, size.height);

            Camera.Size pictureSize = CameraHelper.getInstance().pickPreviewSize(params.getSupportedPictureSizes(), 800);
            params.setPictureSize(pictureSize.width, pictureSize.height);
            c.setParameters(params);

            // Stretches the surface to the full screen size read at init, whatever aspect the
            // chosen preview size has.
            FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(screenWidth, screenHeight);
            surfaceView.setLayoutParams(para);
        }

    }

    private void takePicture() {
        if (camera == null) {
            return;
        }
        // The shutter callback is empty and no raw callback is passed, so only the JPEG callback
        // does any work.
        if (previewing) {
            camera.takePicture(new Camera.ShutterCallback() {
                                   @Override
                                   public void onShutter() {
                                   }
                               },
                    null,
                    new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            //停止预览
                            previewing = false;

                            // This runs after takePicture has returned. If the data decodes, it
                            // shows the retake button, releases the camera and stores the rotated
                            // and mirrored copy; otherwise it only shows a toast.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            if (bitmap != null) {
                                resetButton.setVisibility(VISIBLE);
                                releaseCamera(); //释放摄像头
                                capturedBitmap = CameraHelper.getInstance().correctBitmapOrientation(cameraId, bitmap);
                            } else {
                                Toast.makeText(context, "拍照失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            // Cleared at once, before the callback runs, so onClick ignores further shutter taps
            // until a preview starts again.
            previewing = false;
        }
    }
    /**
     * Receives the confirmed photo with the screen width and height in pixels, or a close request.
     */
    public interface OnTakePhotoListener {
        void onTakePhoto(Bitmap bitmap,int width,int height);

        void onClose();
    }

}
