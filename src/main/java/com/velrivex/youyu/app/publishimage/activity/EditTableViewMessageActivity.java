/*
 * Lets the user pick or type a tag of at most 20 characters for an image, then returns it to the
 * caller with the image path. It registers a callback for saved history tags, requests them and
 * loads recommended tags into the list. Each text change runs a keyword search, and clearing the
 * text restores the history and the recommendations. Scrolling to the bottom appends more results
 * only in recommend mode. A picked tag finishes with result code 1 and is saved, while backing out
 * finishes with code 2.
 */
package com.velrivex.youyu.app.publishimage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.app.publishimage.PublishActivityStack;
import com.velrivex.youyu.app.publishimage.PublishBaseActivity;
import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.adapter.TagMessageAdapter;
import com.velrivex.youyu.app.publishimage.nineview.EditMessageHeadView;
import com.velrivex.youyu.app.publishimage.service.PublishImageRegistry;
import com.velrivex.youyu.app.publishimage.service.StickerDataManager;
import com.velrivex.youyu.app.publishimage.service.TagListListener;
import com.velrivex.youyu.app.publishimage.service.TagMessageFetcher;
import com.velrivex.youyu.lib.data.table.TagMessageBean;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.EmptyHelper;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;

import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * @describe: 编辑标签消息的activity
 */
@Route(path = "/publishImage/EditTableViewMessageActivity")
public class EditTableViewMessageActivity extends PublishBaseActivity implements TextWatcher, View.OnClickListener
{
    private Toolbar toolbar;
    private EditText messageEditText;
    private ListView tagListView;
    private TagMessageAdapter tagAdapter;
    private EditMessageHeadView headView;
    private ImageView deleteButton;
    private List<TagMessageBean> tagList;
    /**
     * Pixel heights passed to headView.adjustHistoryWidth and chosen by the number of history tags
     * in the tag list callback.
     */
    private int oneTagHeight;
    private int twoTagHeight;
    private int threeTagHeight;
    private int fourTagHeight;
    /**
     * Guards against overlapping load-more requests. It is cleared when a load starts and set back
     * when the result, completion or error arrives.
     */
    private boolean canLoadMore = true;

    // 请求类型 1获取标签，2搜索标签
    private int requestType = 1;
    /**
     * Path of the image being tagged, echoed back in every result so the caller can match the tag
     * to its image; it is null if the launching intent lacks the extra.
     */
    private String imagePath = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The heights restored here are recomputed from dp by initViews right after, so only
        // requestType and imagePath carry real state across recreation.
        if (savedInstanceState != null)
        {
            canLoadMore = true;// no request of the previous instance runs in this one
            requestType = savedInstanceState.getInt("requestType");
            fourTagHeight = savedInstanceState.getInt("height251");
            threeTagHeight = savedInstanceState.getInt("height200");
            twoTagHeight = savedInstanceState.getInt("height134");
            oneTagHeight = savedInstanceState.getInt("height67");
            imagePath = savedInstanceState.getString("imagePath");
        }
        else
        {
            imagePath = getIntent().getStringExtra("imagePath");
            // Starts in recommend mode (1), the only mode in which scrolling to the bottom loads
            // more.
            requestType = 1;
        }

        setContentView(R.layout.activity_edit_tag_message);

