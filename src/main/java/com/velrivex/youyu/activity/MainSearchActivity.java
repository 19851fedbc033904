/*
 * Runs a search screen where one text field drives four result pages in a tabbed pager. The layout
 * views are bound first, and then the pager adapter creates or restores the four page fragments
 * and records whichever page is primary in currentFragment. Each text change stores a trimmed
 * keyword in shared state and sends it to the current page, while the keyboard's search action
 * sends the raw text with a dialog flag. Switching tabs pushes the stored keyword to the newly
 * selected page, so a page catches up with text typed while it was hidden.
 */
package com.velrivex.youyu.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.R;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.fragment.SearchSuperFragment;
import com.velrivex.youyu.fragment.SearchTopicFragment;
import com.velrivex.youyu.fragment.SearchTrackFragment;
import com.velrivex.youyu.fragment.SearchUserFragment;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;

@Route(path = "/main/MainSearchActivity")
public class MainSearchActivity extends MainBaseActivity {
	private Toolbar toolbar;
	private EditText searchEdit;
	private ImageView deleteButton;

	private TabLayout tabLayout;
	private ViewPager viewPager;
	private SearchTopicFragment topicFragment;
	private SearchSuperFragment superFragment;
	private SearchTrackFragment trackFragment;
	private SearchUserFragment userFragment;
	/**
	 * Set by the adapter's setPrimaryItem and read by search; while it is null, search sends the
	 * keyword nowhere.
	 */
	private Fragment currentFragment;
	/**
	 * Titles in pager order; its length fixes the page count, and index i titles the page that
	 * getItem(i) returns.
	 */
	private String[] tabTitles = new String[]{"话题", "内容", "好去处", "用户"};
	/**
	 * Last trimmed text from the watcher; tab selection hands it to the selected page.
	 */
	private String keyword = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_main_search_view);
		StatusBarHelper.setStatusBar(this);
		initToolbar();
		// setupTabs uses the views found here, so initViews must run before it.
		initViews();
		setupTabs();
		searchEdit.setFocusable(true);
		DisplayUtil.showKeyboard(searchEdit);
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbarSearch);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			toolbar.setNavigationIcon(R.mipmap.ic_757575_back_24dp);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same exit steps as the back key: drop from ActivityStack, finish, then play
					// the slide-down exit animation.
					ActivityStack.getInstance().removeActivity(MainSearchActivity.this);
					finish();
					overridePendingTransition(R.anim.animo_no, R.anim.bottom_out);
				}
			});
		}
	}

	private void initViews() {
		searchEdit = (EditText) findViewById(R.id.editMessage);
		deleteButton = (ImageView) findViewById(R.id.deleteImage);
		tabLayout = (TabLayout) findViewById(R.id.tlType);
		viewPager = (ViewPager) findViewById(R.id.vpSearch);
	}

	private void setupTabs() {
		tabLayout.addTab(tabLayout.newTab().setText(tabTitles[0]), true);
		tabLayout.addTab(tabLayout.newTab().setText(tabTitles[1]));
		tabLayout.addTab(tabLayout.newTab().setText(tabTitles[2]));
		tabLayout.addTab(tabLayout.newTab().setText(tabTitles[3]));
		topicFragment = new SearchTopicFragment();
		superFragment = new SearchSuperFragment();
		trackFragment = new SearchTrackFragment();
		userFragment = new SearchUserFragment();

		// The first page starts with an empty keyword and no dialog.
		topicFragment.setKeyword("", false);
		// A limit of 3 keeps up to three pages beside the current one alive, so with four pages
		// none is destroyed while the user switches tabs.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Position 3, and any higher index, falls through to userFragment.
				return 0 == position ? topicFragment
						: 1 == position ? superFragment
						: 2 == position ? trackFragment
						: userFragment;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// After recreation the pager hands back restored pages; keep the fields on them.
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				// The casts rely on each fragment class sitting at a fixed position, the same
				// mapping getItem uses.
				if (0 == position) topicFragment = (SearchTopicFragment) fragment;
				else if (1 == position) superFragment = (SearchSuperFragment) fragment;
				else if (2 == position) trackFragment = (SearchTrackFragment) fragment;
				else userFragment = (SearchUserFragment) fragment;
				return fragment;
			}

			@Override
			public int getCount() {
				return tabTitles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return tabTitles[position];
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				// A null page never replaces the recorded current page.
				if (object != null) {
					currentFragment = (Fragment) object;
					super.setPrimaryItem(container, position, object);
				}
			}
		});
		// Once linked, the tabs take their titles from getPageTitle, and tab selection moves the
		// pager.
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.addOnTabSelectedListener(tabSelectedListener);

		searchEdit.addTextChangedListener(new TextWatcher() {
			// This sees the old text; onTextChanged then sets visibility again from the trimmed
			// new text, so its result is the one that stays.
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (s.length() > 0)
					deleteButton.setVisibility(View.VISIBLE);
				else
					deleteButton.setVisibility(View.GONE);
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimming means typing "  " into an empty field gives keyword "", which hides the
				// delete button and sends an empty search.
				keyword = s.toString().trim();
				if (keyword.length() > 0)
					deleteButton.setVisibility(View.VISIBLE);
				else
					deleteButton.setVisibility(View.GONE);
				// Runs on every keystroke and never shows a dialog.
				if (NetworkUtils.isNetworkAvailable(MainSearchActivity.this))
					search(keyword, false);
			}

			public void afterTextChanged(Editable s) {
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing fires the watcher, which hides this button and sends "" to the current
				// page.
				searchEdit.setText("");
			}
		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Unlike the watcher, this text is not trimmed and showDialog is true;
					// returning true marks the search action as handled, and other actions return
					// false.
					String searchString = searchEdit.getText().toString();
					if (NetworkUtils.isNetworkAvailable(MainSearchActivity.this))
						search(searchString, true);
					flag = true;
				}
				return flag;
			}
		});

	}

	private void search(String keyword, boolean showDialog) {
		if (NetworkUtils.isNetworkAvailable(MainSearchActivity.this)) {
			// The four fragment classes are dispatched by runtime type, each through its own
			// setKeyword.
			if (null != currentFragment) {
				if (currentFragment instanceof SearchTopicFragment) {
					((SearchTopicFragment) currentFragment).setKeyword(keyword, showDialog);
				} else if (currentFragment instanceof SearchSuperFragment) {
					((SearchSuperFragment) currentFragment).setKeyword(keyword, showDialog);
				} else if (currentFragment instanceof SearchUserFragment) {
					((SearchUserFragment) currentFragment).setKeyword(keyword, showDialog);
				} else if (currentFragment instanceof SearchTrackFragment) {
					((SearchTrackFragment) currentFragment).setKeyword(keyword, showDialog);
				}
			}
		} else {
			ToastUtil.showNoNetwork(this);
		}
	}

	private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			// Positions follow the getItem order, so tab 0 is the topic page and tab 3 the user
			// page.
			if (tab.getPosition() == 0) {
				topicFragment.setKeyword(keyword, false);
			} else if (1 == tab.getPosition()) {
				superFragment.setKeyword(keyword, false);
			} else if (2 == tab.getPosition()) {
				trackFragment.setKeyword(keyword, false);
			} else if (3 == tab.getPosition()) {
				userFragment.setKeyword(keyword, false);
			}
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {

		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key hides the keyboard before finishing with the same exit steps as the
			// toolbar arrow; false is returned for every key, back included.
			DisplayUtil.hideKeyboard(searchEdit);
			ActivityStack.getInstance().removeActivity(this);
			finish();
			overridePendingTransition(R.anim.animo_no, R.anim.bottom_out);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseViews();
	}

	private void releaseViews() {
		// Drops view references after destruction; the tab listener is detached before tabLayout
		// is cleared, since the removal needs the layout.
		toolbar = null;
		searchEdit = null;
		deleteButton = null;
		if (tabLayout != null) {
			if (tabSelectedListener != null)
				tabLayout.removeOnTabSelectedListener(tabSelectedListener);
			tabLayout = null;
		}
		viewPager = null;
		System.gc();
	}

}
