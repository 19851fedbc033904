/*
 * Runs a one-to-one chat screen. It reads both users' ids, avatars and an optional starting
 * message from the launch bundle, shows the conversation in a list through ChatMessageAdapter, and
 * sends text, emoji images, camera photos and gallery pictures through IMMessageManager. Incoming,
 * sent, failed and history messages arrive through listeners registered on IMCallbackHub, which
 * append to, patch or prepend the adapter's message list and then move the list selection.
 * onCreate must keep its order of setup, because later steps read the views, the adapter and the
 * fields that earlier steps fill.
 */
package com.velrivex.youyu.app.im.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
import com.velrivex.youyu.app.im.IMCallbackHub;
import com.velrivex.youyu.app.im.IMMessageManager;
import com.velrivex.youyu.app.im.MessageCallback;
import com.velrivex.youyu.app.im.MessagesListener;
import com.velrivex.youyu.app.im.R;
import com.velrivex.youyu.app.im.emoji.RichTextHelper;
import com.velrivex.youyu.app.im.adapter.ChatMessageAdapter;
import com.velrivex.youyu.app.im.aduioplay.AudioPlayHelper;
import com.velrivex.youyu.app.im.bean.MDMessageReceipt;
import com.velrivex.youyu.app.im.service.UserRemoteApi;
import com.velrivex.youyu.app.im.view.express.ExpressView;
import com.velrivex.youyu.app.im.view.input.InputView;
import com.velrivex.youyu.app.im.view.input.MoreAddView;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.FileUtils;
import com.velrivex.youyu.lib.util.LogUtils;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.util.permission.PermissionHelper;
import com.velrivex.youyu.lib.util.permission.PermissionUtils;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Registered with ARouter under this path so it can be opened by path; the caller passes its data
 * as a Bundle extra named data, which onCreate reads.
 */
@Route(path = "/im/P2PChatActivity")
public class P2PChatActivity extends MainBaseActivity {

	/**
	 * Request codes shared by the permission requests and startActivityForResult;
	 * onRequestPermissionsResult and onActivityResult branch on them, so each value must stay
	 * distinct.
	 */
	public static final int Request_Prem_Camera = 101;
	public static final int Request_Prem_Gallery = 102;
	public static final int Request_Prem_Audio = 103;
	public static final int Request_Require_Camera = 104;

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Ids, avatars and types of both users, filled once by initData from the launch bundle;
	 * otherYunXinId is the session id used to filter incoming messages and to address the text,
	 * image, voice and picture sends.
	 */
	private String otherYunXinId;
	private String otherId;
	private String otherUserHead;
	private String otherType;
	private String myHeadUrl;
	private String myType;

	private ChatMessageAdapter chatAdapter;
	private ListView messageListView;
	private EditText messageEditText;
	private InputView inputView;
	private RelativeLayout userHomeLayout;
	private MoreAddView moreAddView;
	private ExpressView expressView;
	private Toolbar toolbar;
	private ChatActionReceiver actionReceiver;
	/**
	 * The launch bundle, kept so onSaveInstanceState can hand it back when the activity is
	 * recreated.
	 */
	private Bundle intentBundle;
	/**
	 * Starting message taken from the bundle when isMessageNull is 1; when it is set, onCreate
	 * loads the history older than it.
	 */
	private IMMessage pendingMessage = null;

	/**
	 * False while loadHistory has a request running, so a second pull-to-refresh starts no
	 * overlapping load.
	 */
	private boolean canLoadMore = true;
	/**
	 * Target file of the last camera capture, read back in onActivityResult because the camera
	 * writes the photo to this file.
	 */
	private String photoPath;

	private String myYunXinId;

