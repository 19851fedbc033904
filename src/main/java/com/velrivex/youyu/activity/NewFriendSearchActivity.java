/*
 * Searches for users as the text in the search box changes, and opens the home page of a tapped
 * result. Both the text watcher and the keyboard search key call searchUsers, which runs
 * SearchManager.searchGlobal on an io thread and handles the result on the main thread. The
 * searchEnabled gate closes while a query runs and reopens on result, error or completion; on
 * completion the current text is searched again if it differs from the searched keyword. Leaving
 * by the toolbar arrow or the back key hides the keyboard, removes the activity from ActivityStack
 * and finishes with the bottom_out animation.
 */
package com.velrivex.youyu.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.SearchResultAdapter;
import com.velrivex.youyu.api.SearchManager;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.bean.SearchUserBean;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.StatusBarHelper;

import java.util.List;

@Route(path = "/main/NewFriendSearchActivity")
public class NewFriendSearchActivity extends MainBaseActivity {
    private Toolbar toolbar;
    private EditText searchEdit;
    private ListView resultList;
    private TextView emptyTip;
    private ImageView clearImage;
    private SearchResultAdapter resultAdapter;

    // false while a search request is running
    private boolean searchEnabled = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A request started by a previous instance never reopens this instance's gate, so the
        // gate saved under "flag" is not restored and starts open.
        if (savedInstanceState != null)
            this.searchEnabled = true;

        this.setContentView(R.layout.my_search_view);
        StatusBarHelper.setStatusBar(this);
        this.initToolbar();
        this.initViews();
        this.initListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("flag", this.searchEnabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this runs, every view field is null. The search callbacks check those fields for
        // null, so a result arriving after destroy leaves the views alone.
        this.releaseViews();
    }

    private void releaseViews() {
        this.toolbar = null;
        this.searchEdit = null;

        if (this.resultList != null) {
            this.resultList.setAdapter(null);
            this.resultList = null;
        }

        this.emptyTip = null;
        this.clearImage = null;

        if (this.resultAdapter != null) {
            this.resultAdapter.clear();
            this.resultAdapter = null;
        }

        System.gc();
    }

    private void initToolbar() {
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbarSearch);
        this.setSupportActionBar(this.toolbar);

