/*
 * Lets the user search other users by text and pick one, either to send that user's contact card
 * through IMMessageManager or to return the chosen nickname to the caller. Each text change or
 * keyboard search action calls searchFriends, which runs UserRemoteApi.searchUsers on an io thread
 * and puts the list into the adapter on the main thread. The searchEnabled flag is shared by the
 * listeners and the request callbacks, and while one request runs it keeps text changes and the
 * search key from starting another. The caller's identity and the mode in type come from the
 * launch intent or from saved state.
 */
package com.velrivex.youyu.app.im.activity;

import android.content.Intent;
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
import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.app.im.IMMessageManager;
import com.velrivex.youyu.app.im.adapter.RecentContactAdapter;
import com.velrivex.youyu.app.im.bean.PersonAttentionBean;
import com.velrivex.youyu.app.im.service.UserRemoteApi;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.R;
import com.velrivex.youyu.lib.view.StatusBarHelper;

import java.util.List;

/**
 * Opened through ARouter under this path; the caller passes myUserId, myHeadUrl, myType,
 * myYunXinId and type as string extras.
 */
@Route(path = "/im/SearchFriendActivity")
public class SearchFriendActivity extends MainBaseActivity {

	private Toolbar toolbar;
	private EditText searchEditText;
	private ListView listView;
	private TextView noMessageTip;
	private ImageView deleteImage;
	private RecentContactAdapter adapter;
	/**
	 * False from the moment a request's subscribe runs until its result, error or completion
	 * callback sets it back; while false, typing and the search key start no request.
	 */
	private boolean searchEnabled = true;
	// # 传入参数 ------------
	private String myUserId, myHeadUrl, myType, myYunXinId;
	/**
	 * Chooses what a tapped row does: "0" sends the friend's card, "1" returns the nickname with
	 * result code 1, and any other value does nothing.
	 */
	private String type;

