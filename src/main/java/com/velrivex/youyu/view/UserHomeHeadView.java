/*
 * A RelativeLayout header for a user's home page that shows the user's name, signature, tab count,
 * attention, face and novelty counts, plus an attention toggle, all taken from one
 * UserInfoTableBean. Every constructor goes through init, which inflates the layout into this
 * view, looks up the children and forwards taps to the OnHeadClickListener given to
 * setOnClickViewListener. Callers store the bean with setUserInfoBean and then call refreshView,
 * while the smaller setters and counters update single views and the bean in place. refreshView
 * and setAttentionType also set userFlag and attentionType, which the toggle reports back through
 * onAddTipClick. releaseViews drops the view references and is meant as the last call.
 */
package com.velrivex.youyu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.LoginHelper;
import com.velrivex.youyu.R;
import com.velrivex.youyu.lib.data.dao.UserInfoRepository;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;

public class UserHomeHeadView extends RelativeLayout {
    private Context context;

    private TextView userNameView;
    private TextView signNameView;
    private TextView signNumView;
    private TextView attentionNumView;
    private TextView faceNumView;
    private TextView noveltyNumView;
    public TextView blackMessage;

    private LinearLayout signLayout;
    private LinearLayout attentionLayout;
    private LinearLayout fansLayout;

    private NewAttentionView attentionTip;

    private UserInfoTableBean userInfoBean;

    private OnHeadClickListener clickListener;

    /**
     * "1" when the shown profile belongs to the user id stored in preferences, "0" otherwise; null
     * until refreshView or setAttentionType runs.
     */
    private String userFlag;
    /**
     * The last recognised attention code, "0" to "3". An unrecognised code leaves the previous
     * value in place.
     */
    private String attentionType;

    /**
     * Looked up in init but not filled anywhere in this class; callers set their contents.
     */
    public LinearLayout weiboLayout;
    public TextView weiboName;
    public ImageView weiboLogo;

    public UserHomeHeadView(Context context) {
        super(context);
        init(context);
    }

    public UserHomeHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserHomeHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NewAttentionView getAddTip(){
        return attentionTip;
    }

