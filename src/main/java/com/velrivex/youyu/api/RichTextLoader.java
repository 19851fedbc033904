/*
 * Makes @mentions and #topics# in a TextView clickable and routes the clicks through ARouter. A
 * topic click opens the topic screen with the topic text. A mention click looks up the user id by
 * nickname off the main thread, then opens that user's home page or shows a "user does not exist"
 * toast. The two setters differ in which TextLinkUtil builder they use and in whether topic clicks
 * are acted on.
 */
package com.velrivex.youyu.api;

import android.content.Context;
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
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.util.link.TextLinkUtil;

/**
 * 类描述：为文本中的 @用户 与 #话题# 设置点击跳转
 */
public class RichTextLoader
{
    public static void setTextWithLinks(final Context context, String text, TextView textView)
    {
        textView.setText(TextLinkUtil.createLinkedText(text, textView, new TextLinkUtil.LinkClickListener()
        {
            @Override
            public void onClick(String text)
            {
                // Text shorter than two characters is ignored, so a lone "@" or "#" does nothing.
                if (text != null && text.length() > 1)
                {
                    String h = text.substring(0, 1);
                    if ("@".equals(h))//这里需要获取userid
                    {
                        // Everything after the "@" is used as the nickname for the lookup.
                        String nickName = text.substring(1);
                        navigateToUserHome(context, nickName);
                    }
                    else if ("#".equals(h))
                    {
                        // Drops the leading and trailing characters, for example "#travel#" gives
                        // "travel"; this depends on the link text ending with the closing "#".
                        String topic = text.substring(1, text.length() - 1);
                        ARouter.getInstance().build("/main/TopicActivity").withString("freshContent", topic).navigation();
                    }
                }
            }
        }));
    }

    /**
     * Only @ clicks are acted on here; any other clicked text passes through with no effect.
     */
    public static void setTextWithMentions(final Context context, String text, TextView textView)
    {
        textView.setText(TextLinkUtil.createMentionText(text, textView, new TextLinkUtil.LinkClickListener()
        {
            @Override
            public void onClick(String text)
            {
                if (text != null && text.length() > 1)
                {
                    String h = text.substring(0, 1);
                    if ("@".equals(h))
                    {
                        String nickName = text.substring(1);
                        navigateToUserHome(context, nickName);
                    }
                }
            }
        }));
    }

    /**
     * Runs the nickname lookup on an io thread with the userId and access_token stored in
     * preferences, then handles the result on the main thread, where the toast and navigation take
     * place. A lookup error is only printed, with no toast.
     */
    public static void navigateToUserHome(Context context, String nickName)
    {
        Flowable.create(new FlowableOnSubscribe<String[]>()
        {
            @Override
            public void subscribe(FlowableEmitter<String[]> flowableEmitter) throws Exception
            {
                String[] o = NoveltyInfoDataManager.fetchUserIdByNickName(
                        PreferenceUtils.getString3(context, "userId"),
                        PreferenceUtils.getString3(context, "access_token"),
                        nickName);
                flowableEmitter.onNext(o);
                flowableEmitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String[]>()
                {
                    @Override
                    public void accept(String[] result) throws Exception
                    {
                        // result[0] equal to "0" counts as success and result[1] as the target id;
                        // any other status, or a null or empty id, shows the same toast.
                        if ("0".equals(result[0]))
                        {
                            String otherId = result[1];
                            if (otherId != null && otherId.length() > 0)
                                ARouter.getInstance().build("/main/UserHomeActivity").withString("otherId", otherId).navigation();
                            else
                                ToastUtil.showShort(context, "用户不存在");
                        }
                        else
                        {
                            ToastUtil.showShort(context, "用户不存在");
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
                    // Completion needs no work, because the single result is fully handled in the
                    // success consumer.
                    @Override
                    public void run() throws Exception
                    {

                    }
                });
    }
}
