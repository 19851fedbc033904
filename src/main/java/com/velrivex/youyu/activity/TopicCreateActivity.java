/*
 * Creates a new topic, or edits an existing one when a topicId is supplied, from a title and a
 * description. Fields come from the saved instance state if there is one, otherwise from the
 * launching intent, and onSaveInstanceState writes them back. The TextWatcher keeps topicTitle and
 * topicDescription in step with the two edit boxes. A toolbar tap passes the canSubmit guard to
 * submitTopic, whose RequestLoader calls onSubscribe to create or update the topic; onNext then
 * reads the JSON code to navigate, broadcast and close, or to show an error.
 */
package com.velrivex.youyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.FlowableEmitter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.LoginHelper;
import com.velrivex.youyu.R;
import com.velrivex.youyu.api.TopicApi;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.lib.http.RequestLoader;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 发布话题
 */

@Route(path = "/main/TopicCreateActivity")
public class TopicCreateActivity extends MainBaseActivity
        implements TextWatcher, View.OnClickListener,
        RequestLoader.LoadCallback<Response> {
    EditText titleEdit, descriptionEdit;
    TextView titleView, introText;
    Button rightButton;
    RelativeLayout guideLayout;
    ImageView backButton, guideImage;
    Toolbar toolbar;
    String topicTitle, topicDescription, topicContent, topicId, fromPage;
    /**
     * True when a submit may start; cleared on tap and set again when the request ends or the
     * title is empty.
     */
    boolean canSubmit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_create);
        // Saved state takes precedence over the intent so edits survive recreation, and its keys
        // must match those written in onSaveInstanceState. The intent path reads no title, so a
        // fresh screen starts with topicTitle null.
        if (null != savedInstanceState) {
            topicTitle = savedInstanceState.getString("mEtTopicTitleText");
            topicDescription = savedInstanceState.getString("topicDescription");
            topicContent = savedInstanceState.getString("topicContent");
            topicId = savedInstanceState.getString("topicId");
            fromPage = savedInstanceState.getString("from");
        } else {
            topicContent = getIntent().getStringExtra("topicContent");
            topicId = getIntent().getStringExtra("topicId");
            topicDescription = getIntent().getStringExtra("topicDescription");
            fromPage = getIntent().getStringExtra("from");
        }
        LoginHelper.isLoggedIn(this);
        // findViews runs before bindListeners, so filling the edit boxes there does not fire
        // afterTextChanged.
        findViews();
        setupToolbar();
        bindListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "mEtTopicTitleText", the same key onCreate reads back.
        outState.putString("mEtTopicTitleText", topicTitle);
        outState.putString("topicDescription", topicDescription);
        outState.putString("topicContent", topicContent);
        outState.putString("topicId", topicId);
        outState.putString("from", fromPage);
    }

    private void bindListeners() {
        rightButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        introText.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        guideImage.setOnClickListener(this);
        titleEdit.addTextChangedListener(this);
        descriptionEdit.addTextChangedListener(this);
    }

    private void setupToolbar() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        toolbar.setTitle("");//用一个自定义的TextView充当Title显示
        setSupportActionBar(toolbar);
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rightButton = (Button) findViewById(R.id.btn_toolbar_right);
        backButton = (ImageView) findViewById(R.id.iv_toolbar_left);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        titleEdit = (EditText) findViewById(R.id.et_topic_title);
        descriptionEdit = (EditText) findViewById(R.id.et_topic_description);
        introText = (TextView) findViewById(R.id.tv_topic_introduction);
        guideLayout = (RelativeLayout) findViewById(R.id.layout_guide);
        guideImage = (ImageView) findViewById(R.id.iv_topic_introduction);
        // A supplied topicContent fixes the title: it is shown and the box cannot take focus.
        // Otherwise a title restored from saved state is put back and the box stays editable.
        if (topicContent != null) {
            titleEdit.setText(topicContent);
            titleEdit.setFocusable(false);
        } else {
            if (topicTitle != null)
                titleEdit.setText(topicTitle);
            titleEdit.setFocusable(true);
        }
        // A topicId means edit mode, which changes the toolbar title and button label; onSubscribe
        // uses the same test to choose update over create.
        if (topicId != null) {
            titleView.setText(R.string.topic_edit);
            rightButton.setText(R.string.save);
        } else {
            titleView.setText(R.string.topic_create);
            rightButton.setText(R.string.create);
        }
        if (topicDescription != null)
            descriptionEdit.setText(topicDescription);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_guide:
            case R.id.iv_topic_introduction:
                // Tapping either the guide background or its image closes the overlay.
                guideLayout.setVisibility(View.GONE);
                guideImage.setVisibility(View.GONE);
                break;

            case R.id.iv_toolbar_left:
                finish();
                break;

            case R.id.btn_toolbar_right:
                if (canSubmit) {
                    // The fields are re-read here instead of relying on the watcher, and the trim
                    // makes a title of only spaces count as empty in submitTopic.
                    topicTitle = titleEdit.getText().toString().trim();
                    topicDescription = descriptionEdit.getText().toString().trim();
                    // block repeated taps; submitTopic() re-enables on an empty title
                    canSubmit = false;
                    submitTopic();

                }
                break;

            case R.id.tv_topic_introduction:
                guideLayout.setVisibility(View.VISIBLE);
                guideImage.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void submitTopic() {
        // Without a title no request is sent, so canSubmit has to be set back here or the button
        // would stay inactive.
        if (TextUtils.isEmpty(topicTitle)) {
            canSubmit = true;
            ToastUtil.showShort(this, "话题不能为空");
        } else
            new RequestLoader<Response>().load(this, 1L);
    }

    @Override
    public void onSubscribe(FlowableEmitter<Response> emitter, long payload) {
        // Credentials and the selected city are read from preferences again on each submit.
        String accessToken = PreferenceUtils.getString3(this, "access_token");
        String userId = PreferenceUtils.getString3(this, "userId");
        String cityId = PreferenceUtils.getString3(this, "select_city_id");
        Response response;
        // An empty or null topicId selects create; otherwise the existing topic is updated.
        if (TextUtils.isEmpty(topicId))
            response = TopicApi.createTopic(userId, accessToken, topicTitle, topicDescription, cityId);
        else
            response = TopicApi.updateTopic(userId, accessToken, topicId, topicTitle, topicDescription, cityId);
        emitter.onNext(response);
        emitter.onComplete();
    }

    @Override
    public void onNext(Response response, long payload) {
        // Reset first so that every server code, success or not, allows another submit.
        canSubmit = true;
        try {
            String jsonStr = response.body().string();
            JSONObject object = new JSONObject(jsonStr);
            // A missing or null "code" leaves code empty, which falls to the default toast with no
            // code shown.
            String code = "";
            if (!object.isNull("code"))
                code = object.getString("code");
            switch (code) {
                case "0":
                    // A new topic needs data.topicId to open the success screen, which receives
                    // the title wrapped in '#'; launches from TopicAddingActivity skip that
                    // screen.
                    if (TextUtils.isEmpty(topicId)) {//新建
                        if (!object.isNull("data")) {
                            JSONObject data = object.getJSONObject("data");
                            if (data != null) {
                                if (!data.isNull("topicId")) {
                                    if (!"TopicAddingActivity".equals(fromPage))
                                        ARouter.getInstance().build("/main/TopicCreateSuccessActivity")
                                                .withString("topicId", data.getString("topicId"))
                                                .withString("topicContent", "#" + topicTitle + "#").navigation();
                                }
                                // TopicAllActivity listens for "create_topic" and refreshes its
                                // list; this is sent whenever data is present, even without a
                                // topicId.
                                Intent intent = new Intent("create_topic");
                                intent.putExtra("topicContent", topicTitle);
                                sendBroadcast(intent);
                            }
                        }
                    } else {//修改
                        ToastUtil.showShort(this, "修改成功");
                        // Edits send "update_topic" instead of "create_topic".
                        Intent intent = new Intent("update_topic");
                        sendBroadcast(intent);
                    }
                    // Only on success is the activity removed from ActivityStack and closed; the
                    // error codes below keep the screen open so the user can change the text.
                    ActivityStack.getInstance().removeActivity(this);
                    finish();
                    break;

                case "5019":
                    ToastUtil.showShort(this, "抱歉,该话题不存在");
                    break;

                case "5027":
                    ToastUtil.showShort(this, "抱歉,你不是话题发起人,不能修改该话题");
                    break;

                case "5029":
                    ToastUtil.showShort(this, "该话题已存在，请勿重复创建");
                    break;
                default:
                    ToastUtil.showShort(this, "发布失败，错误码为" + code);
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The body is closed on every path, including after a read or parse failure.
            if (response.body() != null)
                response.body().close();
        }

    }

    @Override
    public void onError(long payload) {
        // A failed request re-enables submit without showing any message.
        canSubmit = true;
    }

    @Override
    public void onComplete(long payload) {
        canSubmit = true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the guide overlay; only without it does the screen close.
        boolean guideShown = guideLayout.getVisibility() == View.VISIBLE;
        if (guideShown) {
            guideLayout.setVisibility(View.GONE);
        }
        // The image is hidden independently of the layout, so whichever one is still visible is
        // cleared.
        if (guideImage.getVisibility() == View.VISIBLE) {
            guideImage.setVisibility(View.GONE);
        }
        if (!guideShown) {
            super.onBackPressed();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are re-read whichever box changed, so the values saved in
        // onSaveInstanceState always match both boxes.
        topicTitle = titleEdit.getText().toString().trim();
        topicDescription = descriptionEdit.getText().toString().trim();
    }
}
