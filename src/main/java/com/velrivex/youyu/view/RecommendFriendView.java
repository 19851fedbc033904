/*
 * Shows a horizontal strip of recommended users with a close button, and lets the viewer open a
 * user's home page or follow and unfollow users from it. Taps from the adapter pass checks for
 * user id, network, login state and the shared idle flag. A follow goes straight to
 * requestAttention, while an unfollow first goes through a confirmation dialog. requestAttention
 * calls the server on an io thread and handles the reply on the main thread, updating the matching
 * list item and the cached user record, or showing a toast for an error code. An outer
 * SwipeRefreshLayout, if one was given, is paused while the strip is dragged.
 */
package com.velrivex.youyu.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.LoginHelper;
import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.RecommendFriendAdapter;
import com.velrivex.youyu.api.NoveltyInfoDataManager;
import com.velrivex.youyu.bean.FindNewFriendBean;
import com.velrivex.youyu.lib.data.dao.UserInfoRepository;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.util.EmptyHelper;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;

import java.util.List;

/**
 * 推荐好友列表
 */
public class RecommendFriendView extends LinearLayout {

    /**
     * Cleared when an attention request starts running on the io thread, and set again on its
     * result, error or completion. While it is false, attention taps do nothing at all, not even
     * the no-network toast.
     */
    private boolean idle = true;
    private RecyclerView recyclerView;
    private ImageView closeImage;


    /**
     * Callback for the close image only; the instance lives in itemClickListener near the end of
     * the class and is set through setOnItemClickListener.
     */
    public interface OnCloseListener {

        void onClose();
    }

    private RecommendFriendAdapter adapter;

    /**
     * Optional outer pull-to-refresh container; while it is null, the touch listener installed by
     * setData has nothing to toggle.
     */
    private SwipeRefreshLayout refreshLayout;
    public void setRefreshLayout(SwipeRefreshLayout refreshLayout){
        this.refreshLayout = refreshLayout;
    }


    public RecommendFriendView(Context context) {
        this(context, null);
    }

    public RecommendFriendView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain here, so the layout is inflated exactly once per
     * instance.
     */
    public RecommendFriendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * Inflates the layout into this view and wires the adapter callbacks to navigation, follow
     * requests and the unfollow dialog. The unfollow path casts this context to Activity, so that
     * path needs the view to be built with an Activity context.
     */
    private void initView(final Context context) {

        View rootView = View.inflate(context, R.layout.item_recommend_friend_view, this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvRecommend);
        closeImage = (ImageView) rootView.findViewById(R.id.ivClose);
        adapter = new RecommendFriendAdapter(context);

        // Horizontal and not reversed, so the first recommendation sits at the left edge.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        adapter.setOnClickListener(new RecommendFriendAdapter.OnItemClickListener() {
            // Opens the user's home page through the router, passing the id as the "otherId"
            // extra; a null id is ignored, and without a network only a toast is shown.
            @Override
            public void onAvatarClick(String userId) {
                if(userId!=null){
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        ARouter.getInstance()
                                .build("/main/UserHomeActivity")
                                .withString("otherId", userId)
                                .navigation();
                    }else{
                        ToastUtil.showNoNetwork(context);
                    }
                }
            }