	// # 生命周期 ----------------------------------------------------------------------------------

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When recreated, the values come from the keys written by onSaveInstanceState rather than
		// from the intent extras.
		if (savedInstanceState != null) {
			myUserId = savedInstanceState.getString("myId");
			myHeadUrl = savedInstanceState.getString("myHeadUrl");
			myType = savedInstanceState.getString("myType");
			myYunXinId = savedInstanceState.getString("myYunXinId");
			// The key "myId" must stay in step with onSaveInstanceState. It differs from the
			// intent extra name. No request of the earlier instance reports to this one, so
			// searching starts enabled here.
			searchEnabled = true;
			type = savedInstanceState.getString("type");
		} else {
			myUserId = getIntent().getStringExtra("myUserId");
			myHeadUrl = getIntent().getStringExtra("myHeadUrl");
			myType = getIntent().getStringExtra("myType");
			myYunXinId = getIntent().getStringExtra("myYunXinId");
			type = getIntent().getStringExtra("type");
		}
		// The layout must be set before initViews looks the views up, and initListeners needs
		// those views, so these calls keep this order.
		setContentView(R.layout.my_search_view);
		StatusBarHelper.setStatusBar(this);
		initViews();
		initListeners();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("myId", myUserId);
		outState.putString("myHeadUrl", myHeadUrl);
		outState.putString("myType", myType);
		outState.putString("myYunXinId", myYunXinId);
		outState.putBoolean("flag", searchEnabled);
		outState.putString("type", type);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseViews();
	}

	/**
	 * Drops view and adapter references, detaching the adapter from the list before clearing it;
	 * later request callbacks test adapter and searchEditText for null.
	 */
	private void releaseViews(){
		toolbar = null;
		searchEditText = null;
		if (listView != null) {
			listView.setAdapter(null);
			listView = null;
		}
		noMessageTip = null;
		deleteImage = null;
		if (adapter != null){
			adapter.clear();
			adapter = null;
		}
	}

	// # 初始化 ------------------------------------------------------------------------------------

	private void initViews() {
		toolbar = (Toolbar) findViewById(com.velrivex.youyu.app.im.R.id.toolbarSearch);
		searchEditText = (EditText) findViewById(com.velrivex.youyu.app.im.R.id.editMessage);
		listView = (ListView) findViewById(com.velrivex.youyu.app.im.R.id.listView);
		noMessageTip = (TextView) findViewById(com.velrivex.youyu.app.im.R.id.noMessageTip);
		deleteImage = (ImageView) findViewById(com.velrivex.youyu.app.im.R.id.deleteImage);
		adapter = new RecentContactAdapter(this);
		listView.setAdapter(adapter);

		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Hides the keyboard while searchEditText still exists, then removes this activity from
		// ActivityStack before finishing with the slide-out animation; onKeyDown repeats these
		// steps for the back key.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DisplayUtil.hideKeyboard(searchEditText);
				ActivityStack.getInstance().removeActivity(SearchFriendActivity.this);
				finish();
				overridePendingTransition(com.velrivex.youyu.app.im.R.anim.animo_no,
						com.velrivex.youyu.app.im.R.anim.bottom_out);
			}
		});
	}

	private void initListeners() {

		// Opens the keyboard on the search field as soon as the screen is built.
		DisplayUtil.showKeyboard(searchEditText);
		searchEditText.setHint("搜索用户");
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				// Decides the clear icon from the text before the edit: typing a first character
				// sees length 0 and hides it, then onTextChanged shows it once a search starts;
				// deleting the last character sees length 1, then onTextChanged hides it.
				if (charSequence.length() > 0) {
					deleteImage.setVisibility(View.VISIBLE);
				} else {
					deleteImage.setVisibility(View.GONE);
				}
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				if (charSequence.length() > 0) {
					// Text entered while offline starts no request, and nothing retries it when
					// the network returns.
					if (NetworkUtils.isNetworkAvailable(SearchFriendActivity.this)) {
						if (searchEnabled) {
							searchFriends(charSequence.toString());
							deleteImage.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// Emptied text hides the no-results tip and empties the shown list in place.
					noMessageTip.setVisibility(View.GONE);
					deleteImage.setVisibility(View.GONE);
					if (adapter != null) {
						List<PersonAttentionBean> oldContacts = adapter.getContacts();
						if (oldContacts != null && oldContacts.size() > 0) {
							oldContacts.clear();
							adapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The row position indexes adapter.getContacts() directly.
				PersonAttentionBean friendInfo = adapter.getContacts().get(i);
				if ("0".equals(type)) {
					String friendId = friendInfo.getUserId();
					String yunXinId = friendInfo.getYunXinID();
					String appHeadUrl = ImageUrlSuffix.appendAvatarShowSuffix(friendInfo.getImgName(), "0");
					String friendType = friendInfo.getType() + "";
					String friendName = friendInfo.getNickname();
					// A friend without a usable yunXinId cannot be chatted with; null, empty and
					// the literal strings "null" and "NULL" are all rejected.
					if (yunXinId == null || yunXinId.length() <= 0 || "null".equals(yunXinId) || "NULL".equals(yunXinId)) {
						ToastUtil.showShort(SearchFriendActivity.this, "对方当前状态无法发起聊天");
						return;
					}
					// The self-check compares the friend with the userId stored in preferences,
					// not with myUserId from the intent.
					String myId = PreferenceUtils.getString3(SearchFriendActivity.this, "userId");
					if (myId.equals(friendId)) {
						ToastUtil.showShort(SearchFriendActivity.this, "无法同自己聊天");
						return;
					}
					// The card carries the friend's id, yunXinId, name, avatar URL and type
					// together with the four caller values received at launch; the activity closes
					// right after sending.
					IMMessageManager.getInstance().sendCardMessage(friendId, yunXinId, friendName, appHeadUrl, friendType, myUserId, myHeadUrl, myType, myYunXinId);
					ActivityStack.getInstance().removeActivity(SearchFriendActivity.this);
					finish();
				} else if ("1".equals(type)) {
					Intent intent = new Intent();
					intent.putExtra("userName", friendInfo.getNickname());
					// In this mode the caller gets result code 1 with the nickname under
					// "userName".
					setResult(1, intent);
					ActivityStack.getInstance().removeActivity(SearchFriendActivity.this);
					finish();
				}
			}
		});

		deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// setText("") already runs the watcher's empty-text branch, which hides the tip
				// and empties the list; the steps below do the same again.
				searchEditText.setText("");
				noMessageTip.setVisibility(View.GONE);
				if (adapter != null) {
					List<PersonAttentionBean> oldContacts = adapter.getContacts();
					if (oldContacts != null && oldContacts.size() > 0) {
						oldContacts.clear();
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// The search key is reported as handled even when the text is empty, the device is
				// offline or a request is running, so the editor applies no handling of its own to
				// it.
				boolean isActionSearch = false;
				if (i == EditorInfo.IME_ACTION_SEARCH) {
					String query = searchEditText.getText().toString();
					if (query.length() > 0){
						if (NetworkUtils.isNetworkAvailable(SearchFriendActivity.this)){
							if (searchEnabled) {
								searchFriends(query);
							}
						}
					}
					isActionSearch = true;
				}
				return isActionSearch;
			}
		});
	}

	// # 核心功能 ----------------------------------------------------------------------------------

	private void searchFriends(final String query){
		// Builds a one-item Flowable: subscribe makes the blocking network call on the io
		// scheduler and emits the list once, and the consumers run on the main thread, where views
		// may be touched.
		Flowable.create(new FlowableOnSubscribe<List<PersonAttentionBean>>() {
			@Override
			public void subscribe(FlowableEmitter<List<PersonAttentionBean>> emitter) throws Exception {
				// Cleared on the io thread when the request begins; each of the three callbacks
				// below sets it true again.
				searchEnabled = false;
				List<PersonAttentionBean> searchResults = UserRemoteApi.searchUsers(myUserId, query);
				emitter.onNext(searchResults);
				emitter.onComplete();
			}
		}, BackpressureStrategy.BUFFER)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<List<PersonAttentionBean>>() {
					@Override
					public void accept(List<PersonAttentionBean> personAttentionBeen) throws Exception {
						handleResults(personAttentionBeen);
					}

					private void handleResults(List<PersonAttentionBean> searchResults) throws Exception {
						// A non-empty list replaces the adapter's contacts; a null or empty one
						// shows the no-results tip and clears whatever the previous search left.
						if (searchResults != null && searchResults.size() > 0){
							if (adapter != null){
								noMessageTip.setVisibility(View.GONE);
								adapter.setContacts(searchResults);
								adapter.notifyDataSetChanged();
							} else {
								noMessageTip.setVisibility(View.GONE);
							}
						} else {
							noMessageTip.setVisibility(View.VISIBLE);
							if (adapter != null){
								List<PersonAttentionBean> oldContacts = adapter.getContacts();
								if (oldContacts != null && oldContacts.size() > 0){
									oldContacts.clear();
									adapter.notifyDataSetChanged();
								}
							}
						}
						searchEnabled = true;
						// Text typed while this request ran started no search: search for it now.
						if (searchEditText != null && searchEditText.length() > 0 && !query.equals(searchEditText.getText().toString())) {
							searchFriends(searchEditText.getText().toString());
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						handleError(throwable);
					}

					private void handleError(Throwable throwable) throws Exception {
						// A failed request only logs the throwable and re-enables searching; the
						// list and the tip keep what they showed.
						throwable.printStackTrace();
						searchEnabled = true;
					}
				}, new Action() {
					@Override
					public void run() throws Exception {
						// onComplete follows onNext, so this sets the flag once more after
						// handleResults has run.
						searchEnabled = true;
					}
				});
	}

	// # 重写父类 ----------------------------------------------------------------------------------

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen the same way as the toolbar arrow; false is returned for every
		// key, this one included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DisplayUtil.hideKeyboard(searchEditText);
			ActivityStack.getInstance().removeActivity(SearchFriendActivity.this);
			finish();
			overridePendingTransition(com.velrivex.youyu.app.im.R.anim.animo_no,
					com.velrivex.youyu.app.im.R.anim.bottom_out);
		}
		return false;
	}
}
