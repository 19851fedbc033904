/*
 * Renders one recommended user's card: a large image, a circular avatar, the name, fan and love
 * counts, a signature or category line, and a follow button. setData fills everything from a
 * UserInfoTableBean, or hides the card when it gets null. Clicks on the card, the button and the
 * "more" text are forwarded to an OnFriendActionListener. The large image is fetched as a bitmap
 * on an io thread through loadImage, which keeps a single Disposable so that each new bind cancels
 * the previous fetch.
 */
package com.velrivex.youyu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.velrivex.youyu.R;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.BitmapUtil;

/**
 * 单个推荐好友详情
 */
public class RecommendOneFriendView extends LinearLayout {


    private TextView moreView;
    private CertifiedHead userHead;
    private TextView userNameText;
    private TextView fansText;
    private TextView loveText;
    private TextView classifyText;
    private Button attentionButton;
    private RelativeLayout rootLayout;
    private ImageView recommendImage;
    private ImageView expertIcon;
    /**
     * Handle to the bitmap fetch still in flight for recommendImage; loadImage disposes it and
     * replaces it on every call.
     */
    private Disposable imageDisposable;

    /**
     * The user ids passed to these callbacks come from the bean bound in the most recent setData
     * call.
     */
    public interface OnFriendActionListener {
        void onMoreClick();

        void onAttentionClick(String userId);
        void onItemClick(String userId);
    }


    public RecommendOneFriendView(Context context) {
        this(context, null);
    }

    public RecommendOneFriendView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so initView runs once and every view field is set
     * before any other method is used.
     */
    public RecommendOneFriendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        View rootView = View.inflate(context, R.layout.item_recomment_one_friend_view, this);
        moreView = (TextView) rootView.findViewById(R.id.tvMore);
        userHead = (CertifiedHead) rootView.findViewById(R.id.chUserHead);
        userNameText = (TextView) rootView.findViewById(R.id.tvUserName);
        fansText = (TextView) rootView.findViewById(R.id.tvFans);
        loveText = (TextView) rootView.findViewById(R.id.tvLove);
        classifyText = (TextView) rootView.findViewById(R.id.tvUserClassify);
        attentionButton = (Button) rootView.findViewById(R.id.btnAttention);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rlRecommend);
        recommendImage = (ImageView) rootView.findViewById(R.id.ivRecommend);
        expertIcon = (ImageView) rootView.findViewById(R.id.ivExpert);
    }

    /**
     * A null bean hides only the inner rlRecommend layout, not this view itself. Listeners are
     * attached anew on every call, so they always carry the latest bean's user id.
     */
    public void setData(final UserInfoTableBean userInfo) {

        if (userInfo == null) {
            rootLayout.setVisibility(View.GONE);
        } else {
            rootLayout.setVisibility(View.VISIBLE);

            String smallHeadUrl = userInfo.getSmallHeadUrl();

            // The small head URL feeds both the large image, fetched raw here, and the avatar
            // below, which gets an avatar suffix first.
            loadImage(userInfo.getSmallHeadUrl(), recommendImage);

            String userName = userInfo.getUserName();
            userNameText.setText(userName == null ? "" : userName);


            // The avatar is drawn into CertifiedHead's inner image view, center-cropped and
            // clipped to a circle.
            ImageLoader.builder()
                    .load(userHead.getUserHead(), ImageUrlSuffix.appendAvatarShowSuffix(smallHeadUrl, "1"))
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                    .asCircle().apply();

            String faceNum = userInfo.getFaceNum();
            // A missing count shows "0" rather than a blank.
            fansText.setText(faceNum == null ? "0" : faceNum);

            String loveNum = userInfo.getLoveNum();
            loveText.setText(loveNum == null ? "0" : loveNum);


            // User type "0" hides the expert badge and shows the signature, but only when it is
            // non-empty. Otherwise classifyText keeps whatever text it already had, from an
            // earlier bind or the layout. Any other type shows the badge and the category name,
            // using "" for null.
            if ("0".equals(userInfo.getUserType())) {
                expertIcon.setVisibility(GONE);
                String signMessage = userInfo.getSignMessage();
                if (AppUtil.allNotEmpty(signMessage))
                    classifyText.setText(signMessage);

            } else {
                expertIcon.setVisibility(VISIBLE);
                String classifyName = userInfo.getClassifyName();
                classifyText.setText(classifyName == null ? "" : classifyName);
            }

            // Every bind starts the button in the not-followed look; a caller that knows the
            // relation must call setAttentionButton(true) afterwards.
            setAttentionButton(false);

            attentionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onAttentionClick(userInfo.getUserId());
                    }
                }
            });

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(userInfo.getUserId());
                    }
                }
            });


            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onMoreClick();
                    }
                }
            });


        }
    }

    /**
     * true shows the followed drawable with the text "已关注", and false shows the red follow
     * drawable with "关注". Only the appearance changes here; the click listener is untouched.
     */
    public void setAttentionButton(boolean showUnAttention) {
        if (showUnAttention) {
            attentionButton.setBackground(getContext().getResources().getDrawable(R.drawable.white_shape_attention_transp));
            attentionButton.setText("已关注");
        } else {
            attentionButton.setBackground(getContext().getResources().getDrawable(R.drawable.shape_red_bg_radius4));
            attentionButton.setText("关注");
        }
    }

    private OnFriendActionListener itemClickListener;

    public void setOnItemClickListener(OnFriendActionListener listener) {
        this.itemClickListener = listener;
    }


    /**
     * Only the view references are cleared; the listener and any pending image fetch are left as
     * they are. setData and setAttentionButton must not be called after this, since they
     * dereference these fields.
     */
    public void release() {
        moreView = null;
        userHead = null;
        userNameText = null;
        fansText = null;
        loveText = null;
        classifyText = null;
        attentionButton = null;
        rootLayout = null;
        recommendImage = null;
        expertIcon = null;
    }


    /**
     * Cancels any earlier load and clears the current image. Loads nothing for a null url or
     * view. A null bitmap leaves the image cleared, and errors are only printed.
     */
    private void loadImage(final String url, final ImageView imageView) {

        // The earlier fetch is disposed first, so a late bitmap from a previous bind cannot land
        // in this reused view.
        if (imageDisposable != null) {
            imageDisposable.dispose();
            imageDisposable = null;
        }
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
        if (url != null && imageView != null) {
            // The bitmap is decoded on the io thread and set on the main thread. A null url or
            // null view skips the fetch, leaving the image cleared as set just above.
            imageDisposable = Flowable.create(new FlowableOnSubscribe<Bitmap>() {
                @Override
                public void subscribe(FlowableEmitter<Bitmap> emitter) throws Exception {
                    Bitmap bitmap = BitmapUtil.loadBitmap(url, 10);
                    if (bitmap != null) {
                        emitter.onNext(bitmap);
                    }
                    emitter.onComplete();

                }
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {
                                   @Override
                                   public void accept(Bitmap bitmap) throws Exception {
                                       showBitmap(bitmap);
                                   }

                                   private void showBitmap(Bitmap bitmap) throws Exception {
                                       if (bitmap != null) {
                                           // The center-crop scale type is applied only when a
                                           // bitmap actually arrives.
                                           imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                           imageView.setImageBitmap(bitmap);

                                       }
                                   }
                               },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    throwable.printStackTrace();
                                }
                            },
                            new Action() {
                                @Override
                                public void run() throws Exception {

                                }
                            });
        }

    }
}