        StatusBarHelper.setStatusBar(this);

        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the registry callback so a history list arriving after destruction no longer
        // reaches this activity, whose views are released next.
        PublishImageRegistry.getInstance().setViewCallback(null);
        releaseViews();
    }

    /**
     * 释放视图
     */
    private void releaseViews()
    {
        toolbar = null;
        messageEditText = null;
        deleteButton = null;

        if (tagListView != null)
        {
            // Detaches the adapter and clears the header callback before the references are
            // dropped.
            tagListView.setAdapter(null);
            tagListView = null;
        }

        if (headView != null)
        {
            headView.releaseViews();
            headView.setOnTagClick(null);
            headView = null;
        }

        // With tagAdapter and headView null, results from loadTagsByKeyword and searchTag that
        // arrive after destruction skip their update, since both check these fields first.
        if (tagAdapter != null)
        {
            tagAdapter.clear();
            tagAdapter = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("flag", canLoadMore);
        outState.putInt("requestType", requestType);
        outState.putInt("height251", fourTagHeight);
        outState.putInt("height200", threeTagHeight);
        outState.putInt("height134", twoTagHeight);
        outState.putInt("height67", oneTagHeight);
        outState.putString("imagePath", imagePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK reply to request 100 is handled like a local pick, so its "message" extra
        // goes back to this screen's caller; returnMessageResult ignores a null or empty message.
        if (requestCode == 100 && resultCode == RESULT_OK)
        {
            String topicName = data.getStringExtra("message");
            returnMessageResult(topicName);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews()
    {
        toolbar = findViewById(R.id.toolbar);
        messageEditText = findViewById(R.id.editMessage);
        tagListView = findViewById(R.id.showTagListView);
        deleteButton = findViewById(R.id.deleteImage);
        headView = new EditMessageHeadView(this);
        tagAdapter = new TagMessageAdapter(this);
        // Header height grows with the history count: 67, 134 and 200 dp for one to three tags,
        // and 251 dp for four or more; dpToPx converts these for the screen density.
        oneTagHeight = DisplayUtil.dpToPx(this, 67f);
        twoTagHeight = DisplayUtil.dpToPx(this, 134f);
        threeTagHeight = DisplayUtil.dpToPx(this, 200f);
        fourTagHeight = DisplayUtil.dpToPx(this, 251f);

        // The header takes list position 0, so data rows start at position 1, which the item click
        // handler accounts for.
        tagListView.addHeaderView(headView);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Up navigation exits the same way as the back key: result code 2 with only the image
        // path, hidden keyboard, removal from PublishActivityStack, then the slide-out animation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResultWithImagePath();
                DisplayUtil.hideKeyboard(messageEditText);
                PublishActivityStack.removeActivity(EditTableViewMessageActivity.this);
                finish();
                overridePendingTransition(R.anim.animo_no, R.anim.bottom_out);
            }
        });
    }

    /**
     * 设置监听器
     */
    private void setListeners()
    {
        messageEditText.addTextChangedListener(this);
        deleteButton.setOnClickListener(this);
        tagListView.setAdapter(tagAdapter);

        // 历史标签点击事件
        headView.setOnTagClick(new EditMessageHeadView.OnTagClickListener()
        {
            @Override
            public void onTagClick(String tagMessage)
            {
                returnMessageResult(tagMessage);
            }
        });

        // 搜索标签列表点击事件
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 is the header, so position p maps to index p-1 in the adapter list;
                // for example, tapping position 3 returns the fourth tag. The row's add time is
                // stamped before its text is returned.
                List<TagMessageBean> tagList = tagAdapter.getMessages();

                if (position > 0)
                {
                    if (tagList != null && tagList.size() > 0)
                    {
                        TagMessageBean tagBean = tagList.get(position - 1);
                        tagBean.setAddTime(System.currentTimeMillis());
                        returnMessageResult(tagBean.getTagMessage());
                        EmptyHelper.doNothing(EditTableViewMessageActivity.this, "添加标签");
                    }
                }
            }
        });

        // 当滚动到列表底部时加载更多
        tagListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // More is loaded only when scrolling stops with the last row visible, no load is
                // in flight and the screen is in recommend mode; search results (type 2) never
                // page.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    if (view.getLastVisiblePosition() == view.getCount() - 1)
                    {
                        // 可加载更多
                        if (canLoadMore)
                        {
                            if (requestType == 1)
                            {
                                loadMoreTags();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });

        // Receives the saved history tags requested just below; it is registered before that
        // request so the reply has a listener.
        PublishImageRegistry.getInstance().setViewCallback(new TagListListener()
        {
            @Override
            public void onTagListLoaded(List<TagMessageBean> tagList)
            {
                // Logged-out users get no history, and the header is left unchanged.
                boolean isLogin = PreferenceUtils.getBoolean2(EditTableViewMessageActivity.this, "isLogin");

                if (isLogin)
                {
                    if (tagList != null)
                    {
                        int size = tagList.size();

                        // The height steps with the count; for example, 2 tags give twoTagHeight
                        // (134 dp), and 7 tags stay at fourTagHeight (251 dp).
                        if (size == 0)
                        {
                            headView.adjustHistoryWidth(0);
                        }
                        else if (size == 1)
                        {
                            headView.adjustHistoryWidth(oneTagHeight);
                        }
                        else if (size == 2)
                        {
                            headView.adjustHistoryWidth(twoTagHeight);
                        }
                        else if (size == 3)
                        {
                            headView.adjustHistoryWidth(threeTagHeight);
                        }
                        else
                        {
                            headView.adjustHistoryWidth(fourTagHeight);
                        }

                        headView.setData(tagList);
                        // the hot tags may have come first and hidden the history while it was empty
                        headView.setHistoryVisibility(size > 0 ? 0 : 1);
                    }
                }

            }
        });

        // Requests the history tags; the reply arrives through the callback registered above.
        StickerDataManager.getInstance().requestTagsByOffset(-1);

        // 加载推荐标签
        if (NetworkUtils.isNetworkAvailable(this))
        {
            // An empty keyword loads the recommended tags shown before the user types anything.
            loadTagsByKeyword("");
        }
        else
        {
            ToastUtil.showNoNetwork(this);
        }

        messageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The search action submits the current text only when it is non-empty, but the
                // action is reported as handled either way, so the event is consumed.
                boolean handle = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    String searchContent = messageEditText.getText().toString();

                    if (searchContent.length() > 0)
                    {
                        if (NetworkUtils.isNetworkAvailable(EditTableViewMessageActivity.this))
                        {
                            searchTag(searchContent);
                        }
                        else
                        {
                            ToastUtil.showShort(EditTableViewMessageActivity.this, "请检查网络");
                        }
                    }

                    handle = true;
                }

                return handle;
            }
        });
    }

    /**
     * 返回选择的消息
     *
     * @param message 消息
     */
    private void returnMessageResult(String message)
    {
        // Null or empty messages are ignored. Otherwise result code 1 carries the tag and image
        // path, and the activity finishes. The tag is then saved as a history entry with a null
        // id, a zero count and the current time; finish only schedules the close, so the save
        // still runs.
        if (message != null && message.length() > 0)
        {
            Intent intent = new Intent();
            intent.putExtra("message", message);
            intent.putExtra("imagePath", imagePath);
            setResult(1, intent);

            PublishActivityStack.removeActivity(EditTableViewMessageActivity.this);
            DisplayUtil.hideKeyboard(messageEditText);
            EditTableViewMessageActivity.this.finish();
            overridePendingTransition(R.anim.animo_no, R.anim.bottom_out);

            // 添加到标签列表
            TagMessageBean tagBean = new TagMessageBean();
            tagBean.setId(null);
            tagBean.setTagNum(0);
            tagBean.setAddTime(System.currentTimeMillis());
            tagBean.setTagMessage(message);
            StickerDataManager.getInstance().saveTag(tagBean);
        }
    }

    /**
     * 设置只带imagePath的返回结果
     */
    private void setResultWithImagePath()
    {
        Intent intent = new Intent();
        intent.putExtra("imagePath", imagePath);
        // Used by the back key and up navigation: result code 2 carries no message, only the image
        // path.
        setResult(2, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key takes the same exit as the toolbar up button.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            setResultWithImagePath();
            DisplayUtil.hideKeyboard(messageEditText);
            PublishActivityStack.removeActivity(EditTableViewMessageActivity.this);
            EditTableViewMessageActivity.this.finish();
            overridePendingTransition(R.anim.animo_no, R.anim.bottom_out);
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Any non-empty text switches to search mode (2) and searches. Text of 21 or more
        // characters is cut to its first 20; for example, a 25-character paste becomes 20 and is
        // searched. setText then calls this method again with the 20-character text, so a second
        // search runs for it.
        if (s.length() > 0)
        {
            if (s.length() < 21)
            {
                deleteButton.setVisibility(View.VISIBLE);
                messageEditText.setHint("");

                if (NetworkUtils.isNetworkAvailable(EditTableViewMessageActivity.this))
                {
                    searchTag(s.toString());
                }
                else
                {
                    ToastUtil.showShort(EditTableViewMessageActivity.this, "请检查网络");
                }
            }
            else
            {
                String message = s.toString().substring(0, 20);
                messageEditText.setText(message);
                // Moves the caret to the end of the shortened text so typing continues after it.
                messageEditText.setSelection(message.length());

                if (NetworkUtils.isNetworkAvailable(EditTableViewMessageActivity.this))
                {
                    searchTag(message);
                }
                else
                {
                    ToastUtil.showNoNetwork(EditTableViewMessageActivity.this);
                }

                ToastUtil.showShort(EditTableViewMessageActivity.this, "内容不能超过20个汉字");
            }

            requestType = 2;
        }
        else
        {
            // Emptying the text, including via the delete button, shows the history again,
            // restores the hint, returns to recommend mode and reloads the recommendations.
            deleteButton.setVisibility(View.INVISIBLE);
            headView.setHistoryVisibility(0);
            messageEditText.setHint("添加个性标签");
            requestType = 1;

            if (NetworkUtils.isNetworkAvailable(EditTableViewMessageActivity.this))
            {
                loadTagsByKeyword("");
            }
            else
            {
                ToastUtil.showNoNetwork(EditTableViewMessageActivity.this);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == R.id.deleteImage)
        {
            // Setting empty text goes through onTextChanged, which resets the screen to recommend
            // mode.
            messageEditText.setText("");
        }
    }

    /**
     * 加载推荐标签
     *
     * @param keyword 关键词
     */
    private void loadTagsByKeyword(final String keyword)
    {
        // Fetches on an io thread and updates on the main thread. A null or empty result leaves
        // the list unchanged. The history shows (0) only when the header holds tags and the user
        // is logged in; otherwise it is hidden (1).
        Flowable.create(new FlowableOnSubscribe<List<TagMessageBean>>()
        {
            @Override
            public void subscribe(FlowableEmitter<List<TagMessageBean>> emitter) throws Exception
            {
                List<TagMessageBean> tagList = TagMessageFetcher.fetchRecommendTags(keyword);
                emitter.onNext(tagList);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<TagMessageBean>>()
                {
                    @Override
                    public void accept(List<TagMessageBean> tagList) throws Exception
                    {
                        if (tagList != null && tagList.size() > 0)
                        {
                            if (tagAdapter != null && headView != null)
                            {
                                tagAdapter.setMessages(tagList);

                                List<TagMessageBean> historyList = headView.getList();

                                if (historyList != null && historyList.size() > 0)
                                {
                                    boolean isLogin = PreferenceUtils.getBoolean2(EditTableViewMessageActivity.this, "isLogin");

                                    if (isLogin)
                                    {
                                        headView.setHistoryVisibility(0);
                                    }
                                    else
                                    {
                                        headView.setHistoryVisibility(1);
                                    }
                                }
                                else
                                {
                                    headView.setHistoryVisibility(1);
                                }

                                tagAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        // Errors are only printed, and the list keeps its current rows.
                        throwable.printStackTrace();
                    }
                }, new Action()
                {
                    @Override
                    public void run() throws Exception
                    {

                    }
                });
    }

    /**
     * 加载更多标签
     */
    private void loadMoreTags()
    {
        // Pages with the keyword held in TagMessageFetcher.searchContent; when it is null or empty
        // no request is made and canLoadMore is left as is.
        final String searchContent = TagMessageFetcher.searchContent;

        if (searchContent != null && searchContent.length() > 0)
        {
            Flowable.create(new FlowableOnSubscribe<List<TagMessageBean>>()
            {
                @Override
                public void subscribe(FlowableEmitter<List<TagMessageBean>> emitter) throws Exception
                {
                    if (NetworkUtils.isNetworkAvailable(EditTableViewMessageActivity.this))
                    {
                        // Cleared only when a request actually goes out; the next, error and
                        // complete callbacks all set it back on the main thread.
                        canLoadMore = false;
                        List<TagMessageBean> tagList = TagMessageFetcher.fetchRecommendTags(searchContent);
                        emitter.onNext(tagList);
                    }
                    else
                    {
                        // Subscribed on an io thread: the toast is shown on the main thread.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ToastUtil.showNoNetwork(EditTableViewMessageActivity.this);
                            }
                        });
                    }

                    // Completing in both branches lets the completion callback restore canLoadMore
                    // even offline, when nothing was emitted.
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<TagMessageBean>>()
                    {
                        @Override
                        public void accept(List<TagMessageBean> tagList) throws Exception
                        {
                            if (tagList != null && tagList.size() > 0)
                            {
                                if (tagAdapter != null)
                                {
                                    // New rows are appended to the adapter's current list when it
                                    // has any; otherwise the page becomes the list. For example,
                                    // 10 shown rows plus 5 fetched give 15 rows.
                                    List<TagMessageBean> messages = tagAdapter.getMessages();

                                    if (messages != null && messages.size() > 0)
                                    {
                                        for (TagMessageBean bean : tagList)
                                        {
                                            messages.add(bean);
                                        }

                                        tagAdapter.setMessages(messages);
                                    }
                                    else
                                    {
                                        tagAdapter.setMessages(tagList);
                                    }

                                    // 判断是否有历史标签
                                    boolean isLogin = PreferenceUtils.getBoolean2(EditTableViewMessageActivity.this, "isLogin");

                                    // History visibility follows the same rule as in
                                    // loadTagsByKeyword: shown only for a logged-in user with
                                    // history tags.
                                    if (isLogin)
                                    {
                                        List<TagMessageBean> historyList = headView.getList();

                                        if (historyList != null && historyList.size() > 0)
                                        {
                                            headView.setHistoryVisibility(0);
                                        }
                                        else
                                        {
                                            headView.setHistoryVisibility(1);
                                        }
                                    }
                                    else
                                    {
                                        headView.setHistoryVisibility(1);
                                    }

                                    tagAdapter.notifyDataSetChanged();
                                }
                            }

                            canLoadMore = true;
                        }
                    }, new Consumer<Throwable>()
                    {
                        @Override
                        public void accept(Throwable throwable) throws Exception
                        {
                            throwable.printStackTrace();
                            canLoadMore = true;
                        }
                    }, new Action()
                    {
                        @Override
                        public void run() throws Exception
                        {
                            canLoadMore = true;
                        }
                    });
        }
    }

    /**
     * 根据关键字搜索标签
     *
     * @param keyword 关键字
     */
    private void searchTag(final String keyword)
    {
        // Searches by keyword on an io thread. On the main thread the typed text is put first when
        // no result matches it exactly, so it can be picked as a new tag. For example, results
        // [cat, catnip] for "ca" become [ca, cat, catnip].
        Flowable.create(new FlowableOnSubscribe<List<TagMessageBean>>()
        {
            @Override
            public void subscribe(FlowableEmitter<List<TagMessageBean>> emitter) throws Exception
            {
                if (NetworkUtils.isNetworkAvailable(EditTableViewMessageActivity.this))
                {
                    tagList = TagMessageFetcher.searchTags("", keyword, "1");
                    emitter.onNext(tagList);
                }
                else
                {
                    // Subscribed on an io thread: the toast is shown on the main thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ToastUtil.showNoNetwork(EditTableViewMessageActivity.this);
                        }
                    });
                }

                // Completing in both branches ends the stream; offline nothing is emitted and the
                // list stays unchanged.
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<TagMessageBean>>()
                {
                    @Override
                    public void accept(List<TagMessageBean> tagList) throws Exception
                    {
                        // A null result or released views skip the update entirely.
                        if (tagList != null && tagAdapter != null && headView != null)
                        {
                            if (tagList.size() > 0)
                            {
                                if (keyword != null)
                                {
                                    boolean hasKey = false;

                                    for (TagMessageBean bean : tagList)
                                    {
                                        if (bean != null && keyword.equals(bean.getTagMessage()))
                                        {
                                            hasKey = true;
                                            break;
                                        }
                                    }

                                    if (!hasKey)
                                    {
                                        TagMessageBean tagBean = new TagMessageBean();
                                        tagBean.setTagMessage(keyword);
                                        tagBean.setTagNum(0);
                                        tagList.add(0, tagBean);
                                    }
                                }

                                tagAdapter.setMessages(tagList);
                                // The history is hidden while search results are shown.
                                headView.setHistoryVisibility(1);
                                tagAdapter.notifyDataSetChanged();
                            }
                            else
                            {
                                // With no results, the list becomes just the typed keyword as a
                                // zero-count tag.
                                TagMessageBean tagBean = new TagMessageBean();
                                tagBean.setTagMessage(keyword);
                                tagBean.setTagNum(0);
                                tagList.add(tagBean);

                                tagAdapter.setMessages(tagList);
                                headView.setHistoryVisibility(1);
                                tagAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        throwable.printStackTrace();
                    }
                }, new Action()
                {
                    @Override
                    public void run() throws Exception
                    {

                    }
                });
    }
}
