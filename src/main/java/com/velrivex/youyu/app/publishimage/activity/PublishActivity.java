/*
 * Runs the last screen of a picture post. The text, topic, reward topic, share scope and place
 * come either from the saved instance state or from the draft preferences, and the pictures fill a
 * grid. Four rows open picker screens, and their answers come back through onActivityResult, which
 * redraws the row labels. The user fields start from preferences and are overwritten by a registry
 * callback and by a login broadcast, and both are released in onDestroy. Publishing checks the
 * network, the login and the pictures, builds a pending post keyed by a fresh uuid, starts the
 * upload service, broadcasts the pending post, clears the draft and closes the publish stack.
 */
package com.velrivex.youyu.app.publishimage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.app.publishimage.PublishActivityStack;
import com.velrivex.youyu.app.publishimage.PublishBaseActivity;
import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.adapter.SelectImageAdapter;
import com.velrivex.youyu.app.publishimage.bean.SearchBean;
import com.velrivex.youyu.app.publishimage.bean.SelectImageBean;
import com.velrivex.youyu.app.publishimage.service.PublishImageRegistry;
import com.velrivex.youyu.app.publishimage.service.SendImageService;
import com.velrivex.youyu.app.publishimage.service.StickerDataManager;
import com.velrivex.youyu.app.publishimage.service.UserInfoCallback;
import com.velrivex.youyu.app.publishimage.util.TagViewManager;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;
import com.velrivex.youyu.lib.data.table.LoginBean;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.data.table.TagViewBean;
import com.velrivex.youyu.lib.http.AppUrls;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.BaseToolBar;
import com.velrivex.youyu.lib.view.StatusBarHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Compose screen of a picture post, the last step after EditImageActivity ("data" bundle with
 * "imageList"). The user writes the text, adds topics (written into the text as "#topic#"), may
 * join a reward topic, chooses the share scope and the place; publishing hands everything to
 * SendImageService, which uploads in the background, and announces the pending post with
 * "fresh_save_success" so the lists show it at once. The draft text, topic and place come from
 * the preferences the picker filled in.
 */
@Route(path = "/publishImage/PublishActivity")
public class PublishActivity extends PublishBaseActivity implements View.OnClickListener {
    /**
     * Request codes of the four picker screens. onActivityResult tells the answers apart only by
     * these, so each must stay distinct.
     */
    protected static final int REQUEST_TOPIC = 1;
    protected static final int REQUEST_REWARD = 2;
    protected static final int REQUEST_SHARE = 3;
    protected static final int REQUEST_PLACE = 4;

    protected BaseToolBar toolBar;
    protected EditText messageEdit;
    protected GridView imageGrid;
    protected TextView topicText;
    protected TextView rewardText;
    protected TextView shareText;
    protected TextView placeText;

    /**
     * Holds only the entries that initMedia kept, those with a non-empty image url. sendPost
     * writes each entry's upload key into it, and onSaveInstanceState saves it so the grid
     * survives recreation.
     */
    private ArrayList<SelectImageBean> images;

    //话题（投稿内容）
    protected String topic = "";
    //悬赏话题
    protected String rewardTopic = "";
    //分享范围 0..3
    protected int shareType = 0;
    //打卡地
    protected String placeId = "";
    /**
     * A non-empty placeName is what makes the place row and the pending post's printFoot show a
     * place. The id and coordinates go to the service as the user-picked location under the keys
     * ending in U.
     */
    protected String placeName = "";
    protected String placeLongitude = "";
    protected String placeLatitude = "";

    //当前用户
    protected String userId = "";
    /**
     * loadUserInfo fills these from preferences. The registry callback and LoginReceiver overwrite
     * them later, and publish reads whatever they hold when the button is tapped.
     */
    protected String token = "";
    protected String headUrl = "";
    protected String userType = "";
    protected String userName = "";

