/*
 * Bound service that answers numbered requests arriving through a Messenger. It reads and writes
 * stickers via StickerSaveFacade, tag messages via TagMessageServiceProxy, and user details via
 * preferences and UserInfoRepository. Each handled request sends one reply to the sender's replyTo
 * messenger with a "type" equal to the request code, and StickerDataManager's reply handler uses
 * that type to route it. All clients share the single messenger returned from onBind, so requests
 * are processed one at a time on the handler's thread.
 */
package com.velrivex.youyu.app.publishimage.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.velrivex.youyu.lib.data.dao.UserInfoRepository;
import com.velrivex.youyu.lib.data.table.StickerSaveBean;
import com.velrivex.youyu.lib.data.table.TagMessageBean;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerService extends Service {

    /**
     * The handler is built during service construction, which Android performs on the main thread,
     * so every request, including its database work, runs there one after another.
     */
    private Messenger messenger = new Messenger(new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // One reply message is obtained up front and filled by whichever case runs; an
            // unrecognised code sends nothing.
            Message message = Message.obtain();
            switch (msg.what){
                case 0:
                    //请求保存数据
                    Bundle bundle = msg.getData();

                    // getData creates an empty Bundle when the sender attached none, so these null
                    // checks pass even for bare requests such as code 1.
                    if(bundle != null){
                        // Needed so the parcelable StickerSaveBean list can be rebuilt from the
                        // bundle.
                        bundle.setClassLoader(getClass().getClassLoader());
                        List<StickerSaveBean> list = bundle.getParcelableArrayList("list");
                        //这里调用数据库的操作相关
                        StickerSaveFacade.getInstance().saveStickers(list);

                        // The acknowledgement carries only type 0 and reports nothing about the
                        // result of the save.
                        try {
                            Bundle bnd = new Bundle();
                            bnd.putInt("type",0);
                            message.setData(bnd);
                            msg.replyTo.send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    //请求查询所有的表情数据

                    Bundle bundle1 = msg.getData();
                    if (bundle1 != null) {
                        //读取所有的表情数据
                        List<StickerSaveBean> list = StickerSaveFacade.getInstance().loadAllStickers();
                        // The query result is copied into an ArrayList because
                        // putParcelableArrayList takes only that type; a null or empty result
                        // becomes an empty list.
                        ArrayList<StickerSaveBean> lst = new ArrayList<>();
                        if(list!=null && list.size()>0){
                            for(StickerSaveBean stickerSaveBean:list){
                                lst.add(stickerSaveBean);
                            }
                        }

                        try {
                            Bundle bnd = new Bundle();
                            bnd.putInt("type",1);
                            bnd.putParcelableArrayList("list",lst);
                            message.setData(bnd);
                            msg.replyTo.send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    //请求查询某一类类型的表情数据
                    Bundle bundle2= msg.getData();

                    if(bundle2 != null) {
                        String tagType = bundle2.getString("tagType");
                        // Only type 2 stickers whose type name equals tagType are returned; a null
                        // or empty tagType gives an empty reply list.
                        List<StickerSaveBean> list = StickerSaveFacade.getInstance().loadStickersByType(tagType);
                        ArrayList<StickerSaveBean> lst = new ArrayList<>();
                        if(list!=null && list.size()>0){
                            for(StickerSaveBean stickerSaveBean:list){
                                lst.add(stickerSaveBean);
                            }
                        }

                        try {
                            Bundle bnd = new Bundle();
                            bnd.putInt("type",2);
                            bnd.putParcelableArrayList("list",lst);
                            message.setData(bnd);
                            msg.replyTo.send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 3:
                    Bundle bundle3 = msg.getData();
                    if (bundle3 != null) {

                        bundle3.setClassLoader(getClass().getClassLoader());
                        //这里调用数据库的操作相关
                        TagMessageBean tagMessageBean = bundle3.getParcelable("bean");
                        // Stores one tag message; the reply confirms only that the request was
                        // handled.
                        TagMessageServiceProxy.getInstance().saveTagMessage(tagMessageBean);
                        try {
                            Bundle bnd = new Bundle();
                            bnd.putInt("type",3);
                            message.setData(bnd);
                            msg.replyTo.send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4:
                    Bundle bundle4 = msg.getData();
                    if (bundle4 != null) {
                        //这里请求的是批量的数据查询，偏移量为多少

                        int offSet = bundle4.getInt("offset");
                        // A non-empty result is sent with flag true, the list under "bean" and the
                        // requested offset echoed back; otherwise flag false is sent without a
                        // list or offset.
                        List<TagMessageBean> resList = TagMessageServiceProxy.getInstance().queryTagMessages(offSet);
                        if(resList!=null && resList.size()>0){
                            ArrayList<TagMessageBean> res = new ArrayList<>();
                            for(TagMessageBean tagMessageBean1:resList){
                                res.add(tagMessageBean1);
                            }
                            try {
                                Bundle bnd = new Bundle();
                                bnd.putInt("type",4);
                                bnd.putBoolean("flag",true);
                                bnd.putParcelableArrayList("bean",res);
                                bnd.putInt("offset",offSet);
                                message.setData(bnd);
                                msg.replyTo.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }else{
                            try {
                                Bundle bnd = new Bundle();
                                bnd.putInt("type",4);
                                bnd.putBoolean("flag",false);
                                message.setData(bnd);
                                msg.replyTo.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case 5:

                    // Code 5 reads no bundle: the user id and token come from preferences, and the
                    // rest from the stored user record for that id.
                    String userId = PreferenceUtils.getString3(StickerService.this,"userId");
                    String token = PreferenceUtils.getString3(StickerService.this,"access_token");

                    String headUrl="";
                    String userType="";
                    String userName="";

                    UserInfoTableBean bean = UserInfoRepository.getInstance().loadUserInfo(userId);
                    // Without a stored record, the head URL, user type and name stay empty
                    // strings.
                    if(bean!=null){
                        headUrl = bean.getSmallHeadUrl();
                        userType = bean.getUserType();
                        userName = bean.getUserName();
                    }

                    try {
                        Bundle bnd = new Bundle();
                        // Missing preference values are sent as empty strings, so the receiver
                        // gets an empty id rather than null.
                        if(userId==null){
                            userId = "";
                        }
                        if(token ==null){
                            token = "";
                        }
                        bnd.putInt("type",5);
                        bnd.putString("userId",userId);
                        bnd.putString("token",token);
                        bnd.putString("headUrl",headUrl);
                        bnd.putString("userType",userType);
                        bnd.putString("userName",userName);
                        message.setData(bnd);
                        msg.replyTo.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }



                    break;

            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        // Every client binding gets the same messenger, so all clients share one handler and its
        // queue.
        return messenger.getBinder();
    }
}
