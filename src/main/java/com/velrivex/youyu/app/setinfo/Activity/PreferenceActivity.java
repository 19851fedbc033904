/*
 * Shows seven on/off switches backed by one number, in which each of the lowest seven binary
 * digits holds one switch. loadPreferences first applies the locally stored value and then, when
 * online, the server's value. applyPreferences sets the switches from that value while the
 * applying flag keeps their listeners quiet. A user toggle calls saveBit, which rewrites one digit
 * of the latest value, and savePreference sends the result to the server, storing it locally only
 * when the reply is 0. pendingPreference links consecutive toggles until a failed reply forces a
 * reload of the stored value.
 */
package com.velrivex.youyu.app.setinfo.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.velrivex.youyu.app.setinfo.ActivityStack;
import com.velrivex.youyu.app.setinfo.R;
import com.velrivex.youyu.app.setinfo.api.UserApi;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.kyleduo.switchbutton.SwitchButton;

import java.math.BigInteger;

public class PreferenceActivity extends AppCompatActivity {
    private SwitchButton switchOne;
    private SwitchButton switchTwo;
    private SwitchButton switchThree;
    private SwitchButton switchFour;
    private SwitchButton switchFive;
    private SwitchButton switchSix;
    private SwitchButton switchSeven;
    // set while applyPreferences moves the switches, so their listeners do not save again
    private boolean applying;
    // latest value sent by saveBit, used as the base for the next switch change
    private String pendingPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_preferbce);
        StatusBarHelper.setStatusBar(this);

        // 初始化ToolBar
        initToolbar();

        // 初始化按钮
        initSwitches();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseSwitches();
    }

    /**
     * 释放资源
     */
    private void releaseSwitches() {
        // applyPreferences checks each switch for null, so a load or save result arriving after
        // onDestroy leaves these cleared fields alone.
        switchOne = null;
        switchTwo = null;
        switchThree = null;
        switchFour = null;
        switchFive = null;
        switchSix = null;
        switchSeven = null;
    }

    /**
     * 初始化ToolBar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("偏好设置");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.remove(PreferenceActivity.this);
                finish();
            }
        });
    }

    /**
     * 初始化按钮
     */
    private void initSwitches() {
        switchOne = (SwitchButton) findViewById(R.id.button_one);
        switchTwo = (SwitchButton) findViewById(R.id.button_two);
        switchThree = (SwitchButton) findViewById(R.id.button_three);
        switchFour = (SwitchButton) findViewById(R.id.button_four);
        switchFive = (SwitchButton) findViewById(R.id.button_five);
        switchSix = (SwitchButton) findViewById(R.id.button_six);
        switchSeven = (SwitchButton) findViewById(R.id.button_seven);

        // Each switch maps to one digit. switchOne writes position 6, the lowest binary digit,
        // worth 1, and each later switch moves one position left, up to switchSeven at position 0,
        // worth 64.
        switchOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    // The view's isChecked is read instead of the argument; both carry the new
                    // state.
                    saveBit(6, "1");
                } else {
                    saveBit(6, "0");
                }
            }
        });
        switchTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    saveBit(5, "1");
                } else {
                    saveBit(5, "0");
                }
            }
        });
        switchThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    saveBit(4, "1");
                } else {
                    saveBit(4, "0");
                }
            }
        });
        switchFour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    saveBit(3, "1");
                } else {
                    saveBit(3, "0");
                }
            }
        });
        switchFive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    saveBit(2, "1");
                } else {
                    saveBit(2, "0");
                }
            }
        });
        switchSix.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    saveBit(1, "1");
                } else {
                    saveBit(1, "0");
                }
            }
        });

        switchSeven.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    saveBit(0, "1");
                } else {
                    saveBit(0, "0");
                }
            }
        });

        // Loading comes after all listeners are attached. applyPreferences sets applying, so the
        // setChecked calls it makes do not feed back into saveBit.
        loadPreferences();
    }

    /**
     * 保存开关状态
     *
     * @param position 索引
     * @param bit      0/1
     */
    private void saveBit(int position, String bit) {
        // Drops changes made by applyPreferences.
        if (applying) {
            return;
        }
        // 读取本地偏好值
        String preference = pendingPreference != null ? pendingPreference : PreferenceUtils.getString3(PreferenceActivity.this, "PRE_SET");

        // pendingPreference is used over PRE_SET so quick successive toggles build on each other
        // before the server accepts the earlier one and PRE_SET is updated. A missing or empty
        // base means the toggle is not saved.
        if (preference != null && preference.length() > 0) {
            StringBuilder builder = null;
            try {
                String strBinary = toBinary(Integer.parseInt(preference));
                // Example: a stored 5 gives 101, which is padded to 0000101. Turning switchTwo on
                // calls saveBit(5, "1"), which edits index 5 to give 0000111, sent as 7. Values
                // wider than seven digits get no padding.
                String strTemp = "0000000".substring(0, Math.max(0, 7 - strBinary.length())) + strBinary;
                builder = new StringBuilder(strTemp);
                // Replaces only the digit at position (counted within the lowest seven). The
                // other digits stay as stored.
                int index = strTemp.length() - 7 + position;
                builder.deleteCharAt(index);
                builder.insert(index, bit);
                // BigInteger turns the edited binary text back into a decimal string, which
                // becomes the base for the next toggle.
                pendingPreference = new BigInteger(builder.toString(), 2) + "";
                savePreference(pendingPreference);
            } catch (NumberFormatException e) {
                // A stored value that does not parse as an int leaves the switch changed on
                // screen, but nothing is sent.
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存偏好到服务器并到本地
     *
     * @param preference 偏好数值
     */
    private void savePreference(final String preference) {
        // The user id and token are read once per save on the calling thread and captured for the
        // background request.
        final String userId = PreferenceUtils.getString3(PreferenceActivity.this, "user_id");
        final String token = PreferenceUtils.getString3(PreferenceActivity.this, "access_token");
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                // The API result is handled as a status string. The last argument is 1 here, as in
                // acquireUserPreference.
                String result = UserApi.alterUserPreference(userId, token, preference, "1");
                e.onNext(result);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                String str = (String) o;
                handleResult(str);
            }

            private void handleResult(String s) throws Exception {
                // Code 0 makes the sent value the new stored one, and code 1000 stores 0 instead.
                // Any other code reapplies the stored value, which moves the switches back and, by
                // clearing pendingPreference, makes the next toggle start from PRE_SET.
                if ("0".equals(s)) {
                    PreferenceUtils.putString2(PreferenceActivity.this, "PRE_SET", preference);
                } else if ("1000".equals(s)) {
                    PreferenceUtils.putString2(PreferenceActivity.this, "PRE_SET", "0");
                } else {//上传失败
                    String strPreference = PreferenceUtils.getString3(PreferenceActivity.this, "PRE_SET");
                    applyPreferences(strPreference);
                }
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                Throwable throwable = (Throwable) o;
                handleError(throwable);
            }

            private void handleError(Throwable throwable) throws Exception {
                // A thrown error is only printed. The switches keep their new state and
                // pendingPreference keeps the unsent value.
                throwable.printStackTrace();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {

            }
        });
    }

    /**
     * 加载已保存的偏好值
     */
    private void loadPreferences() {
        final String userId = PreferenceUtils.getString3(PreferenceActivity.this, "user_id");
        final String token = PreferenceUtils.getString3(PreferenceActivity.this, "access_token");

        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                // 读取本地偏好值
                String preference = PreferenceUtils.getString2(PreferenceActivity.this, "PRE_SET", "-1");
                // The local value is emitted first, defaulting to -1 when none is saved, so the
                // switches show it before the network answer arrives.
                e.onNext(preference);
                // When offline, only the local value is applied.
                if (NetworkUtils.isNetworkAvailable(PreferenceActivity.this)) {
                    String[] result = UserApi.acquireUserPreference(userId, token, "1");
                    // result[0] is the status and result[1] the value. On 0 the server value is
                    // applied after the local one and also stored locally. Code 1013 emits
                    // getFail, and other codes emit nothing more.
                    if ("0".equals(result[0])) {
                        e.onNext(result[1]);
                        PreferenceUtils.putString2(PreferenceActivity.this, "PRE_SET", result[1]);
                    } else if ("1013".equals(result[0])) {
                        e.onNext("getFail");
                    }
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                String str = (String) o;
                handleResult(str);
            }

            private void handleResult(String s) throws Exception {
                // Null or empty values and the -1 default leave the switches as laid out.
                if (s == null || s.length() <= 0)
                    return;
                if ("-1".equals(s)) { //默认值,不理会
                } else if ("getFail".equals(s))
                    ToastUtil.showShort(PreferenceActivity.this, "您的账号被封停");
                else {
                    applyPreferences(s);
                }
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                Throwable throwable = (Throwable) o;
                handleError(throwable);
            }

            private void handleError(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {

            }
        });
    }

    /**
     * 应用偏好设置
     *
     * @param preference 设置
     */
    private void applyPreferences(String preference) {
        String strBinary = null;
        try {
            strBinary = toBinary(Integer.parseInt(preference));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (strBinary == null) {
            return;
        }
        // Pads to seven digits and then keeps the lowest seven, so only those digits drive the
        // switches: 200 is 11001000, and 1001000 is used.
        String strTemp = "0000000".substring(0, Math.max(0, 7 - strBinary.length())) + strBinary;
        strTemp = strTemp.substring(strTemp.length() - 7);
        // Clearing pendingPreference makes the next toggle read PRE_SET again instead of building
        // on an older unsent value.
        pendingPreference = null;
        applying = true;
        // charAt(0) is the highest of the seven digits and belongs to switchSeven; charAt(6) is
        // the lowest and belongs to switchOne, which matches saveBit's positions.
        String bitSeven = String.valueOf(strTemp.charAt(0));
        String bitSix = String.valueOf(strTemp.charAt(1));
        String bitFive = String.valueOf(strTemp.charAt(2));
        String bitFour = String.valueOf(strTemp.charAt(3));
        String bitThree = String.valueOf(strTemp.charAt(4));
        String bitTwo = String.valueOf(strTemp.charAt(5));
        String bitOne = String.valueOf(strTemp.charAt(6));
        // Any digit other than 0 checks the switch.
        if (switchOne != null) {
            if (bitOne.equals("0")) {
                switchOne.setChecked(false);
            } else {
                switchOne.setChecked(true);
            }
        }
        if (switchTwo != null) {
            if (bitTwo.equals("0")) {
                switchTwo.setChecked(false);
            } else {
                switchTwo.setChecked(true);
            }
        }
        if (switchThree != null) {
            if (bitThree.equals("0")) {
                switchThree.setChecked(false);
            } else {
                switchThree.setChecked(true);
            }
        }
        if (switchFour != null) {
            if (bitFour.equals("0")) {
                switchFour.setChecked(false);
            } else {
                switchFour.setChecked(true);
            }
        }
        if (switchFive != null) {
            if (bitFive.equals("0")) {
                switchFive.setChecked(false);
            } else {
                switchFive.setChecked(true);
            }
        }
        if (switchSix != null) {
            if (bitSix.equals("0")) {
                switchSix.setChecked(false);
            } else {
                switchSix.setChecked(true);
            }
        }
        if (switchSeven != null) {
            if (bitSeven.equals("0")) {
                switchSeven.setChecked(false);
            } else {
                switchSeven.setChecked(true);
            }
        }
        applying = false;
    }

    /**
     * 十进制转二进制
     *
     * @param decimal 10进制数
     * @return 2进制字符串
     */
    private String toBinary(Integer decimal) {
        // Integer.toBinaryString gives no leading zeros (0 becomes "0"), which is why callers pad
        // to seven digits. A negative input yields its 32-digit two's-complement form.
        String binary = Integer.toBinaryString(decimal);
        return binary;
    }
}