    /**
     * Registered in onCreate and unregistered in onDestroy. It is set to null after unregistering,
     * so a second pass cannot unregister it twice.
     */
    private BroadcastReceiver loginReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        StatusBarHelper.setStatusBar(this);
        // Must run before readDraft and initMedia, because both write into the views it looks up.
        initViews();
        // On recreation the choices come from the same keys onSaveInstanceState wrote. Only a
        // first start reads the stored draft.
        if (savedInstanceState != null) {
            topic = savedInstanceState.getString("topic", "");
            rewardTopic = savedInstanceState.getString("rewardTopic", "");
            // getInt without a default returns 0, the public scope, when the key is missing.
            shareType = savedInstanceState.getInt("shareType");
            placeId = savedInstanceState.getString("placeId", "");
            placeName = savedInstanceState.getString("placeName", "");
            placeLongitude = savedInstanceState.getString("placeLongitude", "");
            placeLatitude = savedInstanceState.getString("placeLatitude", "");
        } else {
            readDraft();
        }
        // Takes the pictures from the same saved bundle, or from the intent's "data" bundle on a
        // first start.
        initMedia(savedInstanceState);
        updateRows();
        loadUserInfo();
        loginReceiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("login_success_flag");
        // With a broadcast permission given, only senders holding AppUtil.BROADCAST_PERMISSION
        // reach this receiver.
        registerReceiver(loginReceiver, filter, AppUtil.BROADCAST_PERMISSION, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("topic", topic);
        outState.putString("rewardTopic", rewardTopic);
        outState.putInt("shareType", shareType);
        outState.putString("placeId", placeId);
        outState.putString("placeName", placeName);
        outState.putString("placeLongitude", placeLongitude);
        outState.putString("placeLatitude", placeLatitude);
        // The list saved here already carries any upload keys set by an earlier sendPost, and
        // initMedia rebuilds the grid from it without the intent.
        outState.putParcelableArrayList("imageList", images);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
        // Clears the user-info callback, so the registry no longer holds this destroyed screen's
        // anonymous callback.
        PublishImageRegistry.getInstance().setPublishCallback(null);
    }

