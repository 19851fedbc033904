/*
 * Fetches sticker tag lists over HTTP and exchanges messages with StickerService across a
 * Messenger binding. Each of the two static fetchers sends one request and parses the "tagList"
 * array of a successful response into StickerSaveBean objects, marking class entries with sticker
 * type 1 and detail entries with type 2. The singleton binds the service and sends numbered
 * request messages whose replyTo is its own reply messenger. It dispatches each reply by its
 * "type" value to the StickerDataListener or to callbacks held by PublishImageRegistry. Requests
 * made before the connection completes, or after unbinding, are not sent.
 */
package com.velrivex.youyu.app.publishimage.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.velrivex.youyu.lib.data.table.StickerSaveBean;
import com.velrivex.youyu.lib.data.table.TagMessageBean;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;
import com.velrivex.youyu.lib.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerDataManager {

    // 单例实例
    private static StickerDataManager instance = null;
    // 服务连接
    private StickerServiceConnection connection;
    // 服务信使
    private Messenger serviceMessenger;
    // 数据监听器
    private StickerDataListener listener;
    // 连接状态标志
    private boolean connected = false;

    // 接口：表情数据监听
    public interface StickerDataListener {
        // 所有表情加载完成
        void onAllStickersLoaded(List<StickerSaveBean> stickers);
        // 分类表情加载完成
        void onTypeStickersLoaded(List<StickerSaveBean> stickers);
    }

    /**
     * 
     * 方法：批量获取分类表情数据
     */
    public static List<StickerSaveBean> fetchClassStickers(String param1, int param2) {
        // Starts empty and is returned as it is when the request fails, the code is not "0", or
        // parsing throws; entries parsed before an exception are kept.
        List<StickerSaveBean> collection = new ArrayList<>();
        // A null category number is sent as an empty string; param2 is sent as its decimal text,
        // so 20 becomes "20".
        if (param1 == null) {
            param1 = "";
        }
        // Sends "no" and "size" to the type-tag endpoint; a null response means no data, and the
        // empty list is returned.
        Response resp = ApiClient.executeHttp(
            "GetStickerDataManager_getClassStickerData",
            "/api/1.0/tag/getTypeTag",
            new RequestConfig.ParamsBuilder()
                .addParam("no", param1)
                .addParam("size", "" + param2)
                .build()
        );
        if (resp != null) {
            try {
                // Reads the whole body as text; the finally block closes the body whether parsing
                // succeeds or throws.
                String respStr = resp.body().string();
                JSONObject respObj = new JSONObject(respStr);
                // Only a "code" equal to the string "0" counts as success; any other code, or a
                // missing "data" or "tagList", yields an empty list.
                if (!respObj.isNull("code") && "0".equals(respObj.getString("code"))) {
                    if (!respObj.isNull("data")) {
                        JSONObject dataObj = respObj.getJSONObject("data");

                        if (!dataObj.isNull("tagList")) {
                            JSONArray tagArr = dataObj.getJSONArray("tagList");

                            for (int i = 0; i < tagArr.length(); i++) {
                                JSONObject item = tagArr.getJSONObject(i);
                                StickerSaveBean beanObj = new StickerSaveBean();
                                // Type 1 marks a class-level entry, the value
                                // StickerSaveProviderImpl.loadAllStickers filters on; the local
                                // row id is cleared.
                                beanObj.setStickerType(1);
                                beanObj.setId(null);

                                // Each field is copied only when it is present and non-null in the
                                // JSON, so absent fields keep the bean's defaults.
                                if (!item.isNull("tagType")) {
                                    String typeStr = item.getString("tagType");
                                    beanObj.setStickerTypeName(typeStr);
                                }
                                if (!item.isNull("tagUrl")) {
                                    String urlStr = item.getString("tagUrl");
                                    beanObj.setStickerUrl(urlStr);
                                }
                                if (!item.isNull("tagName")) {
                                    String nameStr = item.getString("tagName");
                                    beanObj.setStickerName(nameStr);
                                }
                                if (!item.isNull("tagIndex")) {
                                    int idxNum = item.getInt("tagIndex");
                                    beanObj.setStickerIndex(idxNum);
                                }
                                if (!item.isNull("id")) {
                                    String idStr = item.getString("id");
                                    beanObj.setStickerId(idStr);
                                }
                                collection.add(beanObj);
                            }
                        }
                    }
                }
            } catch (IOException | JSONException errEx) {
                // Errors are only printed, so the caller cannot tell a failure from an empty tag
                // list.
                errEx.printStackTrace();
            } finally {
                if (resp.body() != null) {
                    resp.body().close();
                }
            }
        }
        return collection;
    }

    /**
     * 
     * 方法：批量获取表情详情数据
     */
    public static List<StickerSaveBean> fetchStickerDetails(String ignored, String param1, int param2) {
        // The first argument is not used; param1 goes out as "tagIndex" and param2 as the "size"
        // text.
        List<StickerSaveBean> collection = new ArrayList<>();
        Response resp = ApiClient.executeHttp(
            "GetStickerDataManager_getStickerDetailData",
            "/api/1.0/tag/getTypeTagList",
            new RequestConfig.ParamsBuilder()
                .addParam("tagIndex", param1)
                .addParam("size", "" + param2)
                .build()
        );
        if (resp != null) {
            try {
                String respStr = resp.body().string();
                JSONObject respObj = new JSONObject(respStr);

                if (!respObj.isNull("code") && "0".equals(respObj.getString("code"))) {
                    if (!respObj.isNull("data")) {
                        JSONObject dataObj = respObj.getJSONObject("data");
                        if (!dataObj.isNull("tagList")) {
                            JSONArray tagArr = dataObj.getJSONArray("tagList");
                            for (int i = 0; i < tagArr.length(); i++) {
                                JSONObject item = tagArr.getJSONObject(i);
                                StickerSaveBean beanObj = new StickerSaveBean();
                                // Type 2 marks a detail entry, the value
                                // StickerSaveProviderImpl.loadStickersByType filters on together
                                // with the type name.
                                beanObj.setStickerType(2);
                                beanObj.setId(null);

                                if (!item.isNull("tagType")) {
                                    String typeStr = item.getString("tagType");
                                    beanObj.setStickerTypeName(typeStr);
                                }
                                if (!item.isNull("tagUrl")) {
                                    String urlStr = item.getString("tagUrl");
                                    beanObj.setStickerUrl(urlStr);
                                }
                                if (!item.isNull("tagName")) {
                                    String nameStr = item.getString("tagName");
                                    beanObj.setStickerName(nameStr);
                                }
                                if (!item.isNull("tagIndex")) {
                                    int idxNum = item.getInt("tagIndex");
                                    beanObj.setStickerIndex(idxNum);
                                }
                                if (!item.isNull("id")) {
                                    String idStr = item.getString("id");
                                    beanObj.setStickerId(idStr);
                                }
                                collection.add(beanObj);
                            }
                        }
                    }
                }
            } catch (IOException | JSONException errEx) {
                errEx.printStackTrace();
            } finally {
                if (resp.body() != null) {
                    resp.body().close();
                }
            }
        }
        return collection;
    }

    // 私有构造方法
    private StickerDataManager() {
    }

    // 静态方法：获取单例实例
    public static StickerDataManager getInstance() {
        // The lock is taken only while no instance exists; later calls return the stored instance
        // without locking.
        if (instance == null) {
            synchronized (StickerDataManager.class) {
                if (instance == null) {
                    instance = new StickerDataManager();
                }
            }
        }
        return instance;
    }

    // 绑定服务
    public void bindService(Context context) {
        // Each call creates a new connection object that replaces the previous one, and
        // BIND_AUTO_CREATE starts StickerService if it is not running; the link is only usable
        // after onServiceConnected runs asynchronously.
        Intent intent = new Intent(context, StickerService.class);
        connection = new StickerServiceConnection();
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    // 解绑服务
    public void unbindService(Context context) {
        try {
            if (context != null) {
                // Only a completed connection is unbound; an exception from unbinding is printed
                // and swallowed.
                if (connected && connection != null) {
                    context.unbindService(connection);
                    // onServiceDisconnected is not called for an unbind, so the state is reset
                    // here.
                    serviceMessenger = null;
                    connected = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 服务连接监听器
    private class StickerServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the service's binder so requests can be sent; from this point the request
            // methods actually deliver messages.
            serviceMessenger = new Messenger(service);
            connected = true;
            LogUtils.log("GetStickerDataManager", "连接数据成功");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service process goes away; clearing the messenger turns later
            // requests into no-ops until the system reconnects.
            serviceMessenger = null;
            connected = false;
        }
    }

    // 回复信使，用于处理服务的返回消息
    private android.os.Messenger replyMessenger = new android.os.Messenger(new android.os.Handler() {
        // Replies arrive on the thread whose looper backs this handler; the no-argument Handler
        // takes the looper of the thread that first calls getInstance, because this field is built
        // in the constructor.
        @Override
        public void handleMessage(android.os.Message msg) {
           
            Bundle bundle = msg.getData();

            if (bundle != null) {
                // The class loader lets the bundle rebuild the StickerSaveBean and TagMessageBean
                // parcelables it carries; a missing "type" reads as -1 and matches no branch.
                bundle.setClassLoader(getClass().getClassLoader());
                int bundleType = bundle.getInt("type",-1);
                //查询表情数据的回调
                if(bundleType == 0){
                    // Type 0 acknowledges a sticker save and is only logged.
                    LogUtils.log("GetStickerDataManager","数据已经插入");

                }else if(bundleType == 1){
                    // Type 1 carries every class-level sticker; the service always sends a list,
                    // possibly empty, and with no listener set the reply is dropped.
                    ArrayList<StickerSaveBean> list = bundle.getParcelableArrayList("list");
                    if(listener!=null) {
                        listener.onAllStickersLoaded(list);
                    }
                }else if(bundleType == 2){
                    // Type 2 is sorted ascending by stickerIndex before delivery, so indexes 3, 1,
                    // 2 arrive as 1, 2, 3; the comparisons avoid subtraction, so extreme index
                    // values cannot overflow.
                    ArrayList<StickerSaveBean> list = bundle.getParcelableArrayList("list");
                    /**
                     * 按照顺序进行排列数据
                     */
                    if(list!=null){
                        //表示这个数量是要进行排序的
                        Collections.sort(list, new Comparator<StickerSaveBean>() {
                            @Override
                            public int compare(StickerSaveBean o1, StickerSaveBean o2) {

                                if(o1.getStickerIndex() > o2.getStickerIndex()){
                                    return 1;
                                }else if(o1.getStickerIndex() < o2.getStickerIndex()){
                                    return -1;
                                }else{
                                    return 0;
                                }

                            }
                        });
                    }

                    if(listener!=null) {
                        listener.onTypeStickersLoaded(list);
                    }
                }
                // A second if-chain starts here, but because type values are distinct, at most one
                // branch of either chain runs for a reply.
                if(bundleType == 3){
                    //保存标签的回复

                    LogUtils.log("TagDataHandler","对象已经插入");

                }else if(bundleType == 4){
                    //批量查询标签回复的结果

                    boolean result = bundle.getBoolean("flag",false);

                    // A false flag means the service found no tags; that reply carries no list or
                    // offset, and only the style provider is told, with null.
                    if(result){
                        //这段是查询成功

                        ArrayList<TagMessageBean> resultData = bundle.getParcelableArrayList("bean");

                        int offSet = bundle.getInt("offset");

                        // Offset -1 reaches both the view callback and the style provider, a
                        // positive offset reaches only the view callback, and an offset of 0 or
                        // below -1 reaches neither.
                        if(offSet == -1){
                            if(PublishImageRegistry.getInstance().getViewCallback()!=null) {
                                PublishImageRegistry.getInstance().getViewCallback().onTagListLoaded(resultData);
                            }
                            if(PublishImageRegistry.getInstance().getStyleProvider()!=null) {
                                PublishImageRegistry.getInstance().getStyleProvider().onTagsLoaded(resultData);
                            }
                        }else if(offSet>0){
                            if(PublishImageRegistry.getInstance().getViewCallback()!=null) {
                                PublishImageRegistry.getInstance().getViewCallback().onTagListLoaded(resultData);
                            }
                        }
                        LogUtils.log("TagDataHandler","批量数据已经查到");
                    }else{
                        if(PublishImageRegistry.getInstance().getStyleProvider()!=null) {
                            PublishImageRegistry.getInstance().getStyleProvider().onTagsLoaded(null);
                        }
                    }
                }else if(bundleType == 5){

                    // Type 5 carries the user's id, token, head image URL, user type and name,
                    // which are forwarded unchanged to the publish callback if one is registered.
                    String userId = bundle.getString("userId");
                    String token = bundle.getString("token");

                    String headUrl = bundle.getString("headUrl");
                    String userType = bundle.getString("userType");
                    String userName = bundle.getString("userName");
                    if(PublishImageRegistry.getInstance().getPublishCallback()!=null) {
                        PublishImageRegistry.getInstance().getPublishCallback().onUserInfoLoaded(userId, token,headUrl,userType,userName);
                    }
                }
            }
        }
    });

    // 请求加载所有表情数据
    public void requestAllStickers() {
        // Code 1 asks the service for all class-level stickers; the answer comes back as a type 1
        // reply through replyMessenger.
        Message msg = Message.obtain();
        msg.what = 1;
        try {
            msg.replyTo = replyMessenger;
            // Without a live connection the message is silently not sent, and no reply will
            // follow.
            if (serviceMessenger != null) {
                serviceMessenger.send(msg);
            }
        } catch (RemoteException errEx1) {
            errEx1.printStackTrace();
        }
    }

    // 根据类型请求加载表情数据
    public void requestStickersByType(String tagType) {
        Message msg = Message.obtain();
        // Code 2 asks for detail stickers whose type name equals tagType; the type 2 reply is
        // sorted before it reaches the listener.
        msg.what = 2;
        Bundle bundle = new Bundle();
        bundle.putString("tagType", tagType);
        msg.setData(bundle);
        try {
            msg.replyTo = replyMessenger;
            if (serviceMessenger != null) {
                serviceMessenger.send(msg);
            }
        } catch (RemoteException errEx1) {
            errEx1.printStackTrace();
        }
    }

    // 保存标签数据
    public void saveTag(com.velrivex.youyu.lib.data.table.TagMessageBean params) {
        Message msg = Message.obtain();
        // Code 3 stores one tag message in the service process; its type 3 reply is only logged.
        msg.what = 3;
        Bundle bundle = new Bundle();
        bundle.putParcelable("bean", params);
        msg.setData(bundle);
        try {
            msg.replyTo = replyMessenger;
            if (serviceMessenger != null) {
                serviceMessenger.send(msg);
            }
        } catch (RemoteException errEx1) {
            errEx1.printStackTrace();
        }
    }

    // 根据偏移量请求加载标签数据
    public void requestTagsByOffset(int param) {
        Message msg = Message.obtain();
        // Code 4 requests a batch of tag messages from the given offset; how the reply is routed
        // depends on whether that offset is -1 or positive.
        msg.what = 4;
        Bundle bundle = new Bundle();
        bundle.putInt("offset", param);
        msg.setData(bundle);
        try {
            msg.replyTo = replyMessenger;
            if (serviceMessenger != null) {
                serviceMessenger.send(msg);
            }
        } catch (RemoteException errEx1) {
            errEx1.printStackTrace();
        }
    }

    // 请求加载用户信息
    public void requestUserInfo() {
        Message msg = Message.obtain();
        // Code 5 asks for the stored user details, answered by a type 5 reply that is routed to
        // the publish callback.
        msg.what = 5;
        try {
            msg.replyTo = replyMessenger;
            if (serviceMessenger != null) {
                serviceMessenger.send(msg);
            }
        } catch (RemoteException errEx1) {
            errEx1.printStackTrace();
        }
    }

    // 设置数据监听器
    public void setListener(StickerDataListener lstnr) {
        // Replaces any earlier listener; a null listener makes type 1 and type 2 replies go
        // undelivered.
        this.listener = lstnr;
    }
}