	/**
	 * Takes the bundle from saved state on recreation, else from the launch intent, then builds
	 * the screen in a fixed order: views before the listeners that use them, the adapter (created
	 * in initListeners) and the toolbar before initData writes to them, and bindAdapter after
	 * initData has filled the avatar fields.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			intentBundle = savedInstanceState.getBundle("bundle");
			canLoadMore = true;// no request of the previous instance runs in this one
		} else {
			intentBundle = getIntent().getBundleExtra("data");
		}
		setContentView(R.layout.activity_p2p_chat);
		StatusBarHelper.setStatusBar(this);
		actionReceiver = new ChatActionReceiver();
		registerActionReceiver();
		initViews();
		initListeners();
		initToolbar();
		initData();
		bindAdapter();
		registerMessageListeners();

		// A starting message gives loadHistory an anchor, so the screen opens with the messages
		// before it, and the session's unread count is cleared.
		if (pendingMessage != null) {
			loadHistory(pendingMessage);
			clearUnreadCount();
		}
	}

	/**
	 * Saves the launch bundle so a recreated activity can rebuild the same chat without its
	 * intent.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("bundle", intentBundle);
		outState.putBoolean("newFlag", canLoadMore);
	}

	/**
	 * While this screen is in front, the isP2PChat preference is true and a cancelAll broadcast is
	 * sent; onPause sets the flag back to false.
	 */
	@Override
	public void onResume() {
		super.onResume();
		sendBroadcast(new Intent("cancelAll"));
		PreferenceUtils.putBoolean2(this, "isP2PChat", true);
	}

	@Override
	public void onPause() {
		super.onPause();
		PreferenceUtils.putBoolean2(this, "isP2PChat", false);
	}

