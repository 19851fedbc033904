/*
 * Exposes IM actions to bound clients through a Messenger. A client sends a Message whose what
 * field picks the action and whose data Bundle carries the arguments. The reply Message goes back
 * to msg.replyTo with an int stored under "type". Most handled codes call one ImMessageSender
 * method, or clear stored notices through NoticeMessageDao, before replying; code 8 replies
 * without doing anything else. Send actions also put the resulting IMMessage in the reply under
 * "replyMessage". Codes outside the switch get no reply.
 */
package com.velrivex.youyu.app.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.velrivex.youyu.lib.data.dao.NoticeMessageDao;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class SendIMConnectService extends Service {

    /**
     * The Handler uses the no-argument constructor, so it binds to the looper of the thread that
     * constructs the service. Requests are handled one at a time there, and every ImMessageSender
     * call below runs on that thread.
     */
    private Messenger messenger = new Messenger(new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A fresh reply Message is obtained for every request before the code is examined.
            // Only the cases that reply fill it and send it.
            Message mes = Message.obtain();
            // Reply codes do not mirror request codes: 0 answers 0; 1, 2, 3 and 6 answer 1; 4
            // answers 2; 5 answers 3; 7 answers 4; 8, 21 and 30 answer with their own value. A
            // client that sent code 6 must therefore wait for type 1.
            switch (msg.what) {
                case 0:
                    // Message.getData creates an empty Bundle when none was attached, so this
                    // check does not skip the case. Absent keys come back as null strings or 0
                    // ints and are passed on as such.
                    Bundle bundle0 = msg.getData();
                    if (bundle0 != null) {
                        String yxId0 = bundle0.getString("otherYxId");
                        IMMessage iMMessage0 = (IMMessage) bundle0.getSerializable("imMessage");
                        ImMessageSender.sendReceipt(yxId0, iMMessage0);
                        try {
                            Bundle me = new Bundle();
                            me.putInt("type", 0);
                            mes.setData(me);
                            // The request must carry replyTo, because the reply is sent straight
                            // to that Messenger. A RemoteException, such as the one raised for a
                            // client that has died, is only logged.
                            msg.replyTo.send(mes);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    Bundle bundle1 = msg.getData();
                    if (bundle1 != null) {
                        String yxId1 = bundle1.getString("otherYxId");
                        String textMessage1 = bundle1.getString("textMessage");
                        IMMessage iMMessage = ImMessageSender.sendText(yxId1, textMessage1);
                        try {
                            Bundle me = new Bundle();
                            me.putInt("type", 1);
                            // The client gets back the IMMessage that sendText returned, carried
                            // as a Serializable.
                            me.putSerializable("replyMessage", iMMessage);
                            mes.setData(me);
                            msg.replyTo.send(mes);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    Bundle bundle2 = msg.getData();
                    if (bundle2 != null) {
                        String yxId2 = bundle2.getString("otherYxId");
                        String imagePath2 = bundle2.getString("imagePath");
                        IMMessage iMMessage2 = ImMessageSender.sendImage(yxId2, imagePath2);
                        try {
                            Bundle me = new Bundle();
                            me.putInt("type", 1);
                            me.putSerializable("replyMessage", iMMessage2);
                            mes.setData(me);
                            msg.replyTo.send(mes);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 3:
                    Bundle bundle3 = msg.getData();
                    if (bundle3 != null) {
                        String yxId3 = bundle3.getString("otherYxId");
                        String audioPath3 = bundle3.getString("audioPath");
                        // getInt yields 0 when "time" is missing, so an absent duration reaches
                        // sendAudio as 0.
                        int time3 = bundle3.getInt("time");
                        IMMessage iMMessage3 = ImMessageSender.sendAudio(yxId3, audioPath3, time3);
                        try {
                            Bundle me = new Bundle();
                            me.putInt("type", 1);
                            me.putSerializable("replyMessage", iMMessage3);
                            mes.setData(me);
                            msg.replyTo.send(mes);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4:
                    Bundle bundle4 = msg.getData();
                    if (bundle4 != null) {
                        IMMessage lastMessage = (IMMessage) bundle4.getSerializable("imMessage");
                        // In the request, the key "type" holds an argument. The reply uses the
                        // same key for its code 2, so the two meanings must be kept apart.
                        int type = bundle4.getInt("type");
                        int limit = bundle4.getInt("limit");
                        boolean flag = bundle4.getBoolean("flag");
                        ImMessageSender.queryHistory(lastMessage, type, limit, flag);
                        try {
                            Bundle me = new Bundle();
                            // The reply is sent as soon as queryHistory returns. It carries no
                            // query result, only the code.
                            me.putInt("type", 2);
                            mes.setData(me);
                            msg.replyTo.send(mes);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 5:
                    Bundle bundle5 = msg.getData();
                    if (bundle5 != null) {
                        IMMessage lastMessage = (IMMessage) bundle5.getSerializable("imMessage");
                        int limit = bundle5.getInt("limit");
                        // A missing "persist" key reads as false.
                        boolean persist = bundle5.getBoolean("persist");
                        ImMessageSender.pullHistory(lastMessage, limit, persist);
                        try {
                            Bundle me = new Bundle();
                            me.putInt("type", 3);
                            mes.setData(me);
                            msg.replyTo.send(mes);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 6: {
                    Bundle bundle6 = msg.getData();
                    if (bundle6 != null) {
                        String yxId = bundle6.getString("otherYxId");
                        String catalog6 = bundle6.getString("catalog");
                        String chartLet6 = bundle6.getString("chartLet");
                        IMMessage iMMessage = ImMessageSender.sendSticker(yxId, catalog6, chartLet6);
                        try {
                            Bundle me = new Bundle();
                            me.putInt("type", 1);
                            me.putSerializable("replyMessage", iMMessage);
                            mes.setData(me);
                            msg.replyTo.send(mes);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case 7: {
                    Bundle bundle6 = msg.getData();
                    if (bundle6 != null) {
                        String yxId = bundle6.getString("otherYxId");
                        // The request's "type" is passed to recordAndSendAudio. The reply code is
                        // fixed at 4 whatever that value was.
                        int type7 = bundle6.getInt("type");
                        ImMessageSender.recordAndSendAudio(yxId, type7);
                        try {
                            Bundle me = new Bundle();
                            me.putInt("type", 4);
                            mes.setData(me);
                            msg.replyTo.send(mes);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                // Answers with code 8 without reading data or calling the sender, so it only
                // confirms that the service is reachable.
                case 8:
                    try {
                        Bundle me = new Bundle();
                        me.putInt("type", 8);
                        mes.setData(me);
                        msg.replyTo.send(mes);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 21:
                    Bundle bundle14 = msg.getData();
                    if (bundle14 != null) {
                        // The user id comes from the stored preferences, not from the request, and the
                        // request bundle's contents are never read.
                        String userIds = PreferenceUtils.getString3(SendIMConnectService.this, "userId");
                        // The reply 21 is sent once deleteByUserId returns.
                        NoticeMessageDao.getInstance().deleteByUserId(userIds);
                        try {
                            Bundle me = new Bundle();
                            me.putInt("type", 21);
                            mes.setData(me);
                            msg.replyTo.send(mes);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 30:
                    Bundle bundle15 = msg.getData();
                    if (bundle15 != null) {
                        String otherId = bundle15.getString("otherId");
                        String otherYxId = bundle15.getString("otherYxId");
                        String otherName = bundle15.getString("otherName");
                        String otherImage = bundle15.getString("otherImage");
                        String otherType = bundle15.getString("otherType");

                        // The local user's identity arrives in the same Bundle as the peer's. All
                        // nine strings are passed on unchecked, so any missing key reaches
                        // queryRecentThenSend as null.
                        String myUserId = bundle15.getString("myUserId");
                        String myHeadUrl = bundle15.getString("myHeadUrl");
                        String myType = bundle15.getString("myType");
                        String myYunXinId = bundle15.getString("myYunXinId");
                        ImMessageSender.queryRecentThenSend(otherId, otherYxId, otherName, otherImage, otherType, myUserId, myHeadUrl, myType, myYunXinId);
                        try {
                            Bundle me = new Bundle();
                            me.putInt("type", 30);
                            mes.setData(me);
                            msg.replyTo.send(mes);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding client gets the same Messenger binder, so all clients share one Handler
        // and one queue of requests.
        return messenger.getBinder();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