        if (this.getSupportActionBar() != null)
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Same steps as the back key in onKeyDown. The keyboard is hidden through searchEdit
        // before finish, and overridePendingTransition comes right after finish so it replaces the
        // default exit animation.
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().removeActivity(NewFriendSearchActivity.this);
                DisplayUtil.hideKeyboard(NewFriendSearchActivity.this.searchEdit);
                NewFriendSearchActivity.this.finish();
                NewFriendSearchActivity.this.overridePendingTransition(R.anim.animo_no, R.anim.bottom_out);
            }
        });

    }

    private void initViews() {
        this.searchEdit = (EditText)this.findViewById(R.id.editMessage);
        this.resultList = (ListView)this.findViewById(R.id.listView);
        this.emptyTip = (TextView)this.findViewById(R.id.noMessageTip);
        this.clearImage = (ImageView)this.findViewById(R.id.deleteImage);

        this.resultAdapter = new SearchResultAdapter(this);
        this.resultList.setAdapter(this.resultAdapter);
    }

    private void initListeners() {
        this.searchEdit.setHint("搜索新朋友");

        this.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Here s is the text before the edit, so this sets the icon from the old text;
                // onTextChanged then corrects it from the new text. Deleting the last character,
                // for example, makes the icon visible here (length 1) and gone there (length 0).
                if (s.length() > 0)
                    NewFriendSearchActivity.this.clearImage.setVisibility(View.VISIBLE);
                else
                    NewFriendSearchActivity.this.clearImage.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0)
                    NewFriendSearchActivity.this.clearImage.setVisibility(View.VISIBLE);
                else
                    NewFriendSearchActivity.this.clearImage.setVisibility(View.GONE);

                // A search starts on each edit only when the text is non-empty, no request is
                // running and the network is up. Edits typed while a request is running start no
                // search of their own; the latest text is searched once that request completes.
                // In every other case the list is hidden and the hint restored.
                if (s.length() > 0 && NewFriendSearchActivity.this.searchEnabled && NetworkUtils.isNetworkAvailable(NewFriendSearchActivity.this)) {
                    // This path does not trim, so text of only spaces still starts a search. The
                    // search-key path trims first and skips such text.
                    NewFriendSearchActivity.this.resultList.setVisibility(View.VISIBLE);
                    NewFriendSearchActivity.this.searchUsers(s.toString());
                } else {
                    // This branch also runs while a request is running, so the list is hidden
                    // mid-search. Typing "a" searches "a", and typing "ab" before that returns
                    // hides the list. The result for "a" shows the list again; on completion "ab"
                    // differs from "a", so "ab" is searched.
                    NewFriendSearchActivity.this.searchEdit.setHint("搜索新朋友");
                    NewFriendSearchActivity.this.resultList.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true for the search action consumes it, so the keyboard's default
                // handling does not run; other actions return false and are left to that handling.
                // Unlike the watcher, an empty trimmed keyword or a running request leaves the
                // list untouched here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchEdit.getText().toString().trim();
                    if (keyword.length() > 0 && searchEnabled && NetworkUtils.isNetworkAvailable(NewFriendSearchActivity.this)) {
                        resultList.setVisibility(View.VISIBLE);
                        NewFriendSearchActivity.this.searchUsers(keyword);
                    }

                    return true;
                }

                return false;
            }
        });

        this.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (NewFriendSearchActivity.this.resultAdapter != null) {
                    // Position i indexes the adapter's items directly, and the cast requires every
                    // item to be a SearchUserBean.
                    List<Object> items = NewFriendSearchActivity.this.resultAdapter.getItems();
                    if (items != null && items.size() > 0) {
                        SearchUserBean bean = (SearchUserBean)items.get(i);
                        String userId = bean.getUserId();
                        // A result without a user id opens nothing; otherwise the id goes to
                        // UserHomeActivity as "otherId".
                        if (userId != null && userId.length() > 0) {
                            ARouter.getInstance().build("/main/UserHomeActivity").withString("otherId", userId).navigation();
                        }
                    }
                }
            }
        });

        this.clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which hides the clear icon and the list.
                // The empty tip is hidden here because the watcher never touches it.
                NewFriendSearchActivity.this.searchEdit.setText("");
                NewFriendSearchActivity.this.searchEdit.setHint("搜索新朋友");
                NewFriendSearchActivity.this.emptyTip.setVisibility(View.GONE);
                NewFriendSearchActivity.this.resultList.setVisibility(View.INVISIBLE);
            }
        });

    }

    private void searchUsers(final String keyword) {
        // The gate closes when subscribe runs on the io thread, not when searchUsers is called. It
        // is reopened in each of the three endings: result, error and completion.
        Flowable.create(new FlowableOnSubscribe<List<Object>>() {
            @Override
            public void subscribe(FlowableEmitter<List<Object>> emitter) throws Exception {
                NewFriendSearchActivity.this.searchEnabled = false;
                String userId = PreferenceUtils.getString3(NewFriendSearchActivity.this, "userId");
                List<Object> users = SearchManager.searchGlobal(userId, keyword, "3");
                // If searchGlobal throws, the error consumer runs instead of the other two. If it
                // returns null, RxJava 2 reports onNext(null) as a NullPointerException, which
                // also goes to the error consumer.
                emitter.onNext(users);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Object>>() {
            @Override
            public void accept(List<Object> searchUserBeen) throws Exception {
                NewFriendSearchActivity.this.searchEnabled = true;
                // Results are shown only when the list is non-empty and the views still exist.
                // With an empty or missing list, the old items are cleared and the empty tip is
                // shown instead.
                if (searchUserBeen != null && searchUserBeen.size() > 0 && NewFriendSearchActivity.this.emptyTip != null && NewFriendSearchActivity.this.resultList != null) {
                    if (NewFriendSearchActivity.this.resultAdapter != null) {
                        NewFriendSearchActivity.this.emptyTip.setVisibility(View.GONE);
                        NewFriendSearchActivity.this.resultList.setVisibility(View.VISIBLE);
                        NewFriendSearchActivity.this.resultAdapter.setItems(searchUserBeen);
                        NewFriendSearchActivity.this.resultAdapter.notifyDataSetChanged();
                    } else {
                        NewFriendSearchActivity.this.emptyTip.setVisibility(View.VISIBLE);
                        NewFriendSearchActivity.this.resultList.setVisibility(View.GONE);
                    }
                } else {
                    if (NewFriendSearchActivity.this.resultAdapter != null) {
                        List<Object> userItems = NewFriendSearchActivity.this.resultAdapter.getItems();
                        if (userItems != null && userItems.size() > 0) {
                            userItems.clear();
                            NewFriendSearchActivity.this.resultAdapter.notifyDataSetChanged();
                        }
                    }

                    if (NewFriendSearchActivity.this.emptyTip != null && NewFriendSearchActivity.this.resultList != null) {
                        NewFriendSearchActivity.this.emptyTip.setVisibility(View.VISIBLE);
                        NewFriendSearchActivity.this.resultList.setVisibility(View.GONE);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // An error reopens the gate but starts no follow-up search. Text typed during a
                // failed request is searched only at the next edit or search-key press.
                throwable.printStackTrace();
                NewFriendSearchActivity.this.searchEnabled = true;
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                // Runs on the main thread after the result consumer. The keyword may be the
                // trimmed text from the search key: pressing search on "ab " sends "ab", and
                // completion then sees "ab " differ from "ab" and searches "ab " once more.
                NewFriendSearchActivity.this.searchEnabled = true;
                if (NewFriendSearchActivity.this.searchEdit != null && NewFriendSearchActivity.this.resultList != null) {
                    String text = NewFriendSearchActivity.this.searchEdit.getText().toString();
                    if (text.length() > 0 && !text.equals(keyword) && NetworkUtils.isNetworkAvailable(NewFriendSearchActivity.this)) {
                        NewFriendSearchActivity.this.resultList.setVisibility(View.VISIBLE);
                        NewFriendSearchActivity.this.searchUsers(text);
                    }
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back repeats the toolbar arrow's steps; the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DisplayUtil.hideKeyboard(this.searchEdit);
            ActivityStack.getInstance().removeActivity(this);
            this.finish();
            this.overridePendingTransition(R.anim.animo_no, R.anim.bottom_out);
        }

        return false;
    }
}
