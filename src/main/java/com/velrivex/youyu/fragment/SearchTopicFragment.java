/*
 * Lists topic and tag search results, or default suggestions when the keyword is empty, and opens
 * a tag page or a topic page on tap. setKeyword stores the keyword and, once onActivityCreated has
 * created the adapter, sends a non-empty keyword to loadTopics and an empty one to
 * loadDefaultTopics. loadTopics calls SearchManager.searchGlobal and loadDefaultTopics calls
 * SearchManager.fetchDefaultSearch, each on an IO thread, and both deliver on the main thread to
 * the adapter or to the no-data text. A keyword given before the adapter exists is replayed by
 * onActivityCreated. Subscriptions are not kept, so callbacks that arrive after releaseViews
 * return early when the adapter or the spinner is null.
 */
package com.velrivex.youyu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.api.SearchManager;
import com.velrivex.youyu.adapter.SearchResultAdapter;
import com.velrivex.youyu.bean.SearchTagBean;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 综合搜索-话题
 */
public class SearchTopicFragment extends Fragment {
    private ListView listView;
    private SearchResultAdapter adapter;
    private Context context;
    private String keyword;
    /**
     * Shared result list: loadTopics replaces it with each search result, while loadDefaultTopics
     * appends the defaults to whatever it holds and hands that same list to the adapter.
     */
    private List<Object> topics;

    private TextView noDataView;
    private ProgressBar progressBar;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Inflated with a null root; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_search_topic, null);
        listView = (ListView) view.findViewById(R.id.lvTopic);
        noDataView = (TextView) view.findViewById(R.id.tvNoData);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getContext();
        adapter = new SearchResultAdapter(context);
        listView.setAdapter(adapter);
        topics = new ArrayList<>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(adapter != null) {
                    List<Object> list = adapter.getItems();
                    if (list != null && list.size() > 0) {
                        // Every row is cast to SearchTagBean, so any list given to the adapter
                        // must hold only that type, or a tap throws ClassCastException.
                        SearchTagBean searchTagBean = (SearchTagBean) list.get(position);
                        String contentValue = searchTagBean.getContent();
                        int score = searchTagBean.getScore();
                        if ( AppUtil.allNotEmpty(
                                new String[]{contentValue})) {
                            // A score of exactly 1 opens the tag page with the text passed as
                            // content; any other score opens the topic page with the text passed
                            // as freshContent.
                            if(1==score) {
                                ARouter.getInstance().build("/main/TagActivity")
                                        .withString("content", contentValue)
                                        .navigation();
                            }else{
                                ARouter.getInstance().build("/main/TopicActivity")
                                        .withString("freshContent", contentValue)
                                        .navigation();
                            }
                        }
                    }
                }
            }
        });
        // Replays a keyword that arrived before the adapter existed. Reload true is needed because
        // the stored keyword equals this.keyword and would otherwise be skipped; an empty stored
        // keyword loads the default topics here.
        if (keyword != null) {
            setKeyword(keyword, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only views and references are released; running searches finish on their own, and their
        // callbacks return early on the nulled fields.
        releaseViews();
    }

    private void loadTopics(final String keyword) {
        if (keyword == null || keyword.length() == 0) {
            return;
        }
        // Old rows are cleared before the request, so stale results disappear while the spinner
        // shows.
        if(adapter != null && adapter.getItems() != null){
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }
        // Reached only with a non-null adapter, which is created after onCreateView has set
        // progressBar and is nulled together with it.
        progressBar.setVisibility(View.VISIBLE);
        Flowable.create(new FlowableOnSubscribe<List<Object>>() {
            @Override
            public void subscribe(FlowableEmitter<List<Object>> emitter) throws Exception {
                String userId = PreferenceUtils.getString3(context,"userId");
                boolean isLogin = PreferenceUtils.getBoolean2(context,"checkIsLogin");
                if(!isLogin){
                    userId = "";
                }
                // Passes "5" as the third argument, where SearchUserFragment passes "3"; the
                // result is also stored in topics from this IO thread.
                topics = SearchManager.searchGlobal(userId, keyword, "5");
                emitter.onNext(topics);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(final List<Object> results) throws Exception {
                        // A null adapter means onDestroy has already run, so the result is
                        // dropped.
                        if(adapter == null){
                            return;
                        }
                        // A non-empty list is shown; an empty one hides the already cleared list
                        // behind the no-data text.
                        if(results != null && results.size() > 0){
                            showContent(true);
                            adapter.setItems(results);
                            adapter.notifyDataSetChanged();
                        }
                        else{
                            showContent(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // The null check is needed because the spinner may be released before a
                        // late error or completion arrives.
                        if(progressBar != null){
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        if(progressBar != null){
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Loads suggestions without showing the spinner, and any error is dropped without a trace.
     */
    private void loadDefaultTopics(){
        if(adapter != null && adapter.getItems() != null){
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }
        Flowable.create(new FlowableOnSubscribe<List<SearchTagBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<SearchTagBean>> emitter) throws Exception {
                List<SearchTagBean> results = SearchManager.fetchDefaultSearch();
                // A null result skips onNext and only completes, so the list stays cleared and the
                // no-data text is not shown.
                if(results != null){
                    emitter.onNext(results);
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SearchTagBean>>() {
                    @Override
                    public void accept(List<SearchTagBean> results) throws Exception {
                        if(adapter == null){
                            return;
                        }
                        if(results != null && results.size() > 0){
                            showContent(true);
                            // Appends to topics rather than replacing it, then passes that same
                            // list object to the adapter.
                            topics.addAll(results);
                            adapter.setItems(topics);
                            adapter.notifyDataSetChanged();
                        }
                        else{
                            showContent(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Supplying an error consumer, even an empty one, counts as handling the
                    // error, so RxJava does not send it to its global error handler.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                });
    }

    private void showContent(boolean show){
        if(listView == null || noDataView == null){
            return;
        }
        if(show){
            listView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
        else{
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void releaseViews(){
        if (listView != null){
            listView.setAdapter(null);
            listView = null;
        }
        noDataView = null;
        context = null;
        adapter = null;
        progressBar = null;
    }

    public void setKeyword(String keyword, boolean reload){
        if(keyword == null){
            return;
        }
        if(reload){
            this.keyword = keyword;
        }
        else{
            if(keyword.equals(this.keyword)){
                return;
            }
            else{
                this.keyword = keyword;
            }
        }
        // Before onActivityCreated the keyword is only kept; onActivityCreated loads it.
        if(adapter == null){
            return;
        }
        // For example, setKeyword("", false) after "cat" stores "" and loads the defaults, and a
        // later setKeyword("cat", false) searches "cat" again.
        if(this.keyword.length() == 0){
            loadDefaultTopics();
        }
        else{
            loadTopics(this.keyword);
        }
    }
}