    private void init(Context context) {
        this.context = context;

        // Inflating with this as the root attaches the layout's views as children, which is why
        // the findViewById calls below can find them.
        inflate(context, R.layout.user_home_head_view, this);

        blackMessage = (TextView) findViewById(R.id.tvBlackMessage);
        userNameView = (TextView) findViewById(R.id.showUserName);
        signNameView = (TextView) findViewById(R.id.showSignName);
        signNumView = (TextView) findViewById(R.id.showSignNum);

        signLayout = (LinearLayout) findViewById(R.id.llSign);
        attentionLayout = (LinearLayout) findViewById(R.id.llAttention);
        fansLayout = (LinearLayout) findViewById(R.id.llFans);

        attentionNumView = (TextView) findViewById(R.id.showAttentionNum);
        faceNumView = (TextView) findViewById(R.id.showFaceNum);
        noveltyNumView = (TextView) findViewById(R.id.showNoveltyNum);

        attentionTip = (NewAttentionView) findViewById(R.id.addTip);

        weiboLayout = (LinearLayout) findViewById(R.id.wbLl);
        weiboName = (TextView) findViewById(R.id.wbName);
        weiboLogo = (ImageView) findViewById(R.id.weiBoLogoImage);

        // Each tap handler reads clickListener at tap time, so a listener set after init still
        // receives events; while none is set, taps do nothing.
        signLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onSignClick();
                }
            }
        });

        attentionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAttentionClick();
                }
            }
        });

        fansLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onFansClick();
                }
            }
        });

        // Passes the flag and type as last set, so they are null unless refreshView or
        // setAttentionType has run.
        attentionTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAddTipClick(userFlag, attentionType);
                }
            }
        });
    }

    /**
     * Only stores the bean; nothing is redrawn until refreshView is called.
     */
    public void setUserInfoBean(UserInfoTableBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    public UserInfoTableBean getUserInfoBean() {
        return userInfoBean;
    }

    /**
     * Redraws the views from the stored bean and does nothing when no bean is set. A view whose
     * source field is null keeps its previous text.
     */
    @SuppressLint("SetTextI18n")
    public void refreshView() {
        if (userInfoBean != null) {
            if (userNameView != null) {
                if (userInfoBean.getUserName() != null) {
                    // Names of 15 or more characters drop from 24 to 18 sp; a 14-character name
                    // stays at 24.
                    if (userInfoBean.getUserName().length() >= 15) {
                        userNameView.setTextSize(18);
                    } else {
                        userNameView.setTextSize(24);
                    }
                    userNameView.setText(userInfoBean.getUserName());
                }
            }

            if (blackMessage != null) {
                // The black message is shown only when the novelty count is exactly "0"; null or
                // any other value hides it.
                if ("0".equals(userInfoBean.getNoveltyNum())) {
                    blackMessage.setVisibility(View.VISIBLE);
                } else {
                    blackMessage.setVisibility(View.GONE);
                }
            }

            if (signNameView != null) {
                // A non-empty signature is shown as is. Otherwise, on the user's own page an empty
                // string (but not null) gets a pencil icon and a grey hint asking for a signature.
                // Another user's page gets fixed text saying the owner wrote nothing.
                if (userInfoBean.getSignMessage() != null && userInfoBean.getSignMessage().length() > 0) {
                    signNameView.setText(userInfoBean.getSignMessage());
                } else {
                    String userId = userInfoBean.getUserId();
                    String tempId = PreferenceUtils.getString3(context, "userId");

                    if (tempId != null && tempId.equals(userId)) {
                        if (userInfoBean.getSignMessage() != null
                                && userInfoBean.getSignMessage().length() == 0) {
                            Drawable myIcon = getResources().getDrawable(R.mipmap.publish_write_image_d);
                            // setCompoundDrawables draws nothing without bounds, so the drawable's
                            // minimum size is used to draw the icon at its natural size.
                            myIcon.setBounds(0, 0, myIcon.getMinimumWidth(), myIcon.getMinimumHeight());
                            signNameView.setCompoundDrawables(myIcon, null, null, null);

                            signNameView.setHint("还未填写你的个性签名!");
                            // Opaque grey hint colour, RGB 200, 200, 200.
                            signNameView.setHintTextColor(Color.argb(0xff, 0xc8, 0xc8, 0xc8));
                        }
                    } else {
                        signNameView.setText("主人有点懒什么都没写！");
                    }
                }
            }

            if (signNumView != null && userInfoBean.getTabNum() != null) {
                signNumView.setText(userInfoBean.getTabNum());
            }

            // The page is the viewer's own when the bean's user id equals the id stored in
            // preferences; the toggle then goes to state 4 and userFlag becomes "1".
            if (userInfoBean.getUserId().equals(PreferenceUtils.getString3(context, "userId"))) {
                if (attentionTip != null) {
                    attentionTip.setAttentionState(4);
                }

                userFlag = "1";

                // Only a logged-in owner gets a tappable signature. The tap opens the slogan
                // editor with the stored user id, the access token and the trimmed current
                // signature text.
                if (LoginHelper.isLoggedIn(context) && signNameView != null) {
                    signNameView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ARouter.getInstance().build("/SetInfo/Activity/UpdateSloganActivity")
                                    .withString("userId", PreferenceUtils.getString3(context, "userId"))
                                    .withString("token", PreferenceUtils.getString3(context, "access_token"))
                                    .withString("slogan", signNameView.getText().toString().trim())
                                    .navigation();
                        }
                    });
                }
            } else {
                if (attentionTip != null) {
                    // Codes map to toggle states as follows: "0" and "2" give 1, "1" gives 2, "3"
                    // gives 3, and anything else gives 1 without updating attentionType.
                    // setAttentionType repeats this mapping, so the two must change together.
                    if ("0".equals(userInfoBean.getAttentionType())) {
                        attentionTip.setAttentionState(1);
                        attentionType = "0";
                    } else if ("1".equals(userInfoBean.getAttentionType())) {
                        attentionTip.setAttentionState(2);
                        attentionType = "1";
                    } else if ("2".equals(userInfoBean.getAttentionType())) {
                        attentionTip.setAttentionState(1);
                        attentionType = "2";
                    } else if ("3".equals(userInfoBean.getAttentionType())) {
                        attentionTip.setAttentionState(3);
                        attentionType = "3";
                    } else {
                        attentionTip.setAttentionState(1);
                    }
                }

                userFlag = "0";
            }

            if (attentionNumView != null && userInfoBean.getAttentionNum() != null) {
                attentionNumView.setText(userInfoBean.getAttentionNum());
            }
            if (faceNumView != null && userInfoBean.getFaceNum() != null) {
                faceNumView.setText(userInfoBean.getFaceNum());
            }
            // The novelty line always carries the same label prefix, and a null or empty count
            // shows 0.
            if (noveltyNumView != null) {
                if (userInfoBean.getNoveltyNum() != null
                        && userInfoBean.getNoveltyNum().length() > 0) {
                    noveltyNumView.setText("超赞时刻 " + userInfoBean.getNoveltyNum());
                } else {
                    noveltyNumView.setText("超赞时刻 0");
                }
            }
        }
    }

    public void setOnClickViewListener(OnHeadClickListener listener) {
        clickListener = listener;
    }

    /**
     * Applies the same 15-character size rule as refreshView; a null name is ignored.
     */
    public void setUserName(String userName) {
        if (userNameView != null && userName != null) {
            if (userName.length() >= 15) {
                userNameView.setTextSize(18);
            } else {
                userNameView.setTextSize(24);
            }
            userNameView.setText(userName);
        }
    }

    /**
     * Shows the new signature and persists it: it updates the bean, serialises the bean to JSON
     * under the user_info preference key and saves it through UserInfoRepository. A bean must have
     * been set before this call.
     */
    public void updateSignMessage(String signMessage) {
        // A null or empty message clears the text and restores the same pencil icon and grey hint
        // that refreshView uses for an empty own signature.
        if (signMessage == null || signMessage.length() <= 0) {
            if (signNameView != null) {
                signNameView.setText("");
                userInfoBean.setSignMessage(signMessage);
                String userInfoData = JsonUtil.toJson(userInfoBean);
                PreferenceUtils.putString2(context, "user_info", userInfoData);
                UserInfoRepository.getInstance().saveUserInfo(userInfoBean);

                Drawable myIcon = context.getResources().getDrawable(R.mipmap.publish_write_image_d);
                myIcon.setBounds(0, 0, myIcon.getMinimumWidth(), myIcon.getMinimumHeight());
                signNameView.setCompoundDrawables(myIcon, null, null, null);

                signNameView.setHint("还未填写你的个性签名!");
                signNameView.setHintTextColor(Color.argb(0xff, 0xc8, 0xc8, 0xc8));
            }
        } else {
            if (signNameView != null) {
                signNameView.setText(signMessage);
                userInfoBean.setSignMessage(signMessage);
                String userInfoData = JsonUtil.toJson(userInfoBean);
                PreferenceUtils.putString2(context, "user_info", userInfoData);
                UserInfoRepository.getInstance().saveUserInfo(userInfoBean);
            }
        }
    }

    /**
     * Lowers the novelty count by one in both the bean and the label, never below zero. A count of
     * "3" becomes 2 and the black message is hidden, while "1" becomes 0 and shows it. A count
     * already at 0 is left as is but still shows the message. A non-numeric count is logged and
     * ignored.
     */
    public void decreaseNoveltyNum() {
        if (noveltyNumView != null && userInfoBean != null) {
            String noVlNum = userInfoBean.getNoveltyNum();

            if (noVlNum != null && noVlNum.length() > 0) {
                try {
                    int num = Integer.parseInt(noVlNum);
                    if (num > 0) {
                        num--;
                        userInfoBean.setNoveltyNum("" + num);
                        noveltyNumView.setText("超赞时刻 " + num);
                    }

                    if (num == 0) {
                        blackMessage.setVisibility(View.VISIBLE);
                    } else {
                        blackMessage.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Operation 0 decrements the attention count but not below 0, operation 1 increments it, and
     * any other value writes it back unchanged; for example, "5" with operation 1 gives 6. A
     * negative count is left alone. A null or non-numeric count ends in the NumberFormatException
     * branch.
     */
    @SuppressLint("SetTextI18n")
    public void updateAttentionNum(int operation) {
        if (attentionNumView != null && userInfoBean != null) {
            String attNum = userInfoBean.getAttentionNum();

            try {
                int num = Integer.parseInt(attNum);

                if (num > -1) {
                    if (operation == 0) {
                        if (num > 0) {
                            num--;
                        }
                    } else if (operation == 1) {
                        num++;
                    }

                    userInfoBean.setAttentionNum("" + num);
                    attentionNumView.setText(num + "");
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null count is ignored; the bean is not updated, only the view.
     */
    public void setFaceNum(String faceNum) {
        if (faceNumView != null && faceNum != null) {
            faceNumView.setText(faceNum);
        }
    }

    /**
     * Updates the toggle after an attention action using the same mapping as refreshView. It
     * always sets userFlag to "0", treating the page as another user's even when type is null.
     */
    public void setAttentionType(String type) {
        if (attentionTip != null && type != null) {
            if ("0".equals(type)) {
                attentionTip.setAttentionState(1);
                attentionType = "0";
            } else if ("1".equals(type)) {
                attentionTip.setAttentionState(2);
                attentionType = "1";
            } else if ("2".equals(type)) {
                attentionTip.setAttentionState(1);
                attentionType = "2";
            } else if ("3".equals(type)) {
                attentionTip.setAttentionState(3);
                attentionType = "3";
            } else {
                attentionTip.setAttentionState(1);
            }
        }

        userFlag = "0";
    }

    /**
     * Drops the references to the text views and layouts and releases the toggle; the weibo views
     * and the bean are kept. Afterwards, the null checks in the other methods skip the released
     * views.
     */
    public void releaseViews() {
        userNameView = null;

        if (signNameView != null) {
            // The listener is removed first because it holds a reference to this header.
            signNameView.setOnClickListener(null);
            signNameView = null;
        }

        signNumView = null;
        attentionNumView = null;
        faceNumView = null;
        noveltyNumView = null;
        blackMessage = null;

        signLayout = null;
        attentionLayout = null;
        fansLayout = null;

        if (attentionTip != null) {
            attentionTip.release();
            attentionTip = null;
        }
    }

    /**
     * Receives the header's taps. In onAddTipClick, flag and type are the current userFlag and
     * attentionType, either of which may still be null.
     */
    public interface OnHeadClickListener {
        void onAddTipClick(String flag, String type);

        void onSignClick();

        void onAttentionClick();

        void onFansClick();
    }
}