    private void initViews() {
        toolBar = (BaseToolBar) findViewById(R.id.publishToolBar);
        messageEdit = (EditText) findViewById(R.id.etPublishMessage);
        imageGrid = (GridView) findViewById(R.id.gvPublishImage);
        topicText = (TextView) findViewById(R.id.tvPublishTopic);
        rewardText = (TextView) findViewById(R.id.tvPublishReward);
        shareText = (TextView) findViewById(R.id.tvPublishShare);
        placeText = (TextView) findViewById(R.id.tvPublishPlace);
        ((RelativeLayout) findViewById(R.id.rlPublishTopic)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rlPublishReward)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rlPublishShare)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rlPublishPlace)).setOnClickListener(this);

        // The toolbar's menu view serves as the publish button, and its click calls publish().
        toolBar.setMenuVisible(false);
        toolBar.setMenuViewVisible(true);
        toolBar.setTitleText("发布");
        toolBar.setMenuText("发布", "ff3d55");
        toolBar.setOnClickViewListener(new BaseToolBar.ToolBarClickListener() {
            @Override
            public void onBackClick() {
                DisplayUtil.hideKeyboard(messageEdit);
                // Back closes only this screen and takes it out of PublishActivityStack. A
                // successful publish closes the whole stack instead.
                PublishActivityStack.removeActivity(PublishActivity.this);
                finish();
            }

            @Override
            public void onMenuClick() {
                publish();
            }
        });

        // The text is kept as a draft, so coming back to this screen shows it again.
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change rewrites the stored draft, including the setText in readDraft and
                // topic inserts. The watcher is attached before readDraft runs, so the stored text
                // always matches the box.
                PreferenceUtils.putString2(PublishActivity.this, "write_message", s.toString());
            }
        });
    }

    /**
     * Reads what the picker stored for this post: the draft text, the topic of the topic page the
     * flow started from, a reward topic and a place chosen before (place page).
     */
    private void readDraft() {
        String message = PreferenceUtils.getString2(this, "write_message", "");
        // The topic is taken only while the sign flag is set. clearDraft resets both the flag and
        // the topic after a publish.
        if (PreferenceUtils.getBoolean2(this, "sign")) {
            topic = PreferenceUtils.getString2(this, "freshContent", "");
            // Keeps topic non-null, because updateRows and buildNovelty call length() on it.
            if (topic == null) {
                topic = "";
            }
            // Example: topic "cat" and draft "hello" become "#cat# hello". A draft that already
            // holds "#cat#" is left alone, so reopening the screen never adds the tag twice.
            if (topic.length() > 0 && (message == null || !message.contains("#" + topic + "#"))) {
                message = "#" + topic + "# " + (message == null ? "" : message);
            }
        }
        // The reward topic is read whether or not sign is set. The reward picker's answer writes
        // this key back as well.
        rewardTopic = PreferenceUtils.getString2(this, "XSContent", "");
        if (rewardTopic == null) {
            rewardTopic = "";
        }
        // The place fields stay empty unless the flag says the user picked a place. The latitude
        // and longitude keys are read in that order but stored separately.
        if (PreferenceUtils.getBoolean2(this, "is_user_selected_place")) {
            placeId = PreferenceUtils.getString2(this, "track_id", "");
            placeName = PreferenceUtils.getString2(this, "place_user_selected", "");
            placeLatitude = PreferenceUtils.getString2(this, "place_user_selected_latitude", "");
            placeLongitude = PreferenceUtils.getString2(this, "place_user_selected_longitude", "");
        }
        messageEdit.setText(message == null ? "" : message);
        // Puts the cursor after the text, which is also where a topic picked later gets inserted.
        messageEdit.setSelection(messageEdit.getText().length());
        // The place screens centre their map on the user's position; start them at the device
        // location when no position was picked yet.
        if (PreferenceUtils.getString2(this, "user_latitude", "").length() == 0) {
            PreferenceUtils.putString2(this, "user_latitude", PreferenceUtils.getString2(this, "city_lat", ""));
            PreferenceUtils.putString2(this, "user_longitude", PreferenceUtils.getString2(this, "city_lng", ""));
        }
        if (PreferenceUtils.getString2(this, "user_city", "").length() == 0) {
            PreferenceUtils.putString2(this, "user_city", PreferenceUtils.getString2(this, "selected_city", ""));
        }
    }

    /**
     * Shows the pictures of the post; the empty "add" slot of the editor's strip is left out.
     */
    protected void initMedia(Bundle savedInstanceState) {
        ArrayList<SelectImageBean> list = null;
        if (savedInstanceState != null) {
            list = savedInstanceState.getParcelableArrayList("imageList");
        } else {
            Bundle bundle = getIntent().getBundleExtra("data");
            if (bundle != null) {
                list = bundle.getParcelableArrayList("imageList");
            }
        }
        images = new ArrayList<>();
        if (list != null) {
            for (SelectImageBean bean : list) {
                // An entry counts only with a non-empty image url. Null entries and entries with a
                // null or empty url are dropped.
                if (bean != null && bean.getImageUrl() != null && bean.getImageUrl().length() > 0) {
                    images.add(bean);
                }
            }
        }
        // The adapter and the viewer launched below both use this same images list.
        imageGrid.setAdapter(new SelectImageAdapter(this, images));
        // The grid sits in a scroll view, so its height is set to hold every row.
        int rows = (images.size() + 3) / 4;
        // Cells are square quarters of the screen width, and the row count above rounds up to
        // whole rows of four. Example: 5 pictures give (5 + 3) / 4 = 2 rows, so on a 1080 px wide
        // screen the grid is 2 × 270 = 540 px high. With no pictures the height is 0.
        int cellSize = ViewSizeUtil.getScreenWidth(this) / 4;
        ViewSizeUtil.setSize(imageGrid, ViewSizeUtil.getScreenWidth(this), rows * cellSize);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the viewer on the whole list at the tapped index, with contentType 1 and
                // viewHeight 0 as fixed values.
                ARouter.getInstance().build("/publishImage/LookShowBigImageActivity")
                        .withParcelableArrayList("data", images)
                        .withInt("contentType", 1)
                        .withInt("position", position)
                        .withInt("viewHeight", 0)
                        .navigation();
            }
        });
    }

    private void updateRows() {
        // Each empty value falls back to its prompt label.
        topicText.setText(topic.length() > 0 ? "#" + topic + "#" : "添加话题");
        rewardText.setText(rewardTopic.length() > 0 ? rewardTopic : "参与悬赏话题");
        String[] shareNames = {"公开", "好友可见", "私密", "部分可见"};
        // A shareType outside 0..3 shows the first label rather than indexing past the array.
        shareText.setText("分享范围：" + shareNames[shareType >= 0 && shareType < 4 ? shareType : 0]);
        placeText.setText(placeName.length() > 0 ? placeName : "所在位置");
    }

    /**
     * Asks the sticker service for the current user (name and head for the pending post); until it
     * answers, the stored preferences stand in.
     */
    private void loadUserInfo() {
        userId = PreferenceUtils.getString2(this, "userId", "");
        token = PreferenceUtils.getString2(this, "access_token", "");
        headUrl = PreferenceUtils.getString2(this, "user_head_url", "");
        userName = PreferenceUtils.getString2(this, "user_name", "");
        userType = PreferenceUtils.getString2(this, "classify_type", "");
        // Each field is overwritten only by a non-null, non-empty value, so a partial answer keeps
        // the stored values for the rest.
        PublishImageRegistry.getInstance().setPublishCallback(new UserInfoCallback() {
            @Override
            public void onUserInfoLoaded(String id, String accessToken, String head, String type, String name) {
                if (id != null && id.length() > 0) {
                    userId = id;
                }
                if (accessToken != null && accessToken.length() > 0) {
                    token = accessToken;
                }
                if (head != null && head.length() > 0) {
                    headUrl = head;
                }
                if (type != null && type.length() > 0) {
                    userType = type;
                }
                if (name != null && name.length() > 0) {
                    userName = name;
                }
            }
        });
        // The callback is set before the request is made, so an answer cannot arrive before there
        // is a listener, even if it comes back at once.
        StickerDataManager.getInstance().requestUserInfo();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlPublishTopic) {
            ARouter.getInstance().build("/publishImage/TopicAddingActivity").navigation(this, REQUEST_TOPIC);
        } else if (id == R.id.rlPublishReward) {
            ARouter.getInstance().build("/publishImage/AddRewardTopic")
                    .withString("topicName", rewardTopic)
                    .navigation(this, REQUEST_REWARD);
        } else if (id == R.id.rlPublishShare) {
            ARouter.getInstance().build("/publishImage/ShareTypeActivity").navigation(this, REQUEST_SHARE);
        } else if (id == R.id.rlPublishPlace) {
            // The place search starts in the city stored as selected_city.
            ARouter.getInstance().build("/publishImage/SearchPlaceActivity")
                    .withString("city", PreferenceUtils.getString2(this, "selected_city", ""))
                    .navigation(this, REQUEST_PLACE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without an answer gives no intent. Nothing changes then, and the rows
        // are not redrawn.
        if (data == null) {
            return;
        }
        // The topic and share pages must answer with result code 1, and the reward and place pages
        // with RESULT_OK. Any other pairing leaves the choice as it was.
        if (requestCode == REQUEST_TOPIC && resultCode == 1) {
            String topicName = data.getStringExtra("topicName");
            if (topicName != null && topicName.length() > 0) {
                // A topic joins the post through "#topic#" in its text.
                String tag = "#" + topicName + "#";
                // Example: picking "cat" with the cursor after "hi " gives "hi #cat#". Picking it
                // again adds nothing but still sets topic. A selection start of -1, meaning no
                // cursor, is clamped to 0, the start of the text.
                if (!messageEdit.getText().toString().contains(tag)) {
                    int cursor = Math.max(messageEdit.getSelectionStart(), 0);
                    messageEdit.getText().insert(cursor, tag);
                }
                // Only the latest topic is kept in the field. Tags inserted earlier stay in the
                // text.
                topic = topicName;
            }
        } else if (requestCode == REQUEST_REWARD && resultCode == RESULT_OK) {
            String topicName = data.getStringExtra("topicName");
            rewardTopic = topicName == null ? "" : topicName;
            // Stored at once, so readDraft finds it if the screen is later started fresh.
            PreferenceUtils.putString2(this, "XSContent", rewardTopic);
        } else if (requestCode == REQUEST_SHARE && resultCode == 1) {
            // A missing "type" extra falls back to 0, the public scope.
            shareType = data.getIntExtra("type", 0);
        } else if (requestCode == REQUEST_PLACE && resultCode == RESULT_OK) {
            // Each value is stored as "" when null, because later code calls length() on these
            // fields.
            SearchBean bean = data.getParcelableExtra("bean");
            if (bean != null) {
                placeId = bean.getPlaceId() == null ? "" : bean.getPlaceId();
                placeName = bean.getName() == null ? "" : bean.getName();
                placeLongitude = bean.getLongitude() == null ? "" : bean.getLongitude();
                placeLatitude = bean.getLatitude() == null ? "" : bean.getLatitude();
            }
        }
        updateRows();
    }

    /**
     * Checks network and login, then hands the post to SendImageService, announces the pending
     * post and closes the publish flow.
     */
    private void publish() {
        // Each check returns before anything is sent or cleared, so a blocked publish keeps the
        // draft.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showNoNetwork(this);
            return;
        }
        if (!PreferenceUtils.getBoolean2(this, "isLogin")) {
            // The broadcast asks for a login. LoginReceiver stores the new credentials afterwards,
            // and the user has to tap publish again.
            sendBroadcast(new Intent("GO_TO_LOGIN_activity"));
            return;
        }
        if (!hasMedia()) {
            ToastUtil.showShort(this, "至少选择1张图片");
            return;
        }
        DisplayUtil.hideKeyboard(messageEdit);
        String uuid = UUID.randomUUID().toString();
        // Joining a reward topic publishes through the reward topic API (type 3).
        String fType = rewardTopic.length() > 0 ? "3" : "1";

        // The device location (city_lng, city_lat, selected_city) and the picked place
        // (longitudeU, latitudeU, geographicU) travel as separate sets. geographicU carries the
        // place id, not its name.
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("uuid", uuid);
        bundle.putString("token", token);
        bundle.putString("message", messageEdit.getText().toString().trim());
        bundle.putString("longitude", PreferenceUtils.getString2(this, "city_lng", ""));
        bundle.putString("latitude", PreferenceUtils.getString2(this, "city_lat", ""));
        bundle.putString("geographic", PreferenceUtils.getString2(this, "selected_city", ""));
        bundle.putString("longitudeU", placeLongitude);
        bundle.putString("latitudeU", placeLatitude);
        bundle.putString("geographicU", placeId);
        bundle.putString("fType", fType);
        // Carries the reward topic, which is empty for a plain post, and not the hashtag topic.
        bundle.putString("topic", rewardTopic);

        // The trimmed message is read back from the bundle, so the pending post shows exactly the
        // text that is sent.
        NoveltyTableBean novelty = buildNovelty(uuid, fType, bundle.getString("message"));
        // Taken from the pending post, so the service and the post use the same shareType + 1
        // scope.
        bundle.putString("priType", novelty.getPriType());
        // Also fills the pending post's image list. It must run before the broadcast below so the
        // lists receive the pictures.
        sendPost(bundle, novelty);

        Intent saved = new Intent("fresh_save_success");
        saved.putExtra("bean", JsonUtil.toJson(novelty));
        sendBroadcast(saved);
        // Runs only after the upload has started, so a publish stopped by the checks above keeps
        // the draft.
        clearDraft();
        PublishActivityStack.finishAll();
        finish();
    }

    protected boolean hasMedia() {
        return images != null && images.size() > 0;
    }

    /**
     * Names every picture's upload key and starts the picture upload (service type "1"); the
     * pending post gets one image entry per picture, kept for a resend.
     */
    protected void sendPost(Bundle bundle, NoveltyTableBean novelty) {
        List<NoveltyImageBean> imageBeans = new ArrayList<>();
        for (SelectImageBean bean : images) {
            // Pictures of type 0 upload their original file, and all others upload the processed
            // copy.
            String path = bean.getType() == 0 ? bean.getImageUrl() : bean.getProcessImageUrl();
            // Example: a path ending ".PNG" keeps ".png", while any other ending, or a null path,
            // gets ".jpg".
            String extension = path != null && path.toLowerCase(Locale.US).endsWith(".png") ? ".png" : ".jpg";
            // Each picture gets a new random name, written into its bean. The service gets the
            // bean through the bundle, and the pending post gets the same key through
            // newImageBean.
            bean.setMyName(AppUrls.freshImagePath(UUID.randomUUID().toString() + extension));

            // The picture's point number becomes the image tag that orders the entry.
            NoveltyImageBean imageBean = newImageBean(novelty, bean.getPointNum(), path, bean.getMyName());
            List<TagViewBean> tags = new ArrayList<>();
            // Tags stored for this path are stamped with the post id and bean type before they
            // join the entry.
            List<TagViewBean> imageTags = TagViewManager.getTagViewsByPath(path);
            if (imageTags != null) {
                for (TagViewBean tag : imageTags) {
                    tag.setFreshId(novelty.getNoveltyId());
                    tag.setNoveltyBeanType(novelty.getBeanType());
                    tags.add(tag);
                }
            }
            imageBean.setTagViewBeanList(tags);
            imageBeans.add(imageBean);
        }
        novelty.setImageBeanList(imageBeans);

        // The service receives every tag TagViewManager holds, not only those matched by path
        // above.
        ArrayList<TagViewBean> tagViewBeans = new ArrayList<>();
        if (TagViewManager.getTagViews() != null) {
            tagViewBeans.addAll(TagViewManager.getTagViews());
        }
        bundle.putParcelableArrayList("imageList", images);
        bundle.putString("contentType", "1");
        bundle.putParcelableArrayList("tagViewBeans", tagViewBeans);

        Intent intent = new Intent(this, SendImageService.class);
        intent.putExtra("type", "1");
        intent.putExtra("data", bundle);
        startService(intent);
    }

    /**
     * The pending post as the lists show it until the server answers; its id is the uuid, which
     * the send result reports back.
     */
    protected NoveltyTableBean buildNovelty(String uuid, String fType, String message) {
        NoveltyTableBean novelty = new NoveltyTableBean();
        // Uses the same uuid as id and uuid, so the pending post and the service upload share one
        // key.
        novelty.setNoveltyId(uuid);
        novelty.setUuid(uuid);
        novelty.setBeanType("1");
        novelty.setSendState("1");
        novelty.setUserId(userId);
        novelty.setUserNickName(userName);
        novelty.setUserHeadUrl(headUrl);
        novelty.setUserType(userType);
        // The share rows 0..3 (public, friends, private, some users) are the server's scopes 1..4.
        novelty.setPriType(String.valueOf(shareType + 1));
        // No chosen users: "[]" is an empty JSON array.
        novelty.setPriUserIds("[]");
        novelty.setPublishType(fType);
        // Local time with milliseconds, formatted with Locale.US so the digits do not depend on
        // the device language.
        novelty.setPublishTime(new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS", Locale.US).format(new Date()));
        novelty.setPublishMessage(message);
        // A resend reads the reward topic of a type 3 post from freshContent.
        novelty.setFreshContent("3".equals(fType) ? rewardTopic : topic);
        novelty.setRewardTopicName(rewardTopic);
        novelty.setContentType("1");
        novelty.setNoveltyFlag("0");
        // Likes, comments and views all start at "0" for a post that does not exist on the server
        // yet.
        novelty.setFabulousNum("0");
        novelty.setCommentNum("0");
        novelty.setViewNumber("0");
        // The feed reads the place as the backend sends it: a JSON object with its id and name.
        Map<String, String> place = new HashMap<>();
        place.put("id", placeId);
        place.put("name", placeName);
        // Example: id "p1" with name "Park" becomes a JSON object holding both keys. Without a
        // name the field stays empty, even when an id is set.
        novelty.setPrintFoot(placeName.length() > 0 ? JsonUtil.toJson(place) : "");
        novelty.setLongitude(PreferenceUtils.getString2(this, "city_lng", ""));
        novelty.setLatitude(PreferenceUtils.getString2(this, "city_lat", ""));
        novelty.setGeographic(PreferenceUtils.getString2(this, "selected_city", ""));
        novelty.setLongitudeU(placeLongitude);
        novelty.setLatitudeU(placeLatitude);
        novelty.setGeographicU(placeId);
        return novelty;
    }

    /**
     * One image entry of the pending post: the local file (shown and re-uploaded) and its upload
     * key.
     */
    protected NoveltyImageBean newImageBean(NoveltyTableBean novelty, int index, String localPath, String key) {
        NoveltyImageBean imageBean = new NoveltyImageBean();
        imageBean.setFreshId(novelty.getNoveltyId());
        imageBean.setNoveltyBeanType(novelty.getBeanType());
        imageBean.setImageTag(index);
        imageBean.setType("1");
        imageBean.setLocalImageUrl(localPath);
        imageBean.setInternetImageUrl(key);
        // With inJustDecodeBounds only the size is read and no pixels are loaded. An unreadable
        // file leaves outWidth and outHeight at -1, and these are clamped to 0.
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(localPath, options);
        imageBean.setImageWidth(Math.max(options.outWidth, 0));
        imageBean.setImageHeight(Math.max(options.outHeight, 0));
        return imageBean;
    }

    /**
     * Resets the flags and keys readDraft uses to build a draft. The stored place name and
     * coordinates stay, but readDraft ignores them while is_user_selected_place is false.
     */
    private void clearDraft() {
        PreferenceUtils.putString2(this, "write_message", "");
        PreferenceUtils.putString2(this, "XSContent", "");
        PreferenceUtils.putString2(this, "freshContent", "");
        PreferenceUtils.putBoolean2(this, "sign", false);
        PreferenceUtils.putBoolean2(this, "is_user_selected_place", false);
        PreferenceUtils.putString2(this, "track_id", "");
    }

    /**
     * A login started from here (GO_TO_LOGIN_activity) reports back with the new credentials.
     */
    private class LoginReceiver extends BroadcastReceiver {
        /**
         * Updates both the preferences and the fields, so the next publish tap uses the new login.
         * Because it is registered without a handler, it runs on the main thread.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("login_success_flag".equals(intent.getAction())) {
                LoginBean bean = intent.getParcelableExtra("bean");
                if (bean != null) {
                    PreferenceUtils.putString2(context, "access_token", bean.getAccess_token());
                    PreferenceUtils.putString2(context, "userId", bean.getUserId());
                    PreferenceUtils.putBoolean2(context, "isLogin", true);
                    userId = bean.getUserId();
                    token = bean.getAccess_token();
                }
            }
        }
    }
}