            // The user id comes first from the adapter, then the current attention type. The
            // relation value is decoded in the comment further down.
            @Override
            public void onAttentionClick(String userId,String attentionType) {

                if(userId!=null){
                    // Both checks must pass before anything is sent. When idle but offline, a
                    // no-network toast appears, and while a request is running the tap is dropped.
                    // Requests go out only for a logged-in user.
                    if (idle&&NetworkUtils.isNetworkAvailable(context)) {
                        if(LoginHelper.isLoggedIn(context)){
                            // An empty, "0" or "2" attention type means the user is not followed yet,
                            // so a tap follows directly. Any other value asks for confirmation before
                            // unfollowing.
                            if(TextUtils.isEmpty(attentionType)||"0".equals(attentionType)||"2".equals(attentionType)){//1 关注
                                requestAttention(context,userId,"1");
                            }else{
                                showUnfollowDialog((Activity)context,userId);
                            }
                        }
                    }else if(idle){
                        ToastUtil.showNoNetwork(context);
                    }
                }

            }
        });

        // The close tap is forwarded to the OnCloseListener if one is set; the view does not hide
        // itself.
        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener!=null){
                    itemClickListener.onClose();
                }

            }
        });

    }

    /**
     * A null or empty list leaves the adapter and its current items untouched. A non-empty list
     * replaces the adapter's data, redraws every row and installs a fresh touch listener. After
     * release the adapter is null, so this does nothing.
     */
    public void setData(List<FindNewFriendBean> recommends) {

        if (recommends != null && recommends.size() != 0) {
            if (adapter != null) {
                adapter.setRecommends(recommends);
                adapter.notifyDataSetChanged();

                // While a finger moves over the strip the outer refresh layout is disabled, so a
                // sideways drag is not read as a pull-to-refresh; UP or CANCEL turns it back on.
                // Returning false leaves the event to the RecyclerView's own scrolling.
                recyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // 设置SwipeRefreshLayout可以响应事件
                                if(refreshLayout!=null){
                                    refreshLayout.setEnabled(true);
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // 滑动时设置SwipeRefreshLayout不可响应事件
                                if(refreshLayout!=null){
                                    refreshLayout.setEnabled(false);
                                }
                                break;
                        }
                        return false;
                    }
                });
            }
        }

    }


    /**
     * Both buttons dismiss the dialog; only the positive one then sends handleType "2" to unfollow
     * the given user.
     */
    private void showUnfollowDialog(final Activity activity, final String userId){
        final MaterialDialog dialog = new MaterialDialog(activity);
        dialog.setTitle("取消关注")
                .setMessage("确定不再关注Ta吗?")
                .setPositiveButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        requestAttention(activity,userId,"2");

                    }
                })
                .setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }).show();
    }
    // handleType：1关注；2取消关注
    private void requestAttention(final Context context, final String userId,final String handleType){
        // Emits one String[] from NoveltyInfoDataManager.updateAttention, called with the viewer's
        // own id and access token read from preferences plus the target id and handleType. The
        // call runs on the io thread, and the reply is handled on the main thread. An exception
        // thrown inside subscribe reaches the error consumer below.
        Flowable.create(new FlowableOnSubscribe<String[]>() {
            @Override
            public void subscribe(FlowableEmitter<String[]> emitter) throws Exception {
                // The busy flag is set here, when the io thread begins, not at tap time.
                idle = false;
                String myUserId = PreferenceUtils.getString3(context, "userId");
                String token = PreferenceUtils.getString3(context,"access_token");
                emitter.onNext(NoveltyInfoDataManager.updateAttention(myUserId,userId,token,handleType));
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String[]>() {
                               @Override
                               public void accept(String[] response) throws Exception {
                                   handleAttentionResult(response);
                               }

                               private void handleAttentionResult(String[] response) throws Exception {
                                   // Only a three-element reply is read. response[0] is a status
                                   // code, where "0" means success, and response[1] is the new
                                   // relation. For example, {"0","1",x} marks the item as followed
                                   // with relation "1", while {"0","2",x} clears its relation to
                                   // "". A null reply or one of another length only resets idle.
                                   if(response!=null&&response.length==3){

                                       if("0".equals(response[0])){

                                           String attentionType = response[1];
                                           if("1".equals(response[1])||"3".equals(response[1])){

                                               EmptyHelper.doNothing(context,"关注");
                                               // Scans the adapter's list and updates just the
                                               // first item whose user id matches, then stops; if
                                               // no item matches, nothing is redrawn.
                                               List<FindNewFriendBean> recommends = adapter.getRecommends();
                                               for(FindNewFriendBean recommend: recommends){
                                                   if(userId.equals(recommend.getUserId())){
                                                       recommend.setRelation("1");
                                                       adapter.notifyDataSetChanged();
                                                       break;
                                                   }
                                               }
                                           }else if("0".equals(response[1])||"2".equals(response[1])){

                                               List<FindNewFriendBean> recommends = adapter.getRecommends();
                                               for(FindNewFriendBean recommend: recommends){
                                                   if(userId.equals(recommend.getUserId())){
                                                       recommend.setRelation("");
                                                       adapter.notifyDataSetChanged();
                                                       break;
                                                   }
                                               }
                                           }

                                           // The raw response[1] value is stored as the cached
                                           // user's attention type whatever branch ran above. If
                                           // the user is not in the cache, this step is skipped.
                                           UserInfoTableBean userInfo = NoveltyInfoDataManager.loadUserInfoFromCache(userId);
                                           if(userInfo!=null){
                                               userInfo.setAttentionType(attentionType);
                                               UserInfoRepository.getInstance().saveUserInfo(userInfo);
                                           }

                                       }else if("1019".equals(response[0])){
                                           ToastUtil.showShort(context,"对方已设置黑名单,无法关注");
                                       }else if("1018".equals(response[0])){
                                           ToastUtil.showShort(context,"你已设置黑名单,无法关注");
                                       }else if("1020".equals(response[0])){
                                           ToastUtil.showShort(context,"你已设置黑名单,无法关注");
                                       }else if("1013".equals(response[0])){
                                           ToastUtil.showShort(context,"您的账号已被封停");
                                       }else if("2001".equals(response[0])){
                                           ToastUtil.showShort(context,"您的账号已被封停");
                                       }else if("1031".equals(response[0])){
                                           ToastUtil.showShort(context,"关注的人数达到上限");
                                       }else{
                                           ToastUtil.showShort(context,"请求失败");
                                       }
                                   }
                                   // Reached for every reply, success or failure, so a bad status
                                   // never leaves taps blocked.
                                   idle = true;
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                // Errors are only printed; no toast is shown, and idle is restored
                                // so the user can tap again.
                                idle = true;
                            }
                        },
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                idle = true;

                            }
                        });
    }

    /**
     * Empties the adapter's list and detaches its click callback before dropping the references.
     * After this, setData has no effect.
     */
    public void release() {
        recyclerView = null;
        closeImage = null;
        if (adapter != null) {
            adapter.setRecommends(null);
            adapter.setOnClickListener(null);
            adapter = null;
        }
    }

    /**
     * Receives close events only, despite the field name.
     */
    private OnCloseListener itemClickListener;

    public void setOnItemClickListener(OnCloseListener listener) {
        this.itemClickListener = listener;
    }
}