	/**
	 * The toolbar's up arrow does the same as the back key: it removes the activity from
	 * ActivityStack, clears the flag and the unread count, and finishes.
	 */
	private void initToolbar() {
		toolbar = findViewById(R.id.baseToolBar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityStack.getInstance().removeActivity(P2PChatActivity.this);
				PreferenceUtils.putBoolean2(P2PChatActivity.this, "isP2PChat", false);
				clearUnreadCount();
				finish();
			}
		});
	}

	/**
	 * Looks up the views; expressView starts hidden until the emoji button is pressed.
	 */
	private void initViews() {
		userHomeLayout = findViewById(R.id.rlToUserHome);
		messageListView = findViewById(R.id.chatListView);
		inputView = findViewById(R.id.inputView);
		expressView = findViewById(R.id.expressView);
		messageEditText = inputView.getEditTextMessage();
		expressView.setVisibility(View.GONE);
		moreAddView = findViewById(R.id.moreAddView);
		swipeRefreshLayout = findViewById(R.id.swipeLayout);
	}

	/**
	 * Creates the adapter and wires the inputs: the emoji panel, the input bar buttons, the text
	 * field, the more panel, pull-to-refresh and list touches. Most handlers end by selecting the
	 * index equal to the message count, which puts the list at its end.
	 */
	private void initListeners() {
		chatAdapter = new ChatMessageAdapter(this);
		messageListView.setAdapter(chatAdapter);

		expressView.loadExpressions();

		expressView.setOnImageClick(new ExpressView.ImageClickListener() {
			@SuppressLint("SetTextI18n")
			@Override
			public void onImageClick(String expressPath, String name) {
				if (!"删除".equals(name)) {
					// Inserts the emoji name at the caret, or at the end when there is no
					// selection, then re-renders the text and moves the caret past the name; for
					// example text ab, caret 1 and name [x] give a[x]b with the caret at 4.
					int cursor = messageEditText.getSelectionStart() >= 0 ? messageEditText.getSelectionStart() : messageEditText.length();
					String s = new StringBuilder(messageEditText.getText().toString()).insert(cursor, name).toString();
					RichTextHelper.show(getApplicationContext(), messageEditText, s, 0);
					if (s.length() > 0) messageEditText.setSelection(cursor + name.length());
				} else {
					// The delete entry behaves like a backspace key press
					KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
					KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
					messageEditText.onKeyDown(KeyEvent.KEYCODE_DEL, downEvent);
					messageEditText.onKeyUp(KeyEvent.KEYCODE_DEL, upEvent);
				}
			}

			@Override
			public void onImageLongClick(String expressPath, String name) {
				// A long press sends the emoji image itself as an image message, but only when the
				// network is available.
				if (NetworkUtils.isNetworkAvailable(P2PChatActivity.this)) {
					IMMessageManager.getInstance().sendImageMessage(otherYunXinId, expressPath);
				} else {
					ToastUtil.showShort(P2PChatActivity.this, "请检查网络");
				}
			}
		});

		inputView.setOnViewClickListener(new InputView.OnInputViewListener() {
			@Override
			public void onAudioClick() {
				expressView.setVisibility(View.GONE);

				DisplayUtil.hideKeyboard(expressView);
				moreAddView.setVisibility(View.GONE);
				if (messageListView != null && chatAdapter != null && chatAdapter.getMessages() != null &&
						chatAdapter.getMessages().size() > 0) {
					messageListView.setSelection(chatAdapter.getMessages().size());
				}
			}

			@Override
			public void onTextClick() {
				expressView.setVisibility(View.GONE);
				moreAddView.setVisibility(View.GONE);
				DisplayUtil.showKeyboard(expressView);
				if (messageListView != null && chatAdapter != null && chatAdapter.getMessages() != null &&
						chatAdapter.getMessages().size() > 0) {
					messageListView.setSelection(chatAdapter.getMessages().size());
				}
			}

			@Override
			public void onEmojiClick() {
				expressView.setVisibility(View.VISIBLE);
				moreAddView.setVisibility(View.GONE);
				DisplayUtil.hideKeyboard(expressView);
				if (messageListView != null && chatAdapter != null && chatAdapter.getMessages() != null &&
						chatAdapter.getMessages().size() > 0) {
					messageListView.setSelection(chatAdapter.getMessages().size());
				}
			}

			@Override
			public void onMoreClick() {
				expressView.setVisibility(View.GONE);

				DisplayUtil.hideKeyboard(expressView);
				moreAddView.setVisibility(View.VISIBLE);
				if (messageListView != null && chatAdapter != null && chatAdapter.getMessages() != null &&
						chatAdapter.getMessages().size() > 0) {
					messageListView.setSelection(chatAdapter.getMessages().size());
				}
			}

			@Override
			public void onSendClick() {
				String sendContent = messageEditText.getText().toString().trim();
				if (sendContent.length() > 0) {
					if (!myYunXinId.equals(otherYunXinId)) {
						if (NetworkUtils.isNetworkAvailable(P2PChatActivity.this)) {
							IMMessageManager.getInstance().sendTextMessage(otherYunXinId, sendContent);
							messageEditText.setText("");
						} else {
							ToastUtil.showShort(P2PChatActivity.this, "请检查网络");
						}
					} else {
						ToastUtil.showShort(P2PChatActivity.this, "不能给自己发送消息");
					}
				} else {
					ToastUtil.showShort(P2PChatActivity.this, "发送的数据不能为空");
				}

				if (messageListView != null && chatAdapter != null && chatAdapter.getMessages() != null &&
						chatAdapter.getMessages().size() > 0) {
					messageListView.setSelection(chatAdapter.getMessages().size());
				}
			}
		});

		// Touching the text field closes both panels; returning false lets the field still take
		// focus and handle the touch.
		messageEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				expressView.setVisibility(View.GONE);
				moreAddView.setVisibility(View.GONE);
				if (messageListView != null && chatAdapter != null && chatAdapter.getMessages() != null &&
						chatAdapter.getMessages().size() > 0) {
					messageListView.setSelection(chatAdapter.getMessages().size());
				}
				return false;
			}
		});

		moreAddView.setOnMoreViewClickListener(new MoreAddView.OnMoreViewListener() {
			// When PermissionUtils.isAtLeastMarshmallow is false the camera opens directly;
			// otherwise the camera permission is checked and, if missing, requested, and
			// onRequestPermissionsResult opens the camera on success.
			@Override
			public void onCameraClick() {
				if (PermissionUtils.isAtLeastMarshmallow()) {
					if (PermissionHelper.hasPermissions(P2PChatActivity.this,
							new String[]{"android.permission.CAMERA"})) {
						openCamera();
					} else {
						PermissionHelper.requestPermissions(P2PChatActivity.this, Request_Prem_Camera,
								new String[]{"android.permission.CAMERA"});
					}
				} else {
					openCamera();
				}
			}

			@Override
			public void onAlbumClick() {
				if (PermissionUtils.isAtLeastMarshmallow()) {
					if (PermissionHelper.hasPermissions(P2PChatActivity.this,
							new String[]{"android.permission.READ_EXTERNAL_STORAGE",
									"android.permission.WRITE_EXTERNAL_STORAGE"})) {
						openGallery();
					} else {
						PermissionHelper.requestPermissions(P2PChatActivity.this, Request_Prem_Gallery,
								new String[]{"android.permission.READ_EXTERNAL_STORAGE",
										"android.permission.WRITE_EXTERNAL_STORAGE"});
					}
				} else {
					openGallery();
				}
			}
		});

		// Pull-to-refresh loads history older than the first shown message; with an empty list
		// there is no anchor, so the spinner is just stopped. While a load runs, canLoadMore is
		// false, nothing happens here, and that load's end stops the spinner.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (canLoadMore && chatAdapter != null) {
					List<IMMessage> list = chatAdapter.getMessages();
					if (list != null && list.size() > 0) {
						IMMessage oldMessage = list.get(0);
						loadHistory(oldMessage);
					} else {
						swipeRefreshLayout.setRefreshing(false);
					}
				}
			}
		});

		// Keeps the Y of the press; a move with a larger Y, that is a downward drag, hides the
		// keyboard. Returning false leaves scrolling to the list.
		messageListView.setOnTouchListener(new View.OnTouchListener() {
			float startY = 0.0f;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						if (event.getY() > startY) {
							if (inputView != null) {
								DisplayUtil.hideKeyboard(inputView);
							}
						}
						break;
					default:
						break;
				}
				return false;
			}
		});
	}

	/**
	 * Requires the network because the photo is sent right after capture. The file gets a random
	 * UUID name, so captures never overwrite each other.
	 */
	private void openCamera() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			photoPath = FileUtils.getPicturesPath(UUID.randomUUID() + ".jpg");
			File picFile = new File(photoPath);
			Uri uri;
			// From Android 7.0 a file URI handed to another app throws FileUriExposedException, so
			// the camera app gets a FileProvider content URI instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(this, "SuperTeam", picFile);
			} else {
				uri = Uri.fromFile(picFile);
			}
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(cameraIntent, Request_Require_Camera);
		} else {
			ToastUtil.showShort(P2PChatActivity.this, "请检查网络");
		}
	}

	private void openGallery() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, Request_Prem_Camera);
		} else {
			ToastUtil.showShort(P2PChatActivity.this, "请检查网络");
		}
	}

	/**
	 * Only successful results send anything; a cancelled pick or capture is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Request_Prem_Camera && resultCode == RESULT_OK) {
			// Resolve the picked gallery image to a file path
			Uri imageUri = data.getData();
			Cursor cursor = null;
			try {
				// The picked content URI is queried for its DATA column to get a file path;
				// getColumnIndexOrThrow throws IllegalArgumentException when that column is
				// absent, which is caught so the pick is dropped, and the cursor is closed in
				// every case.
				cursor = getContentResolver().query(imageUri, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					IMMessageManager.getInstance().sendCustomMessage(otherYunXinId, filePath);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) cursor.close();
			}
		} else if (requestCode == Request_Require_Camera && resultCode == RESULT_OK) {
			// The camera wrote the photo to the photoPath chosen in openCamera.
			IMMessageManager.getInstance().sendCustomMessage(otherYunXinId, photoPath);
		}
	}



	/**
	 * Hands both users' avatar data to the adapter and selects the last row; posting defers the
	 * selection until the list has processed the data change.
	 */
	private void bindAdapter() {
		if (chatAdapter != null) {
			chatAdapter.setLeftAccount(otherUserHead);
			chatAdapter.setLeftAvatarUrl(otherType);
			chatAdapter.setRightAccount(myHeadUrl);
			chatAdapter.setRightAvatarUrl(myType);
			chatAdapter.notifyDataSetChanged();
			messageListView.post(new Runnable() {
				@Override
				public void run() {
					messageListView.setSelection(chatAdapter.getCount() - 1);
				}
			});
		}
	}

	/**
	 * Reads both users' data from the bundle, optionally prepares the starting message, wires
	 * adapter clicks and the profile button, and starts the user-info refresh. It needs initViews,
	 * initListeners and initToolbar to have run first, since it uses inputView, the adapter and
	 * the toolbar.
	 */
	private void initData() {
		otherId = intentBundle.getString("otherId");
		otherYunXinId = intentBundle.getString("otherYunXinId");
		otherUserHead = intentBundle.getString("otherUserHead");
		otherType = intentBundle.getString("otherType");
		String otherName = intentBundle.getString("otherName");

		final String myUserId = intentBundle.getString("myUserId");
		myHeadUrl = intentBundle.getString("myHeadUrl");
		myType = intentBundle.getString("myType");
		myYunXinId = intentBundle.getString("myYunXinId");

		// When isMessageNull is 1 the bundle carries a message; an audio or image message gets the
		// bundle's filePath set on its attachment when that path is non-empty.
		int isMessageNull = intentBundle.getInt("isMessageNull");
		if (isMessageNull == 1) {
			pendingMessage = (IMMessage) intentBundle.getSerializable("oneMessage");
			assert pendingMessage != null;
			if (pendingMessage.getMsgType() == MsgTypeEnum.audio) {
				String audioFilePath = intentBundle.getString("filePath");
				if (audioFilePath != null && audioFilePath.length() > 0) {
					AudioAttachment audioAttachment = (AudioAttachment) pendingMessage.getAttachment();
					audioAttachment.setPath(audioFilePath);
				}
			} else if (pendingMessage.getMsgType() == MsgTypeEnum.image) {
				String imagePath = intentBundle.getString("filePath");
				if (imagePath != null && imagePath.length() > 0) {
					ImageAttachment imageAttachment = (ImageAttachment) pendingMessage.getAttachment();
					imageAttachment.setPath(imagePath);
				}
			}
			// With no list yet, the adapter gets a new list that holds just this message.
			if (chatAdapter != null) {
				List<IMMessage> messages = chatAdapter.getMessages();
				if (messages == null) {
					messages = new ArrayList<>();
					messages.add(pendingMessage);
					chatAdapter.setMessages(messages);
				} else {
					chatAdapter.setMessages(messages);
				}
			}
		}

		chatAdapter.setActionListener(new ChatMessageAdapter.MessageActionListener() {
			@Override
			public void onContentClick(int position) {
				List<IMMessage> messageList = chatAdapter.getMessages();
				ArrayList<String> imagePathList = new ArrayList<>();
				String currentImagePath = "";
				for (int i = 0; i < messageList.size(); i++) {
					IMMessage message = messageList.get(i);
					if (message.getMsgType() == MsgTypeEnum.image) {
						ImageAttachment attachment = (ImageAttachment) message.getAttachment();
						String url = attachment.getPath();
						if (url != null) {
							imagePathList.add(url);
						} else {
							url = attachment.getUrl();
							if (url != null) {
								imagePathList.add(url);
							}
						}
						if (i == position) {
							currentImagePath = url;
						}
					}
				}
				if (imagePathList.size() > 0 && currentImagePath != null && currentImagePath.length() > 0) {
					ARouter.getInstance().build("/im/ShowBigImageActivity").withString("clickPath", currentImagePath)
							.withStringArrayList("list", imagePathList).navigation();
				}
			}

			@Override
			public void onHeadClick(int position) {
				if (position == 0) {
					if (myUserId != null && myUserId.length() > 0) {
						ARouter.getInstance().build("/main/UserHomeActivity").withString("otherId", myUserId)
								.navigation();
					}
				} else {
					if (otherId != null && otherId.length() > 0) {
						ARouter.getInstance().build("/main/UserHomeActivity").withString("otherId", otherId)
								.navigation();
					}
				}
			}
		});
		// Voice recordings are addressed to the same session id as the other sends.
		inputView.getAudioRecord().setOtherYxId(otherYunXinId);
		toolbar.setTitle(otherName);

		// The title first shows the bundle's name; loadUserInfo may replace it and the avatar once
		// the server answers. ChatUserId stores the open session id in preferences.
		String token = PreferenceUtils.getString3(this, "access_token");
		loadUserInfo(myUserId, otherId, token);
		PreferenceUtils.putString2(this, "ChatUserId", otherYunXinId);

		userHomeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (otherId != null && otherId.length() > 0) {
					ARouter.getInstance().build("/main/UserHomeActivity").withString("otherId", otherId)
							.navigation();
				}
			}
		});
	}

	private void registerMessageListeners() {
		// For incoming batches, only messages of this session whose direction is In are kept, and
		// each is appended unless a shown message has the same UUID. For example, with 3 shown and
		// a batch of one duplicate and two new, old is 3, newer is 5, and the list moves to index
		// 5, its end.
		IMCallbackHub.getInstance().setMessagesListener(new MessagesListener() {
			@Override
			public void onMessagesReceived(List<IMMessage> messages) {
				if (messages != null && messages.size() > 0 && chatAdapter != null) {
					List<IMMessage> list = chatAdapter.getMessages();
					if (list != null) {
						int old = list.size();
						// Append incoming messages of this session that are not shown yet
						for (IMMessage message : messages) {
							String sessionId = message.getSessionId();
							if (otherYunXinId.equals(sessionId)) {
								if (message.getDirect() == MsgDirectionEnum.In) {
									boolean isNew = true;
									for (IMMessage m : list) {
										if (m.getUuid().equals(message.getUuid())) {
											isNew = false;
											break;
										}
									}
									if (isNew) {
										list.add(message);
									}
								}
							}
						}
						int newer = list.size();
						if (newer > old) {
							if (messageListView != null) {
								messageListView.setSelection(newer);
							}
							chatAdapter.notifyDataSetChanged();
						}
					} else {
						// With no list yet, the adapter gets only this session's messages from the
						// batch, without the direction or duplicate checks.
						List<IMMessage> imMessages = new ArrayList<>();
						for (IMMessage m : messages) {
							if (otherYunXinId.equals(m.getSessionId())) imMessages.add(m);
						}
						if (messageListView != null) {
							messageListView.setSelection(imMessages.size());
						}
						chatAdapter.setMessages(imMessages);
						chatAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		// Callbacks for the user's own sends, history pages, failures and error codes; they patch
		// the adapter's list in place.
		IMCallbackHub.getInstance().setMessageCallback(new MessageCallback() {
			@Override
			public void onMessageReceived(IMMessage message) {
				// Each message passed here is marked outgoing before it is appended.
				message.setDirect(MsgDirectionEnum.Out);
				if (chatAdapter != null) {
					List<IMMessage> list = chatAdapter.getMessages();
					if (list == null) {
						list = new ArrayList<>();
						list.add(message);
						chatAdapter.setMessages(list);
					} else {
						list.add(message);
					}
					if (messageListView != null) {
						messageListView.setSelection(list.size());
					}
					chatAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onReceiptsReceived(List<MDMessageReceipt> receipts) {
			}

			@Override
			public void onMessageSent(IMMessage message) {
				if (chatAdapter != null) {
					List<IMMessage> messages = chatAdapter.getMessages();
					if (messages != null) {
						for (IMMessage m : messages) {
							if (m.getUuid().equals(message.getUuid())) {
								if (message.getMsgType() == MsgTypeEnum.audio) {
									AudioAttachment audioAttachment = (AudioAttachment) message.getAttachment();
									String path = audioAttachment.getPath();
									if (path != null && path.length() > 0) {
										AudioAttachment attachment = (AudioAttachment) m.getAttachment();
										attachment.setPath(path);
									}
								}
								m.setStatus(message.getStatus());
								chatAdapter.notifyDataSetChanged();
								break;
							}
						}
					} else {
						List<IMMessage> list = new ArrayList<>();
						list.add(message);
						chatAdapter.setMessages(list);
						chatAdapter.notifyDataSetChanged();
					}
				}
				if (message.getDirect() == MsgDirectionEnum.In) {
					clearUnreadCount();
				}
			}

			@Override
			public void onMessagesReceived(ArrayList<IMMessage> messages) {
				if (chatAdapter != null) {
					List<IMMessage> list = chatAdapter.getMessages();
					if (list != null) {
						for (IMMessage m : list) {
							messages.add(m);
						}
						chatAdapter.setMessages(messages);
						chatAdapter.notifyDataSetChanged();
						if (messageListView != null) {
							messageListView.setSelection(messages.size() - list.size());
						}
					}
				}
			}

			@Override
			public void onMessageFailed(IMMessage message) {
				if (chatAdapter != null) {
					List<IMMessage> list = chatAdapter.getMessages();
					if (list != null) {
						list.add(message);
						chatAdapter.notifyDataSetChanged();
					} else {
						List<IMMessage> messageList = new ArrayList<>();
						messageList.add(message);
						chatAdapter.setMessages(messageList);
						chatAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onUnreadCountChanged(int unreadCount) {
				if (unreadCount == 7101) {
					ToastUtil.showShort(P2PChatActivity.this, "对方已设置黑名单，无法私信");
				} else {
					LogUtils.log(null, "错误码 = " + unreadCount);
				}
			}
		});
	}

	/**
	 * Broadcasts CLEAR_UNREAD_NUM with this session id and Type 0; it is called on opening with a
	 * starting message, on leaving the chat, and when an incoming message is reported as sent.
	 */
	private void clearUnreadCount() {
		sendBroadcast(new Intent("CLEAR_UNREAD_NUM")
				.putExtra("otherYunXinId", otherYunXinId)
				.putExtra("Type", 0));
	}

	/**
	 * Detaches the hub listeners first, so no callback reaches this activity's adapter after
	 * destruction, then stops audio playback, unregisters the receiver and releases the views.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		IMCallbackHub.getInstance().setMessagesListener(null);
		IMCallbackHub.getInstance().setMessageCallback(null);
		AudioPlayHelper.stop();
		unregisterActionReceiver();
		releaseViews();
	}

	/**
	 * Releases the custom views and the adapter and drops their references; the listener callbacks
	 * test the adapter for null, so later calls find nothing to update.
	 */
	private void releaseViews() {
		userHomeLayout = null;
		messageEditText = null;
		if (messageListView != null) {
			messageListView.setAdapter(null);
			messageListView = null;
		}
		if (inputView != null) {
			inputView.release();
			inputView.setOnViewClickListener(null);
			inputView = null;
		}
		if (expressView != null) {
			expressView.releaseViews();
			expressView.setOnImageClick(null);
			expressView = null;
		}
		if (toolbar != null) {
			toolbar = null;
		}
		if (moreAddView != null) {
			moreAddView.release();
			moreAddView.setOnMoreViewClickListener(null);
		}
		if (chatAdapter != null) {
			chatAdapter.clear();
			chatAdapter.setActionListener(null);
			chatAdapter = null;
		}
	}

	/**
	 * The back key removes the activity from ActivityStack, clears the unread count and finishes
	 * before the default handling also runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityStack.getInstance().removeActivity(this);
			clearUnreadCount();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Leaves the grant check to PermissionHelper; on success the camera or gallery action is
	 * retried, and on failure a toast names the denied feature. Request_Prem_Audio has only a
	 * failure message here.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
			@Override
			public void onSuccess() {
				if (requestCode == Request_Prem_Camera) {
					openCamera();
				} else if (requestCode == Request_Prem_Gallery) {
					openGallery();
				}
			}

			@Override
			public void onFail() {
				if (requestCode == Request_Prem_Camera) {
					ToastUtil.showShort(P2PChatActivity.this, "权限获取失败,无法启动相机！");
				} else if (requestCode == Request_Prem_Gallery) {
					ToastUtil.showShort(P2PChatActivity.this, "权限获取失败,无法打开相册！");
				} else if (requestCode == Request_Prem_Audio) {
					ToastUtil.showShort(P2PChatActivity.this, "权限获取失败,无法录音！");
				}
			}
		});
	}

	// Requests up to 10 messages older than the given one in the background, then ends the refresh
	private void loadHistory(final IMMessage message) {
		// The request runs on an io thread with canLoadMore false, and a null anchor emits without
		// requesting anything. Whichever of next, error or complete arrives on the main thread
		// sets the flag back to true and stops the spinner, so a failed load never leaves refresh
		// blocked.
		Flowable.create(new FlowableOnSubscribe<Integer>() {
			@Override
			public void subscribe(FlowableEmitter<Integer> e) throws Exception {
				if (message != null) {
					canLoadMore = false;
					IMMessageManager.getInstance().updateMessageState(message, 0, 10, false);
				}
				e.onNext(0);
				e.onComplete();
			}
		}, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Integer>() {
					@Override
					public void accept(Integer integer) throws Exception {
						canLoadMore = true;
						if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						throwable.printStackTrace();
						canLoadMore = true;
						if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
					}
				}, new Action() {
					@Override
					public void run() throws Exception {
						canLoadMore = true;
						if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
					}
				});
	}

	/**
	 * Fetches the other user's profile on an io thread and applies it on the main thread, only
	 * when the returned id is non-empty and the name is non-null.
	 */
	private void loadUserInfo(final String myUserId, final String otherUserId, final String token) {
		Flowable.create(new FlowableOnSubscribe<UserInfoTableBean>() {
			@Override
			public void subscribe(FlowableEmitter<UserInfoTableBean> e) throws Exception {
				e.onNext(UserRemoteApi.fetchUserInfo(myUserId, otherUserId, token));
				e.onComplete();
			}
		}, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<UserInfoTableBean>() {
					@Override
					public void accept(UserInfoTableBean userInfoBean) throws Exception {
						if (userInfoBean != null) {
							if (userInfoBean.getUserId() != null && userInfoBean.getUserId().length() > 0 && userInfoBean.getUserName() != null) {
								String id = userInfoBean.getUserId();
								String name = userInfoBean.getUserName();
								String headUrl = userInfoBean.getSmallHeadUrl();
								String userType = userInfoBean.getUserType();
								String yxId = userInfoBean.getYxId();

								if (toolbar != null) {
									// The title changes only when the fetched name is non-empty
									// and differs from the current one.
									String localName = toolbar.getTitle().toString();
									if (name != null && name.length() > 0 && !name.equals(localName)) {
										toolbar.setTitle(name);
									}
								}
								if (chatAdapter != null) {
									// The avatar URL passed through
									// ImageUrlSuffix.appendAvatarShowSuffix with 0 replaces the
									// left account only when it differs, so an unchanged avatar
									// causes no redraw.
									String localUrl = chatAdapter.getLeftAccount();
									String localChatUrl = ImageUrlSuffix.appendAvatarShowSuffix(headUrl, "0");
									if (!localChatUrl.equals(localUrl)) {
										chatAdapter.setLeftAccount(localChatUrl);
										chatAdapter.setLeftAvatarUrl(userType);
										chatAdapter.notifyDataSetChanged();
									}
								}
								// The fetched profile is broadcast to any receiver of
								// User_Info_Changed_P2P.
								sendBroadcast(new Intent("User_Info_Changed_P2P").putExtra("otherId", id)
										.putExtra("otherName", name)
										.putExtra("headUrl", headUrl)
										.putExtra("otherType", userType)
										.putExtra("yXId", yxId));
							}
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
					}
				});
	}

	/**
	 * Listens for three actions, taking them only from senders that hold
	 * AppUtil.BROADCAST_PERMISSION.
	 */
	private void registerActionReceiver() {
		actionReceiver = new ChatActionReceiver();
		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction("local_my_head_url");
		actionFilter.addAction("sendMyUrlFail");
		actionFilter.addAction("resend_image");
		registerReceiver(actionReceiver, actionFilter, AppUtil.BROADCAST_PERMISSION, null);
	}

	private void unregisterActionReceiver() {
		if (actionReceiver != null) unregisterReceiver(actionReceiver);
	}

	/**
	 * Returns the adapter's own instance with the same UUID, only if it belongs to this session
	 * and is outgoing; returns null when nothing matches or when the adapter or its list is gone.
	 */
	private IMMessage findShownMessage(IMMessage message) {
		if (message == null || chatAdapter == null || chatAdapter.getMessages() == null) return null;
		for (IMMessage m : chatAdapter.getMessages()) {
			if (m.getUuid().equals(message.getUuid()) && otherYunXinId.equals(m.getSessionId())
					&& m.getDirect() == MsgDirectionEnum.Out) return m;
		}
		return null;
	}

	/**
	 * Handles the three registered actions: local_my_head_url sets the given URL as the right
	 * account, sendMyUrlFail restores the bundle's myHeadUrl, and resend_image sends a shown
	 * message again.
	 */
	private class ChatActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("local_my_head_url".equals(action)) {
				String myUrl = intent.getStringExtra("MyUrl");
				if (chatAdapter != null) {
					chatAdapter.setRightAccount(myUrl);
					chatAdapter.setRightAvatarUrl(myType);
					chatAdapter.notifyDataSetChanged();
				}
			} else if ("sendMyUrlFail".equals(action)) {
				if (chatAdapter != null) {
					chatAdapter.setRightAccount(myHeadUrl);
					chatAdapter.setRightAvatarUrl(myType);
					chatAdapter.notifyDataSetChanged();
				}
			} else if ("resend_image".equals(action)) {
				IMMessage message = (IMMessage) intent.getSerializableExtra("message");
				IMMessage shown = findShownMessage(message);
				// Only a message shown here as outgoing in this session is sent again, and the
				// list's own instance is the one sent.
				if (shown != null) NIMClient.getService(MsgService.class).sendMessage(shown, true);
			}
		}
	}
}
