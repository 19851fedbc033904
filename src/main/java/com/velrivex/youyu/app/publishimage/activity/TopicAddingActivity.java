/*
 * Shows a topic picker for the image-publishing flow: a search field over a list that starts with
 * recommended topics and switches to search results while the field has text. Each list request
 * runs on an RxJava io thread, and its callbacks on the main thread fill the shared adapter, then
 * show the list or the empty image depending on the adapter's count. The canLoadMore flag decides
 * whether scrolling to the bottom fetches another page of recommendations. Picking an existing
 * topic, or receiving a "create_topic" broadcast, hands the name back as the result with code 1
 * and closes the screen. Picking a topic that does not exist yet broadcasts a request to open the
 * creation screen.
 */
package com.velrivex.youyu.app.publishimage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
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

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.app.publishimage.PublishActivityStack;
import com.velrivex.youyu.app.publishimage.PublishBaseActivity;
import com.velrivex.youyu.app.publishimage.PublishDataManager;
import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.adapter.RecommendedTopicAdapter;
import com.velrivex.youyu.app.publishimage.bean.ImageDetailBean;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.StatusBarHelper;

import java.util.List;

@Route(path = "/publishImage/TopicAddingActivity")
public class TopicAddingActivity extends PublishBaseActivity  implements View.OnClickListener{
    private Toolbar toolbar;
    private EditText searchEditText;
    private ImageView clearButton;
    private TextView recommendedText;
    private View divider;
    private ListView topicListView;
    private ImageView emptyView;
    private RecommendedTopicAdapter adapter;
    /**
     * Gates paging at the list bottom: loading recommendations sets it true, a search sets it
     * false, and loadMoreTopics clears it while a page is in flight.
     */
    private boolean canLoadMore = true;
    /**
     * Set false while one item click is handled, so a second tap in that span is ignored.
     */
    private boolean itemClickEnabled = true;
    private TopicCreateReceiver receiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_adding);
        StatusBarHelper.setStatusBar(this);
        // Order matters: initViews creates the adapter and views that bindListeners and
        // setupSearchBehavior dereference.
        initViews();
        bindListeners();
        setupSearchBehavior();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered before the views are dropped, so a late "create_topic"
        // broadcast cannot reach returnTopicResult after teardown.
        unregisterTopicReceiver();
        releaseViews();
    }

    private void releaseViews() {
        toolbar = null;
        searchEditText = null;
        clearButton = null;
        recommendedText = null;
        divider = null;
        emptyView = null;


        // The adapter is detached from the list before it is cleared and dropped.
        if(topicListView != null){
            topicListView.setAdapter(null);
            topicListView = null;
        }

        if(adapter != null){
            adapter.clear();
            adapter = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivDelete) {
            // Clearing the text runs onTextChanged with an empty sequence, which reloads
            // recommendations and hides this button when the network is up.
            searchEditText.setText("");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the screen the same way as the toolbar arrow, but still passes the event on
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PublishActivityStack.removeActivity(this);
            finish();
            DisplayUtil.hideKeyboard(searchEditText);
            overridePendingTransition(R.anim.animo_no,R.anim.bottom_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbarSearch);
        searchEditText = (EditText) findViewById(R.id.etMessage);
        clearButton = (ImageView) findViewById(R.id.ivDelete);
        recommendedText = (TextView) findViewById(R.id.tvRecommended);
        divider = findViewById(R.id.dividerSearch);
        topicListView = (ListView) findViewById(R.id.lvSearchTopic);
        emptyView = (ImageView) findViewById(R.id.ivNoTopic);
        adapter = new RecommendedTopicAdapter(this);
        topicListView.setAdapter(adapter);

        setSupportActionBar(toolbar);
        // Assumes the layout holds toolbarSearch; with no action bar set this line would throw.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PublishActivityStack.removeActivity(TopicAddingActivity.this);
                finish();
                DisplayUtil.hideKeyboard(searchEditText);
                overridePendingTransition(R.anim.animo_no,R.anim.bottom_out);
            }
        });

        receiver = new TopicCreateReceiver();
        registerTopicReceiver();
    }

    private void registerTopicReceiver() {
        if(receiver != null){
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("create_topic");
            // Only broadcasters holding AppUtil.BROADCAST_PERMISSION can deliver "create_topic" to
            // this receiver.
            registerReceiver(receiver, intentFilter, AppUtil.BROADCAST_PERMISSION, null);
        }
    }

    private void unregisterTopicReceiver() {
        if(receiver != null){
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void bindListeners() {
        clearButton.setOnClickListener(this);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean isAction = false;
                // Only the search IME action is consumed; other actions return false and keep
                // their default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    isAction = true;
                    String searchKey = searchEditText.getText().toString();
                    // An empty query or no network makes the action do nothing beyond consuming
                    // the key.
                    if (searchKey.length() > 0 && NetworkUtils.isNetworkAvailable(TopicAddingActivity.this)) {
                        searchTopics(searchKey);
                    }
                }
                return isAction;
            }
        });
    }

    /**
     * Starts in recommendation mode: list, "recommended" label and divider visible, first page
     * loaded if the network is available.
     */
    private void setupSearchBehavior() {

        topicListView.setVisibility(View.VISIBLE);
        recommendedText.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);

        if (NetworkUtils.isNetworkAvailable(TopicAddingActivity.this)) {
            loadRecommendedTopics();
        }

        // At most 20 characters are allowed and spaces are stripped, so every query reaching
        // searchTopics is space-free.
        searchEditText.setFilters(new InputFilter[]{new MaxLengthInputFilter(20)});
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every change to non-empty text fires a new search, so typing "abc" sends three
                // requests, and each one's result overwrites the adapter when it arrives.
                if (charSequence.length() > 0) {
                    if (NetworkUtils.isNetworkAvailable(TopicAddingActivity.this)) {
                        topicListView.setVisibility(View.VISIBLE);
                        recommendedText.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                        clearButton.setVisibility(View.VISIBLE);
                        searchTopics(charSequence.toString());
                    } else {
                        // Offline with text: the adapter's topics are set to null and only the
                        // empty image and clear button stay visible.
                        if (adapter != null) {
                            adapter.setTopics(null);
                        }
                        recommendedText.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                        topicListView.setVisibility(View.GONE);
                        clearButton.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // When the text is emptied offline, the views keep whatever state they last
                    // had.
                    if (NetworkUtils.isNetworkAvailable(TopicAddingActivity.this)) {
                        topicListView.setVisibility(View.VISIBLE);
                        recommendedText.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        clearButton.setVisibility(View.GONE);
                        loadRecommendedTopics();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (itemClickEnabled) {
                    itemClickEnabled = false;
                    // Position indexes the adapter's current topic list, so it is only valid while
                    // that list matches what the ListView drew.
                    ImageDetailBean imageInfo = adapter.getTopics().get(position);

                    // "0": topic does not exist yet and must be created, "1": existing topic
                    switch (imageInfo.getDateTaken()) {
                        case "0":
                            // The creation screen is not started directly. If the topic is
                            // created, a "create_topic" broadcast comes back to
                            // TopicCreateReceiver, which finishes this screen with the name.
                            Intent intent = new Intent("GO_TO_TopicCreateActivity");
                            intent.putExtra("topicContent",imageInfo.getOriginalPath());
                            intent.putExtra("from","TopicAddingActivity");
                            sendBroadcast(intent);
                            break;
                        case "1":
                            returnTopicResult(imageInfo.getOriginalPath());
                            break;
                    }

                    // Everything in the switch is synchronous, so the flag is back to true before
                    // this callback returns.
                    itemClickEnabled = true;
                }
            }
        });

        topicListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Triggers only once scrolling has stopped with the final row visible, e.g. 15
                // rows loaded and getLastVisiblePosition() == 14.
                if (scrollState == SCROLL_STATE_IDLE
                        && absListView.getLastVisiblePosition() == absListView.getCount() - 1
                        && canLoadMore && NetworkUtils.isNetworkAvailable(TopicAddingActivity.this)) {
                    loadMoreTopics();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
    }

    private void returnTopicResult(String value) {
        Intent intent = new Intent();
        intent.putExtra("topicName", value);
        // Result code 1 with extra "topicName" is what the caller receives. The screen is then
        // removed from PublishActivityStack and finished.
        setResult(1,intent);
        PublishActivityStack.removeActivity(TopicAddingActivity.this);
        finish();
        overridePendingTransition(R.anim.animo_no,R.anim.bottom_out);
        DisplayUtil.hideKeyboard(searchEditText);
    }

    private void loadRecommendedTopics() {
        // Re-enables paging, because this runs when the search text is emptied and the list is
        // back in recommendation mode.
        canLoadMore = true;
        Flowable.create(new FlowableOnSubscribe<List<ImageDetailBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<ImageDetailBean>> list) throws Exception {
                // Requests the first page of 15 recommendations; the empty final argument starts
                // from the beginning, unlike loadMoreTopics, which passes
                // PublishDataManager.nextPage.
                List<ImageDetailBean> topicsList = PublishDataManager.getRecommendedTopics(PreferenceUtils.getString3(TopicAddingActivity.this, "userId"), "15", PreferenceUtils.getString3(TopicAddingActivity.this, "access_token"), "");
                // A null or empty result emits nothing, so the adapter keeps its previous topics
                // and only the completion action runs.
                if (topicsList != null && topicsList.size() > 0) {
                    list.onNext(topicsList);
                }
                list.onComplete();
            }

        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ImageDetailBean>>() {
            @Override
            public void accept(List<ImageDetailBean> imageInfoList) throws Exception {
                if (adapter != null) {
                    adapter.setTopics(imageInfoList);
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                // Decides empty versus filled from the adapter's count after loading, not from
                // this request's result. An error skips this action, so the visibility stays
                // unchanged.
                if ((adapter == null) || (adapter != null && adapter.getCount() <= 0)) {
                    if (topicListView != null) {
                        topicListView.setVisibility(View.GONE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    private void searchTopics(final String searchKey) {
        // Disables paging so that scrolling to the bottom of search results does not append
        // recommendation pages to them.
        canLoadMore = false;
        Flowable.create(new FlowableOnSubscribe<List<ImageDetailBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<ImageDetailBean>> list) throws Exception {
                // Searches by user id and query only; no page size or access token is passed.
                List<ImageDetailBean> topicsList = PublishDataManager.searchTopics(PreferenceUtils.getString3(TopicAddingActivity.this, "userId"), searchKey);
                if (topicsList != null && topicsList.size() > 0) {
                    list.onNext(topicsList);
                }
                list.onComplete();
            }

        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ImageDetailBean>>() {
            @Override
            public void accept(List<ImageDetailBean> imageInfoList) throws Exception {
                if (adapter != null) {
                    adapter.setTopics(imageInfoList);
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                // Same rule as after loading recommendations: zero items hides the list and shows
                // the empty image. Otherwise only the empty image is hidden, and the list keeps
                // whatever visibility onTextChanged gave it.
                if ((adapter == null) || (adapter != null && adapter.getCount() <= 0)) {
                    if (topicListView != null) {
                        topicListView.setVisibility(View.GONE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    private void loadMoreTopics() {
        Flowable.create(new FlowableOnSubscribe<List<ImageDetailBean>>() {

            @Override
            public void subscribe(FlowableEmitter<List<ImageDetailBean>> list) throws Exception {
                // Cleared on the io thread as the request starts, so further idle-at-bottom events
                // skip loading until a callback sets it back.
                canLoadMore = false;
                List<ImageDetailBean> topicsList = PublishDataManager.getRecommendedTopics(PreferenceUtils.getString3(TopicAddingActivity.this, "userId"), "15", PreferenceUtils.getString3(TopicAddingActivity.this, "access_token"), PublishDataManager.nextPage);
                // Unlike the first-page loader, the result is emitted without a null or size
                // check.
                list.onNext(topicsList);
                list.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ImageDetailBean>>() {
            @Override
            public void accept(List<ImageDetailBean> topicsList) throws Exception {
                if (topicsList != null && topicsList.size() > 0 && adapter != null) {
                    // New entries are added to the list that getTopics returns and the adapter is
                    // notified. If that list is missing or empty, the page replaces it and the
                    // list is shown again.
                    List<ImageDetailBean> list = adapter.getTopics();
                    if (list != null && list.size() > 0) {
                        for (ImageDetailBean entry : topicsList) {
                            list.add(entry);
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                        if (topicListView != null) {
                            topicListView.setVisibility(View.VISIBLE);
                        }
                        adapter.setTopics(topicsList);
                        adapter.notifyDataSetChanged();
                    }
                }

                // Paging is re-enabled on success, on error and on completion, so a failed page
                // does not block later attempts.
                canLoadMore = true;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                canLoadMore = true;
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                canLoadMore = true;
            }
        });
    }


    private boolean containsSpace(String content) {
        return content.contains(" ");
    }


    private class TopicCreateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context,Intent intent) {
            // The action is checked again here even though the filter registers only
            // "create_topic".
            if("create_topic".equals(intent.getAction())){
                // A topic created on the other screen is returned exactly like a picked existing
                // one, closing this screen with result code 1.
                returnTopicResult(intent.getStringExtra("topicContent"));
            }
        }
    }



    // Limits the text to maxLength characters and strips spaces from the input
    private class MaxLengthInputFilter implements InputFilter {
        /**
         * The cap counts characters in the final text: dest.length() plus the incoming end offset.
         */
        private int maxLength;

        public MaxLengthInputFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            int destLength = dest.length();
            // The incoming end is capped at maxLength before the total is checked.
            if (end > maxLength)
                end = maxLength;

            // Over the limit, only the part that still fits is kept. With 18 characters present
            // and "abc" typed (start 0, end 3), 18 + 3 > 20 and 2 < 3, so "ab" is returned.
            if (destLength + end > maxLength) {
                if (source != null) {
                    if (containsSpace(source.toString())) {
                        String stripped = source.toString().replace(" ", "");
                        // With spaces, the space-free text is cut at the remaining room: 15
                        // characters present and "a b c d e" typed gives "abcde".
                        if (maxLength - destLength > start) {
                            source = stripped.subSequence(start, Math.min(maxLength - destLength, stripped.length()));
                            return source;
                        }
                    } else {
                        // The second condition means room must be smaller than the source length.
                        // Otherwise this branch falls through to "", so with 20 characters present
                        // any input is rejected.
                        if (maxLength - destLength > start && maxLength - destLength < source.length()) {

                            source = source.subSequence(start, maxLength - destLength);
                            return source;
                        }
                    }
                }
            } else {
                // Within the limit, input is accepted with its spaces removed: 5 characters
                // present and "a b" typed returns "ab".
                if (source != null) {
                    if (containsSpace(source.toString())) {
                        source = source.toString().replace(" ", "");

                    }
                    return source;
                }
            }
            // Returning "" drops the whole input, including when source is null.
            return "";
        }
    }


}
