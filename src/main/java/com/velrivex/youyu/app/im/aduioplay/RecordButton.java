package com.velrivex.youyu.app.im.aduioplay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.velrivex.youyu.app.im.IMMessageManager;
import com.velrivex.youyu.app.im.R;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.util.permission.PermissionHelper;
import com.velrivex.youyu.lib.util.permission.PermissionUtils;

/**
 * 按住 说话，录音
 */
@SuppressLint("AppCompatCustomView")
public class RecordButton extends Button {
    /**
     * Must be an Activity: the touch handler casts it to Activity for the permission check and
     * request.
     */
    private Context context;
    private String otherYxId;  // 对方的云信ID
    float touchDownY, touchMoveY, touchUpY;
    // 录制的过程中的状态
    // 1-开始录音 2-松开结束 0-取消
    private String recordState = "";

    /**
     * Set only when startRecording gets past its context and network checks; cancelRecording
     * measures its 1000 ms minimum from it.
     */
    private long recordStartTime;
    // 录音的弹窗
    private Dialog recordDialog;
    // 录音的动画
    private AnimationDrawable micAnimation;
    // 控制dialog
    private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Runs on every dismissal; stopRecording and cancelRecording report their own status
            // first, so status 1 is reported here only when the dialog closes while recording.
            if (recordState.equals("1")) {
                recordState = "0";
                notifyRecordStatus(1);
            }
        }
    };

    public RecordButton(Context context) {
        super(context);
        this.context = context;
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setOtherYxId(String otherYxId) {
        this.otherYxId = otherYxId;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                // Below API 23 no runtime check is made and recording starts at once. Without the
                // permission only a request with code 103 is sent, and the release that follows
                // still goes through ACTION_UP.
                if (PermissionUtils.isAtLeastMarshmallow()) {
                    if (PermissionHelper.hasPermissions((Activity) this.context, new String[]{Manifest.permission.RECORD_AUDIO})) {
                        onRecordPressed();
                    } else {
                        PermissionHelper.requestPermissions((Activity) this.context, 103, new String[]{Manifest.permission.RECORD_AUDIO});
                    }
                } else {
                    onRecordPressed();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoveY = event.getY();
                // An upward slide of more than 100 px from the press point cancels, e.g. down at
                // y=300 and move to y=190. Every further move past that line calls stopRecording
                // again.
                if ((touchDownY - touchMoveY) > 100) {
                    this.setText("松开手指，取消发送");
                    stopRecording();  // 取消发送
                }
                break;
            case MotionEvent.ACTION_UP:
                this.setText("按住 说话");
                touchUpY = event.getY();
                // Releasing outside the slack area ends through stopRecording (status 1);
                // releasing inside goes to cancelRecording (status 2).
                if (isOutOfBounds((int) event.getX(), (int) event.getY())) {
                    stopRecording();   // 在按钮外松开，取消发送
                } else {
                    cancelRecording();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopRecording();
                break;

        }
        // Always consumes the event, so the button keeps getting MOVE and UP after DOWN.
        return true;
    }

    /**
     * y gets 50 px of slack above and below, x gets none: with a height of 120, y from -50 to 170
     * counts as inside.
     */
    private boolean isOutOfBounds(int x, int y) {
        return x < 0 || x > getWidth() || y < -50 || y > getHeight() + 50;
    }

    private void startRecording() {
        if (context == null) {
            return;
        }
        // When offline there is no dialog, no timestamp and no start notification, and recordState
        // keeps its previous value.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showShort(context, "请检查网络");
            return;
        }
        recordStartTime = System.currentTimeMillis();
        // 录音dialog
        recordDialog = new Dialog(context, R.style.dialog_default);
        ImageView imgView = new ImageView(context);
        imgView.setImageResource(R.drawable.mic_voice);
        // mic_voice must be an animation-list drawable, or this cast throws.
        micAnimation = (AnimationDrawable) imgView.getDrawable();
        micAnimation.start();
        recordDialog.setContentView(imgView, new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recordDialog.setOnDismissListener(onDismissListener);
        // Outside taps cannot close the dialog while recording; stopRecording and the long-enough
        // cancelRecording path turn this back on.
        recordDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = recordDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // recordState becomes "1" before the dialog appears.
        notifyRecordStart();
        recordDialog.show();
    }

    private void cancelRecording() {
        // Only a call while recording ("1") reports status 2 (status 1, cancel, for a clip under
        // 1000 ms); any other call just resets the state to "0" without reporting.
        if (this.recordState.equals("1")) {
            recordState = "2";
            notifyRecordStatus(System.currentTimeMillis() - recordStartTime < 1000 ? 1 : 2);
            if (recordDialog != null) {
                recordDialog.dismiss();
            }
            // Under 1000 ms a toast is added and outside-touch cancelling stays off; the clip has
            // already been cancelled.
            if ((System.currentTimeMillis() - recordStartTime) < 1000) {
                ToastUtil.showShort(context,"时间太短");
                return;
            }
        } else {
            recordState = "0";
        }
        if (recordDialog != null) {
            recordDialog.setCanceledOnTouchOutside(true);
        }
    }

    private void stopRecording() {
        // Reports status 1 on every call, even when nothing is recording.
        recordState = "0";
        notifyRecordStatus(1);
        if (recordDialog != null) {
            recordDialog.dismiss();
        }
        if (recordDialog != null) {
            recordDialog.setCanceledOnTouchOutside(true);
        }
    }

    // 通知录音开始
    private void notifyRecordStart() {
        recordState = "1";
        IMMessageManager.getInstance().markSessionRead(otherYxId, 0);
    }

    // 录音结束、放弃录音
    // status 为2时表示松开结束，为1时表示取消
    private void notifyRecordStatus(int status) {
        // The status is passed on together with otherYxId, and the mic animation stops for any
        // status.
        IMMessageManager.getInstance().markSessionRead(otherYxId, status);
        if (this.micAnimation != null) {
            this.micAnimation.stop();
        }
    }

    public void onRecordPressed() {
        this.setText("松开 发送");
        startRecording();
    }
}
