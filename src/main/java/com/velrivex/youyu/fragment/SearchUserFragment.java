/*
 * Lists user search results and opens the tapped user's home page. setKeyword filters out null,
 * unchanged and empty keywords and calls loadUsers. loadUsers reads login state from preferences
 * on an IO thread, calls SearchManager.searchGlobal with "3", and on the main thread refills the
 * adapter or shows the no-data text. Subscriptions go into disposables, which onDestroy clears
 * before releaseViews nulls the views, adapter and context. A keyword set before onCreateView is
 * only stored, and onActivityCreated does not load it, so the host has to call setKeyword again
 * with reload true.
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
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.api.SearchManager;
import com.velrivex.youyu.adapter.SearchResultAdapter;
import com.velrivex.youyu.bean.SearchUserBean;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 综合搜索-用户
 */
public class SearchUserFragment extends Fragment {
    private ListView listView;
    private SearchResultAdapter adapter;
    private Context context;
    private String keyword;
    /**
     * Holds the latest search result, assigned on the IO thread; the empty list from
     * onActivityCreated is replaced by the first search.
     */
    private List<Object> users;

    private TextView noDataView;
    private ProgressBar progressBar;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Inflated with a null root; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_search_user, null);
        listView = (ListView) view.findViewById(R.id.lvUser);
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
        users = new ArrayList<>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(adapter != null) {
                    List<Object> list = adapter.getItems();
                    if (list != null && list.size() > 0) {
                        // Every row is cast to SearchUserBean, so results must hold only that
                        // type; a null row is ignored.
                        SearchUserBean searchSuperBean = (SearchUserBean) list.get(position);
                        if (searchSuperBean != null) {
                            String userId = searchSuperBean.getUserId();
                            // Navigates only when AppUtil.allNotEmpty accepts the id, passing it
                            // as otherId.
                            if (AppUtil.allNotEmpty(
                                    new String[]{userId})) {
                                ARouter.getInstance().build("/main/UserHomeActivity")
                                        .withString("otherId", userId)
                                        .navigation();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing first keeps late results from reaching callbacks that use the nulled views.
        disposables.clear();
        releaseViews();
    }

    private void loadUsers(final String keyword) {
        if (keyword == null || keyword.length() == 0) {
            return;
        }
        // Before onCreateView or after releaseViews there is no spinner, so nothing is loaded.
        if(progressBar == null){
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        disposables.add(Flowable.create(new FlowableOnSubscribe<List<Object>>() {
            @Override
            public void subscribe(FlowableEmitter<List<Object>> emitter) throws Exception {
                String userId = PreferenceUtils.getString3(context,"userId");
                boolean isLogin = PreferenceUtils.getBoolean2(context,"checkIsLogin");
                if(!isLogin){
                    userId = "";
                }
                // Passes "3" as the third argument, where SearchTopicFragment passes "5"; the
                // result is also stored in users.
                users = SearchManager.searchGlobal(userId, keyword, "3");
                emitter.onNext(users);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> results) throws Exception {
                        // A non-empty list clears the old rows, shows the list and sets the new
                        // items; an empty list shows the no-data text over the old rows.
                        if(results != null && results.size() > 0){
                            if(adapter != null && adapter.getItems() != null){
                                adapter.getItems().clear();
                            }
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
                        // An error only hides the spinner, so the previous list or the no-data
                        // state remains.
                        throwable.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Completion comes after the result callback, so the spinner goes away
                        // once the list has been updated.
                        progressBar.setVisibility(View.GONE);
                    }
                }));
    }

    private void showContent(boolean show){
        if (listView == null || noDataView == null){
            return;
        }

        if(show){
            listView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
        else {
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void releaseViews(){
        // Detaches the adapter so that the released ListView keeps no reference to it.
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
        // For example, setKeyword("amy", false) twice searches once, while setKeyword("amy", true)
        // searches again; "" is stored but not searched, leaving the last results visible.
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
        if(this.keyword.length() == 0){
            return;
        }
        loadUsers(this.keyword);
    }
}
