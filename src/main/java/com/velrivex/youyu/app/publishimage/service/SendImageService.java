/*
 * Runs publish jobs in the background. onStartCommand reads a job kind from the intent and hands
 * its extras to one of four paths: a set of tagged images, a video with a cover image, a stored
 * record sent as a video, or a stored record of images to resend. Each path compresses files and
 * uploads them one by one to cloud storage on an RxJava io thread. It then posts the text,
 * location and a JSON description of the media through PublishApi and reads the reply with
 * parseSendResult. Outcomes reach other components as broadcasts: PUBLISH_ERROR_INFO for an upload
 * error, and ImageAndFreshSendState (plus ImageAndFreshSendState_sx for publish type "3") carrying
 * state, code, id and time. The fields selectedImages and resultCode are shared between calls and
 * threads, and selectedImages must be set before buildTagJson runs.
 */
package com.velrivex.youyu.app.publishimage.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.velrivex.youyu.app.publishimage.bean.SelectImageBean;
import com.velrivex.youyu.app.publishimage.tagview.ImageScaleUtils;
import com.velrivex.youyu.app.publishimage.util.PublishApi;
import com.velrivex.youyu.app.publishimage.view.BitmapComposer;
import com.velrivex.youyu.app.publishimage.view.StickerData;
import com.velrivex.youyu.app.publishimage.view.StickerItem;
import com.velrivex.youyu.app.publishimage.view.StickerManager;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.data.table.TagViewBean;
import com.velrivex.youyu.lib.http.AppUrls;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.http.QiniuUploader;
import com.velrivex.youyu.lib.util.BitmapSaver;
import com.velrivex.youyu.lib.util.BitmapUtils;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.FileUtils;
import com.velrivex.youyu.lib.util.ImageCompressor;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.lib.util.LogUtils;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.ThreadPoolUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送图片信息服务
 */
public class SendImageService extends Service {

    /**
     * Code from the most recent publish reply, as parsed by parseSendResult. Every path writes and
     * reads this one field from background threads. So a broadcast sent after a failed upload
     * carries whatever an earlier publish on this service left here, or null if no publish has run
     * yet.
     */
    private String resultCode;

    /**
     * Images of the latest type "1" job. onStartCommand stores them here before calling
     * sendSelectedImages because buildTagJson reads this field instead of a parameter. A newer
     * type "1" start replaces the list.
     */
    private ArrayList<SelectImageBean> selectedImages;

    /**
     * Screen width in pixels, read once in onCreate, which the system runs before any
     * onStartCommand. The sticker step passes it to ImageScaleUtils.fitSize so the sticker canvas
     * matches the size the image had on screen.
     */
    private int screenWidth;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binder is offered, so clients start work with startService and intent extras rather
        // than by binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.screenWidth = DisplayUtil.getScreenWidth(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can be handed a null intent, and such a start does nothing. A type
        // value other than "1" to "4" is also ignored without any broadcast.
        if (intent != null) {
            String type = intent.getStringExtra("type");
            // Type "1", tagged images. All job values come from the "data" bundle, which this
            // branch expects to be present.
            if ("1".equals(type)) {
                Bundle bundle = intent.getBundleExtra("data");
                // The list is stored in the field before sendSelectedImages runs, because that
                // method starts with buildTagJson, which reads the field.
                selectedImages = bundle.getParcelableArrayList("imageList");
                String userId = bundle.getString("userId");
                String uuid = bundle.getString("uuid");
                String token = bundle.getString("token");
                String message = bundle.getString("message");
                String contentType = bundle.getString("contentType");
                String longitude = bundle.getString("longitude");
                String latitude = bundle.getString("latitude");
                String geographic = bundle.getString("geographic");
                String longitudeU = bundle.getString("longitudeU");
                String latitudeU = bundle.getString("latitudeU");
                String geographicU = bundle.getString("geographicU");
                // Tag beans for all images in one list. buildTagJson later splits them per image
                // by comparing each tag's image path with the image's file path.
                ArrayList<TagViewBean> tagViewBeanList = bundle.getParcelableArrayList("tagViewBeans");
                String publishType = bundle.getString("fType");
                String priType = bundle.getString("priType");
                // The topic is read only for publish type "3". Other types pass an empty string,
                // which they use only in error report text, since only publishRewardTopic takes a
                // topic.
                String topic = "";
                if ("3".equals(publishType)) {
                    topic = bundle.getString("topic");
                }
                sendSelectedImages(selectedImages, userId, uuid, token, message, contentType, publishType, topic, longitude, latitude, geographic, longitudeU, latitudeU, geographicU, tagViewBeanList, priType);
            }
            else if ("2".equals(type)) {
                String noveltyMsg = intent.getStringExtra("data");
                String token = intent.getStringExtra("token");
                NoveltyTableBean bean = JsonUtil.fromJson(noveltyMsg, NoveltyTableBean.class);
                resendNovelty(bean, token);
            }
            else if ("3".equals(type)) {
                Bundle bundle = intent.getBundleExtra("data");
                String videoUrl = bundle.getString("videoUrl");
                String userId = bundle.getString("userId");
                String uuid = bundle.getString("uuid");
                String token = bundle.getString("token");
                String message = bundle.getString("message");
                String contentType = bundle.getString("contentType");
                String imagePath = bundle.getString("imagePath");
                int time = bundle.getInt("time");
                String publishType = bundle.getString("fType");
                String longitude = bundle.getString("longitude");
                String latitude = bundle.getString("latitude");
                String geographic = bundle.getString("geographic");
                String longitudeU = bundle.getString("longitudeU");
                String latitudeU = bundle.getString("latitudeU");
                String geographicU = bundle.getString("geographicU");
                String priType = bundle.getString("priType");
                String topic = "";
                if ("3".equals(publishType)) {
                    topic = bundle.getString("topic");
                }
                if (videoUrl.startsWith("file")) {
                    sendImageFile(videoUrl.substring(7), userId, uuid, token, message, contentType, imagePath, time, 0, publishType, topic, longitude, latitude, geographic, longitudeU, latitudeU, geographicU, priType);
                } else {
                    sendImageFile(videoUrl, userId, uuid, token, message, contentType, imagePath, time, 0, publishType, topic, longitude, latitude, geographic, longitudeU, latitudeU, geographicU, priType);
                }
            }
            else if ("4".equals(type)) {
                String noveltyMsg = intent.getStringExtra("data");
                String token = intent.getStringExtra("token");
                NoveltyTableBean bean = JsonUtil.fromJson(noveltyMsg, NoveltyTableBean.class);
                sendNovelty(bean, token);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 视频类型，先上传封面图片，再上传视频
     */
    private void sendImageFile(final String videoUrl, final String userId, final String uuid, final String token, final String message, final String contentType, final String imagePath, final int time, final int sendType, final String publishType, final String topic, final String longitude, final String latitude, final String geographic, final String longitudeU, final String latitudeU, final String geographicU, final String priType) {
        // Both storage keys get a fresh random UUID on every call, so a resend uploads to new keys
        // instead of over earlier ones. The same two keys are later written into the publish JSON
        // by buildVideoJson, which ties the post to these uploads.
        final String imageKey = AppUrls.freshImagePath(UUID.randomUUID().toString() + ".jpg");
        final String videoKey = AppUrls.freshVideoPath(UUID.randomUUID().toString() + ".mp4");
        // sendType 1 comes only from sendNovelty. It announces the resend with ReSendFreshInfo
        // before any upload starts, and the value is repeated in every state broadcast of this
        // job.
        if (sendType == 1) {
            Intent sendIntent = new Intent("ReSendFreshInfo");
            sendBroadcast(sendIntent);
        }
        // One-element arrays give the anonymous subscriber, and the Runnable inside it, mutable
        // time, id and state values while the captured variables stay effectively final. They
        // start at "0", "0" and "1", which is what a failure broadcast carries.
        final String[] times = {"0"};
        final String[] freshIds = {"0"};
        final String[] states = {"1"};
        // Compression and the blocking cover upload need a background thread, so the chain
        // subscribes on an io thread and is observed on the main thread. The emitter sends plain
        // strings: "OK" once the cover and the video are both uploaded, "fail" for any failure,
        // and other text that is only logged.
        Flowable.create(new FlowableOnSubscribe<String>() {

            @Override
            public void subscribe(final FlowableEmitter<String> e) throws Exception {
                // A missing or empty cover path fails the post before any token is fetched or
                // anything is uploaded.
                if (imagePath != null && imagePath.length() > 0) {
                    // Compression may return null. In that case the original cover file is
                    // uploaded, and there is nothing to delete afterwards.
                    File compressedImageFile = ImageCompressor.compressImage(SendImageService.this, imagePath);
                    String sendImagePath = imagePath;
                    if (compressedImageFile != null) {
                        sendImagePath = compressedImageFile.getAbsolutePath();
                    }
                    if (sendImagePath.length() > 0) {
                        // fetchQiniuToken returns two strings. Index 0 is the upload token, and an
                        // empty one counts as failure. Index 1 is prepended to an object key to
                        // form the address requested after a successful upload.
                        String[] tokens = PublishApi.fetchQiniuToken(userId, token);
                        if (tokens[0].length() > 0) {
                            // The cover upload blocks this io thread until it finishes, so the
                            // video upload below can only start after the cover result is known.
                            ResponseInfo info = QiniuUploader.getInstance().uploadBlocking(sendImagePath, imageKey, tokens[0]);
                            // On an upload error, the job's inputs, the upload token and the
                            // response text are gathered into one report. It is broadcast as
                            // PUBLISH_ERROR_INFO, and setPackage limits delivery to receivers
                            // inside this app.
                            if (info != null && !info.isOK()) {
                                StringBuilder builder = new StringBuilder();
                                builder.append("userPublishInfo").append(" = ").append("{")
                                        .append(" ----------- ").append("start").append(" ------------")
                                        .append("\n").append("videoUrl").append(" = ").append(videoUrl)
                                        .append("\n").append("userId").append(" = ").append(userId)
                                        .append("\n").append("uuid").append(" = ").append(uuid)
                                        .append("\n").append("token").append(" = ").append(token)
                                        .append("\n").append("message").append(" = ").append(message)
                                        .append("\n").append("contentType").append(" = ").append(contentType)
                                        .append("\n").append("imagePath").append(" = ").append(imagePath)
                                        .append("\n").append("time").append(" = ").append(time)
                                        .append("\n").append("sendType").append(" = ").append(sendType)
                                        .append("\n").append("fType").append(" = ").append(publishType)
                                        .append("\n").append("topic").append(" = ").append(topic)
                                        .append("\n").append("longitude").append(" = ").append(longitude)
                                        .append("\n").append("latitude").append(" = ").append(latitude)
                                        .append("\n").append("geographic").append(" = ").append(geographic)
                                        .append("\n").append("longitudeU").append(" = ").append(longitudeU)
                                        .append("\n").append("latitudeU").append(" = ").append(latitudeU)
                                        .append("\n").append("geographicU").append(" = ").append(geographicU)
                                        .append("\n").append(" -------------- ").append("end").append(" --------------- ").append("}")
                                        .append("\n").append("qiNiuVideoImageInfo").append(" = ").append("{")
                                        .append(" -------------- ").append("start").append(" ------------")
                                        .append("\n").append("token").append(" = ").append(tokens[0])
                                        .append("\n").append("ResponseInfo").append(" = ").append(info.toString())
                                        .append("\n").append(" ------------ ").append("end").append(" -------------- ").append("}");
                                Intent intent = new Intent("PUBLISH_ERROR_INFO");
                                intent.setPackage(getPackageName());
                                intent.putExtra("errorInfo", builder.toString());
                                sendBroadcast(intent);
                            }
                            // After the cover succeeds, a GET for the cover's address with a
                            // display suffix is queued with no callback. Then "send picture
                            // success" is emitted for the log, and the video upload starts
                            // asynchronously. Its completion handler decides the final result.
                            if (info != null && info.isOK()) {
                                com.net.http.okhttp.HttpManager.get().url(ImageUrlSuffix.appendShowSuffix(tokens[1] + imageKey, "3")).build().enqueue(null);
                                e.onNext("send picture success");
                                QiniuUploader.getInstance().upload(SendImageService.this,
                                        videoUrl,
                                        videoKey,
                                        tokens[0],
                                        new UpCompletionHandler() {

                                            @Override
                                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                                // The report here needs both info and res. A failed
                                                // response without a JSON body still ends as "fail"
                                                // below, but no report is sent for it.
                                                if (info != null && res != null && !info.isOK()) {
                                                    StringBuilder builder = new StringBuilder();
                                                    builder.append("userPublishInfo").append(" = ").append("{")
                                                            .append(" ----------- ").append("start").append(" ------------")
                                                            .append("\n").append("videoUrl").append(" = ").append(videoUrl)
                                                            .append("\n").append("userId").append(" = ").append(userId)
                                                            .append("\n").append("uuid").append(" = ").append(uuid)
                                                            .append("\n").append("token").append(" = ").append(token)
                                                            .append("\n").append("message").append(" = ").append(message)
                                                            .append("\n").append("contentType").append(" = ").append(contentType)
                                                            .append("\n").append("imagePath").append(" = ").append(imagePath)
                                                            .append("\n").append("time").append(" = ").append(time)
                                                            .append("\n").append("sendType").append(" = ").append(sendType)
                                                            .append("\n").append("fType").append(" = ").append(publishType)
                                                            .append("\n").append("topic").append(" = ").append(topic)
                                                            .append("\n").append("longitude").append(" = ").append(longitude)
                                                            .append("\n").append("latitude").append(" = ").append(latitude)
                                                            .append("\n").append("geographic").append(" = ").append(geographic)
                                                            .append("\n").append("longitudeU").append(" = ").append(longitudeU)
                                                            .append("\n").append("latitudeU").append(" = ").append(latitudeU)
                                                            .append("\n").append("geographicU").append(" = ").append(geographicU)
                                                            .append("\n").append(" -------------- ").append("end").append(" --------------- ").append("}")
                                                            .append("\n").append("qiNiuVideoInfo").append(" = ").append("{")
                                                            .append(" -------------- ").append("start").append(" ------------")
                                                            .append("\n").append("ResponseInfo").append(" = ").append(info.toString())
                                                            .append("\n").append("JSONObject").append(" = ").append(res.toString())
                                                            .append("\n").append(" ------------ ").append("end").append(" -------------- ").append("}");
                                                    Intent intent = new Intent("PUBLISH_ERROR_INFO");
                                                    intent.setPackage(getPackageName());
                                                    intent.putExtra("errorInfo", builder.toString());
                                                    sendBroadcast(intent);
                                                }
                                                // With the network down the result is "fail"
                                                // whatever the response says. Otherwise it follows
                                                // info.isOK(). onComplete follows in both cases and
                                                // ends the stream.
                                                if (NetworkUtils.isNetworkAvailable(SendImageService.this)) {
                                                    if (info.isOK()) {
                                                        e.onNext("OK");
                                                    } else {
                                                        e.onNext("fail");
                                                    }
                                                } else {
                                                    e.onNext("fail");
                                                }
                                                e.onComplete();
                                            }
                                        },
                                        new UploadOptions(null, null, false,
                                                new UpProgressHandler() {

                                                @Override
                                                public void progress(String key, double percent) {
                                                    Log.i("qiniu", key + ": " + percent);
                                                }
                                            }, null));
                            } else {
                                // Cover upload returned no response or an error, so the video is
                                // never uploaded.
                                e.onNext("fail");
                            }
                        } else {
                            // No upload token was obtained, so nothing has been uploaded for this
                            // post.
                            e.onNext("fail");
                        }
                    } else {
                        e.onNext("fail");
                    }
                    // The compressed cover is removed once the blocking cover upload has returned,
                    // whether it worked or not. The asynchronous video upload never reads this
                    // file, so it can already be gone.
                    if (compressedImageFile != null) {
                        if (compressedImageFile.delete()) {
                            LogUtils.log("LuBan", "压缩图片删除成功");
                        } else {
                            LogUtils.log("LuBan", "压缩图片删除成功");
                        }
                    }
                } else {
                    // No cover path means no upload at all.
                    e.onNext("fail");
                }
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {

            // Only "OK" and "fail" trigger a state broadcast. Every other emitted string, such as
            // "send picture success", is only logged; a failed cover or video upload emits "fail".
            @Override
            public void accept(String result) throws Exception {
                LogUtils.log("SendImageService", result);
                if ("OK".equals(result)) {
                    // The publish request is a blocking network call, and Android rejects network
                    // calls on the main thread. So this result, which arrives on the main thread,
                    // is handed to the shared executor.
                    ThreadPoolUtil.getExecutor().execute(new Runnable() {

                        @Override
                        public void run() {
                            // The JSON names the uploaded cover and video keys. Its width and
                            // height come from the cover file at imagePath, not from the video.
                            String paramsJson = buildVideoJson(imagePath, time, imageKey, videoKey);
                            String resultString = "";
                            // Publish type "3" goes to publishRewardTopic with the topic, and "1"
                            // goes to publishFresh. Any other type leaves resultString empty,
                            // which parseSendResult turns into code "-1" and so state "1".
                            if ("3".equals(publishType)) {
                                resultString = PublishApi.publishRewardTopic(userId, uuid, priType, "[]", publishType,
                                        message, paramsJson, token, contentType, "2", topic, longitude, latitude, geographic, longitudeU, latitudeU, geographicU);
                            } else if ("1".equals(publishType)) {
                                resultString = PublishApi.publishFresh(userId, uuid, priType, "[]", publishType,
                                        message, paramsJson, token, contentType, longitude, latitude, geographic, longitudeU, latitudeU, geographicU);
                            }
                            // Of the parsed values, index 0 is the code, 1 the time and 3 the id.
                            // Index 2 is not used here.
                            String[] results = parseSendResult(resultString); //code time uuid fresh_id
                            resultCode = results[0];
                            times[0] = results[1];
                            freshIds[0] = results[3];
                            // State "0" means published and "1" means failed. Only a code of
                            // exactly "0" counts as published at this point.
                            if ("0".equals(resultCode)) {
                                states[0] = "0";
                            } else {
                                states[0] = "1";
                            }
                            LogUtils.log("SendImageService", "发布的状态 = " + states[0]);
                            // For type "3", a separate _sx broadcast is sent first. It carries the
                            // server's own code before the override below can change it.
                            if ("3".equals(publishType)) {
                                Intent intent = new Intent("ImageAndFreshSendState_sx");
                                intent.putExtra("state", states[0]);
                                intent.putExtra("code", resultCode);
                                intent.putExtra("freshId", freshIds[0]);
                                intent.putExtra("time", times[0]);
                                intent.putExtra("uuid", uuid);
                                intent.putExtra("contentType", contentType);
                                intent.putExtra("sendType", sendType);
                                intent.putExtra("fType", publishType);
                                sendBroadcast(intent);
                            }
                            // For type "3", codes 5023 and 5024 are then reported as success on
                            // the general broadcast. For a reply with code "5023", _sx carries
                            // state "1" and code "5023", then ImageAndFreshSendState carries state
                            // "0" and code "0". The field resultCode keeps "0" afterwards.
                            if ("3".equals(publishType) && ("5023".equals(resultCode)||"5024".equals(resultCode))) {
                                resultCode = "0";
                                states[0] = "0";
                            }
                            // Unlike the _sx broadcast and the failure branch, this success-path
                            // broadcast also carries imagePath.
                            Intent intent = new Intent("ImageAndFreshSendState");
                            intent.putExtra("state", states[0]);
                            intent.putExtra("code", resultCode);
                            intent.putExtra("freshId", freshIds[0]);
                            intent.putExtra("time", times[0]);
                            intent.putExtra("uuid", uuid);
                            intent.putExtra("contentType", contentType);
                            intent.putExtra("sendType", sendType);
                            intent.putExtra("fType", publishType);
                            intent.putExtra("imagePath", imagePath);
                            sendBroadcast(intent);
                        }
                    });
                }
                // A failed upload publishes nothing, so time and id keep their starting "0" and
                // code is whatever resultCode already held. The same order follows: _sx first,
                // then the 5023/5024 override, then the general broadcast.
                if ("fail".equals(result)) {
                    states[0] = "1";
                    if ("3".equals(publishType)) {
                        Intent nIntent = new Intent("ImageAndFreshSendState_sx");
                        nIntent.putExtra("state", states[0]);
                        nIntent.putExtra("code", resultCode);
                        nIntent.putExtra("freshId", freshIds[0]);
                        nIntent.putExtra("time", times[0]);
                        nIntent.putExtra("uuid", uuid);
                        nIntent.putExtra("contentType", contentType);
                        nIntent.putExtra("sendType", sendType);
                        nIntent.putExtra("fType", publishType);
                        sendBroadcast(nIntent);
                    }
                    if ("3".equals(publishType) && ("5023".equals(resultCode)||"5024".equals(resultCode))) {
                        resultCode = "0";
                        states[0] = "0";
                    }
                    LogUtils.log("SendImageService", "发布的状态 = " + states[0]);
                    Intent intent = new Intent("ImageAndFreshSendState");
                    intent.putExtra("state", states[0]);
                    intent.putExtra("code", resultCode);
                    intent.putExtra("freshId", freshIds[0]);
                    intent.putExtra("time", times[0]);
                    intent.putExtra("uuid", uuid);
                    intent.putExtra("contentType", contentType);
                    intent.putExtra("sendType", sendType);
                    intent.putExtra("fType", publishType);
                    sendBroadcast(intent);
                }
            }
        }, new Consumer<Throwable>() {

            @Override
            public void accept(Throwable throwable) throws Exception {
                // An exception thrown in the chain is only printed. No state broadcast is sent for
                // it, so receivers hear nothing about that post.
                throwable.printStackTrace();
            }
        }, new Action() {

            @Override
            public void run() throws Exception {

            }
        });
    }

    /**
     * 动态类型
     */
    private void sendNovelty(final NoveltyTableBean novelty, final String token) {
        // A null record, a record without images, or a first image without tags sends nothing and
        // broadcasts nothing.
        if (novelty != null) {
            if (novelty.getImageBeanList() != null && novelty.getImageBeanList().size() > 0) {
                // Only the record's first image is read, and its local file becomes the cover
                // uploaded before the video.
                String localPath = novelty.getImageBeanList().get(0).getLocalImageUrl();
                String userId = novelty.getUserId();
                if (novelty.getImageBeanList().get(0).getTagViewBeanList() != null && novelty.getImageBeanList().get(0).getTagViewBeanList().size() > 0) {
                    // the first tag holds the video url and its duration
                    String videoUrl = novelty.getImageBeanList().get(0).getTagViewBeanList().get(0).getTabMessage();
                    String uuid = novelty.getUuid();
                    int time = novelty.getImageBeanList().get(0).getTagViewBeanList().get(0).getDirection();
                    String message = novelty.getPublishMessage();
                    // contentType is fixed to "2" for this path. sendType 1 below makes
                    // sendImageFile announce a resend with ReSendFreshInfo.
                    String contentType = "2";
                    String publishType = novelty.getPublishType();
                    // The topic comes from the record's fresh content field and reaches the server
                    // only when the publish type is "3".
                    String topic = novelty.getFreshContent();
                    String longitude = novelty.getLongitude();
                    String latitude = novelty.getLatitude();
                    String geographic = novelty.getGeographic();
                    String longitudeU = novelty.getLongitudeU();
                    String latitudeU = novelty.getLatitudeU();
                    String geographicU = novelty.getGeographicU();
                    sendImageFile(videoUrl, userId, uuid, token, message, contentType, localPath, time, 1, publishType, topic, longitude, latitude, geographic, longitudeU, latitudeU, geographicU, novelty.getPriType());
                }
            }
        }
    }

    /**
     * 发送图片文件，有图片json数据
     */
    private void sendSelectedImages(final ArrayList<SelectImageBean> selectedImages, final String userId, final String uuid, final String token, final String message, final String contentType, final String fType, final String topic, final String longitude, final String latitude, final String geographic, final String longitudeU, final String latitudeU, final String geographicU, final List<TagViewBean> tagViewBeans, final String priType) {

        // The tag JSON is built on the calling thread, before the sticker step rewrites any bean.
        // So labels are matched against each image's path as it was when the job arrived. It reads
        // the selectedImages field, which onStartCommand set to the same list passed here.
        final String jsonParams = buildTagJson(tagViewBeans);

        // Filled on the io thread with a copy of the current sticker entries, so the lookups below
        // all run against one list.
        final List<StickerData> originDatas = new ArrayList<>();


        Flowable.create(new FlowableOnSubscribe<String>() {

            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                // When stickers were placed, each selected image that has stickers is redrawn with
                // them and saved as a new file before any upload happens.
                if (StickerManager.getInstance().hasEntries()) {
                    List<StickerData> stickerDatas = StickerManager.getInstance().getEntries();
                    if (stickerDatas != null) {
                        originDatas.addAll(stickerDatas);
                        // The first decode reads only bounds. outWidth and outHeight feed fitSize
                        // so the overlay is drawn at the on-screen size, and the same options go
                        // into getSampleOptions for the full decode capped at 720 by 1080.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        if (selectedImages != null && selectedImages.size() > 0) {
                            for (int i = 0, length = selectedImages.size(); i < length; i++) {
                                SelectImageBean bean = selectedImages.get(i);
                                String filePath = "";
                                // A type other than 0 uses the processed file and type 0 the
                                // original, the same choice the upload loop makes.
                                if (bean.getType() != 0)
                                    filePath = bean.getProcessImageUrl();
                                else
                                    filePath = bean.getImageUrl();
                                // Only images whose exact path appears among the sticker entries
                                // are decoded. The others keep their current file.
                                if (containsImage(originDatas, filePath)) {
                                    BitmapFactory.decodeFile(filePath, options);
                                    // The sticker canvas gets the size returned by fitSize, while
                                    // the photo itself is decoded at a sampled size.
                                    // combineBitmaps joins the two.
                                    int[] resizedSize = ImageScaleUtils.fitSize(options.outWidth, options.outHeight, screenWidth);

                                    Bitmap originBitmap = BitmapFactory.decodeFile(filePath, BitmapSaver.getSampleOptions(options, 720, 1080));

                                    List<StickerItem> items = findTagsForImage(originDatas, filePath);
                                    if (items != null && items.size() > 0) {
                                        // composeBitmap draws all matched stickers onto one canvas
                                        // of the fitted size. If merging gives null, the bean is
                                        // left as it was and the image goes up without stickers.
                                        Bitmap tagBitmap = BitmapComposer.composeBitmap(resizedSize[0], resizedSize[1], items);
                                        Bitmap resultBitmap = BitmapUtils.combineBitmaps(originBitmap, tagBitmap);
                                        if (resultBitmap != null) {
                                            // The file name uses the current time in milliseconds.
                                            // The file is saved at quality 100 in the app's
                                            // pictures directory.
                                            String tagImageFileName = "Sticker_" + System.currentTimeMillis() + ".jpg";
                                            String tagImagePath = FileUtils.getAppPicturesPath(SendImageService.this, tagImageFileName);
                                            BitmapSaver.saveBitmap(SendImageService.this, resultBitmap, tagImagePath, 100);
                                            // Type 1 and the new path make the upload loop pick
                                            // the composed file instead of the original.
                                            bean.setType(1);
                                            bean.setProcessImageUrl(tagImagePath);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // isResult ends true only if every image uploaded. Once it turns false, each
                // remaining bean is skipped with the "fail bean is null" message, so no later
                // success can set it back.
                boolean isResult = true;
                if (selectedImages != null && selectedImages.size() > 0) {
                    for (SelectImageBean bean : selectedImages) {
                        if (bean == null || !isResult) {
                            isResult = false;
                            e.onNext("fail bean is null");
                            continue;
                        }
                        int type = bean.getType();
                        // Each image is stored under its getMyName value, the same value
                        // buildTagJson writes as imageName, so the publish JSON names the uploaded
                        // object.
                        String imageName = bean.getMyName();
                        int imageNumPoint = bean.getPointNum();
                        String filePath = "";
                        if (type != 0)
                            filePath = bean.getProcessImageUrl();
                        else
                            filePath = bean.getImageUrl();
                        if (filePath != null && filePath.length() > 0) {
                            // As in the video path, compression may give null, and then the
                            // original file is uploaded.
                            File compressedFile = ImageCompressor.compressImage(SendImageService.this, filePath);
                            String sendPath = filePath;
                            if (compressedFile != null) {
                                sendPath = compressedFile.getAbsolutePath();
                            }
                            if (sendPath.length() > 0) {
                                // A new token is fetched for every image, so a post of n images
                                // makes n token requests, each followed by a blocking upload.
                                String[] tokens = PublishApi.fetchQiniuToken(userId, token);
                                if (tokens[0].length() > 0) {
                                    ResponseInfo info = QiniuUploader.getInstance().uploadBlocking(sendPath, imageName, tokens[0]);
                                    // The same text report as the video path is built, but with
                                    // the bean's toString in place of the video fields.
                                    if (info != null && !info.isOK()) {
                                        StringBuilder builder = new StringBuilder();
                                        builder.append("userPublishInfo").append(" = ").append("{")
                                                .append(" ----------- ").append("start").append(" ------------")
                                                .append("\n").append("SelectImageBean").append(" = ").append(bean.toString())
                                                .append("\n").append("userId").append(" = ").append(userId)
                                                .append("\n").append("uuid").append(" = ").append(uuid)
                                                .append("\n").append("token").append(" = ").append(token)
                                                .append("\n").append("message").append(" = ").append(message)
                                                .append("\n").append("contentType").append(" = ").append(contentType)
                                                .append("\n").append("fType").append(" = ").append(fType)
                                                .append("\n").append("topic").append(" = ").append(topic)
                                                .append("\n").append("longitude").append(" = ").append(longitude)
                                                .append("\n").append("latitude").append(" = ").append(latitude)
                                                .append("\n").append("geographic").append(" = ").append(geographic)
                                                .append("\n").append("longitudeU").append(" = ").append(longitudeU)
                                                .append("\n").append("latitudeU").append(" = ").append(latitudeU)
                                                .append("\n").append("geographicU").append(" = ").append(geographicU)
                                                .append("\n").append(" -------------- ").append("end").append(" --------------- ").append("}")
                                                .append("\n").append("qiNiuImageInfo").append(" = ").append("{")
                                                .append(" -------------- ").append("start").append(" ------------")
                                                .append("\n").append("token").append(" = ").append(tokens[0])
                                                .append("\n").append("ResponseInfo").append(" = ").append(info.toString())
                                                .append("\n").append(" ------------ ").append("end").append(" -------------- ").append("}");
                                        Intent intent = new Intent("PUBLISH_ERROR_INFO");
                                        intent.setPackage(getPackageName());
                                        intent.putExtra("errorInfo", builder.toString());
                                        sendBroadcast(intent);
                                    }
                                    if (info != null && info.isOK()) {
                                        // After a successful upload a GET for the image's address
                                        // with a display suffix is queued with no callback. The
                                        // emitted strings carry the image's point number, e.g.
                                        // "send fail 3", only for the log.
                                        com.net.http.okhttp.HttpManager.get().url(ImageUrlSuffix.appendShowSuffix(tokens[1] + imageName, "3")).build().enqueue(null);
                                        isResult = true;
                                        e.onNext("第一次 success_" + imageNumPoint);
                                    } else {
                                        e.onNext("send fail " + imageNumPoint);
                                        isResult = false;
                                    }
                                } else {
                                    e.onNext("send fail " + imageNumPoint);
                                    isResult = false;
                                }
                                // The compressed copy is deleted after each image's upload
                                // returns, whether it succeeded or not.
                                if (compressedFile != null) {
                                    if (compressedFile.delete()) {
                                        LogUtils.log("LuBan", "压缩图片删除成功");
                                    } else {
                                        LogUtils.log("LuBan", "压缩图片删除成功");
                                    }
                                }
                            } else {
                                e.onNext("fail sendPath is error");
                                isResult = false;
                            }
                        } else {
                            e.onNext("fail filePath is error");
                            isResult = false;
                        }
                    }
                } else {
                    // A null or empty image list fails without any publish request.
                    e.onNext("fail no image");
                    isResult = false;
                }

                // Defaults for a failed upload: time and id "0", state "1". The code is taken from
                // the field resultCode, which only a publish request sets.
                String time = "0";
                String freshId = "0";
                String state = "1";

                // The post is published only when every upload succeeded, using the tag JSON built
                // at the start. The reply code then decides the state.
                if (isResult) {
                    String resultString = "";
                    if ("3".equals(fType)) {
                        resultString = PublishApi.publishRewardTopic(userId, uuid, priType, "[]", fType,
                                message, jsonParams, token, contentType, "2", topic, longitude, latitude, geographic, longitudeU, latitudeU, geographicU);
                    } else if ("1".equals(fType)) {
                        resultString = PublishApi.publishFresh(userId, uuid, priType, "[]", fType,
                                message, jsonParams, token, contentType, longitude, latitude, geographic, longitudeU, latitudeU, geographicU);
                    }
                    // Only index 0, the code, and indices 1 and 3, time and id, feed the
                    // broadcasts.
                    String[] results = parseSendResult(resultString); //code time uuid fresh_id
                    resultCode = results[0];
                    time = results[1];
                    freshId = results[3];
                    if ("0".equals(resultCode)) {
                        state = "0";
                        e.onNext("success");
                    } else {
                        state = "1";
                        e.onNext("fresh send fail");
                    }
                }

                LogUtils.log("SendImageService", "发布的状态 = " + state);
                // State broadcasts are sent from the io thread inside subscribe, not from the
                // subscriber. sendType is always 0 on this path.
                if ("3".equals(fType)) {
                    Intent intent = new Intent("ImageAndFreshSendState_sx");
                    intent.putExtra("state", state);
                    intent.putExtra("code", resultCode);
                    intent.putExtra("freshId", freshId);
                    intent.putExtra("time", time);
                    intent.putExtra("uuid", uuid);
                    intent.putExtra("contentType", contentType);
                    intent.putExtra("sendType", 0);
                    intent.putExtra("fType", fType);
                    sendBroadcast(intent);
                }
                Intent intent = new Intent("ImageAndFreshSendState");
                // Same rule as the video path: for type "3", codes 5023 and 5024 become code "0"
                // and state "0" on the general broadcast only, after _sx has already carried the
                // raw code.
                if ("3".equals(fType) && ("5023".equals(resultCode)||"5024".equals(resultCode))) {
                    resultCode = "0";
                    state = "0";
                }
                intent.putExtra("state", state);
                intent.putExtra("code", resultCode);
                intent.putExtra("freshId", freshId);
                intent.putExtra("time", time);
                intent.putExtra("uuid", uuid);
                intent.putExtra("contentType", contentType);
                intent.putExtra("sendType", 0);
                intent.putExtra("fType", fType);
                sendBroadcast(intent);
                // The subscriber below only logs each emitted string, since every outcome has
                // already been broadcast.
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {

            @Override
            public void accept(String s) throws Exception {
                LogUtils.log("SendImageService", s);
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
     * Returns true when any sticker entry has exactly this path. A null or empty path, or no
     * entries, gives false. Comparison uses String.equals, so two spellings of one file do not
     * match.
     */
    public boolean containsImage(List<StickerData> data, String imagePath) {
        if (imagePath != null && imagePath.length() > 0) {
            if (data != null && data.size() > 0) {
                for (StickerData stickerData : data) {
                    if (stickerData.getPath().equals(imagePath))
                        return true;
                }
            }
        }
        return false;
    }


    /**
     * Collects the sticker of every entry whose path equals imagePath, in entry order. The list is
     * empty when nothing matches or data is empty, and it is never null.
     */
    private List<StickerItem> findTagsForImage(List<StickerData> data, String imagePath) {
        List<StickerItem> itemList = new ArrayList<>();
        if (data != null && data.size() > 0) {
            for (StickerData stickerData : data) {
                if (stickerData.getPath().equals(imagePath)) {
                    itemList.add(stickerData.getSticker());
                }
            }
        }
        return itemList;
    }

    /**
     * 重发类型
     */
    private void resendNovelty(final NoveltyTableBean novelty, final String token) {
        // Nothing happens, not even a broadcast, when the record is null or the token is null or
        // empty. ReSendFreshInfo goes out before the background upload starts.
        if (novelty != null && token != null && token.length() != 0) {
            final String userId = novelty.getUserId();
            final String uuid = novelty.getUuid();
            Intent sendIntent = new Intent("ReSendFreshInfo");
            sendBroadcast(sendIntent);
            Flowable.create(new FlowableOnSubscribe<String>() {

                @Override
                public void subscribe(FlowableEmitter<String> e) throws Exception {
                    List<NoveltyImageBean> beanList = novelty.getImageBeanList();
                    boolean isResult = true;
                    if (beanList != null && beanList.size() > 0) {
                        for (NoveltyImageBean bean : beanList) {
                            // Each image is uploaded again from its local file, under the name
                            // from getInternetImageUrl, which buildNoveltyJson also writes as
                            // imageName.
                            String filePath = bean.getLocalImageUrl();
                            String imageName = bean.getInternetImageUrl();
                            // After a failure, isResult is false. The next image then falls into
                            // the else branch below, and the loop stops there with break. An empty
                            // path stops it the same way.
                            if (filePath != null && filePath.length() > 0 && isResult) {
                                File compressedFile = ImageCompressor.compressImage(SendImageService.this, filePath);
                                String sendPath = filePath;
                                if (compressedFile != null) {
                                    sendPath = compressedFile.getAbsolutePath();
                                }
                                if (sendPath.length() > 0) {
                                    // As in the other paths, a token is fetched for each image,
                                    // and index 1 forms the address requested after success.
                                    String[] tokens = PublishApi.fetchQiniuToken(userId, token);
                                    if (tokens[0].length() > 0) {
                                        ResponseInfo info = QiniuUploader.getInstance().uploadBlocking(sendPath, imageName, tokens[0]);
                                        if (info != null && !info.isOK()) {
                                            // The report fields are read from the record only when
                                            // an upload fails. contentType falls back to "1" when
                                            // the record has none.
                                            String publishType = novelty.getPublishType();
                                            String topic = novelty.getFreshContent();
                                            String longitude = novelty.getLongitude();
                                            String latitude = novelty.getLatitude();
                                            String geographic = novelty.getGeographic();
                                            String longitudeU = novelty.getLongitudeU();
                                            String latitudeU = novelty.getLatitudeU();
                                            String geographicU = novelty.getGeographicU();
                                            String message = novelty.getPublishMessage();
                                            String contentType = novelty.getContentType();
                                            if (contentType == null) {
                                                contentType = "1";
                                            }
                                            StringBuilder builder = new StringBuilder();
                                            builder.append("userPublishInfo").append(" = ").append("{")
                                                    .append(" ----------- ").append("start").append(" ------------")
                                                    .append("\n").append("SelectImageBean").append(" = ").append(novelty.toString())
                                                    .append("\n").append("userId").append(" = ").append(userId)
                                                    .append("\n").append("uuid").append(" = ").append(uuid)
                                                    .append("\n").append("token").append(" = ").append(token)
                                                    .append("\n").append("message").append(" = ").append(message)
                                                    .append("\n").append("contentType").append(" = ").append(contentType)
                                                    .append("\n").append("fType").append(" = ").append(publishType)
                                                    .append("\n").append("topic").append(" = ").append(topic)
                                                    .append("\n").append("longitude").append(" = ").append(longitude)
                                                    .append("\n").append("latitude").append(" = ").append(latitude)
                                                    .append("\n").append("geographic").append(" = ").append(geographic)
                                                    .append("\n").append("longitudeU").append(" = ").append(longitudeU)
                                                    .append("\n").append("latitudeU").append(" = ").append(latitudeU)
                                                    .append("\n").append("geographicU").append(" = ").append(geographicU)
                                                    .append("\n").append(" -------------- ").append("end").append(" --------------- ").append("}")
                                                    .append("\n").append("qiNiuReSendImageInfo").append(" = ").append("{")
                                                    .append(" -------------- ").append("start").append(" ------------")
                                                    .append("\n").append("token").append(" = ").append(tokens[0])
                                                    .append("\n").append("ResponseInfo").append(" = ").append(info.toString())
                                                    .append("\n").append(" ------------ ").append("end").append(" -------------- ").append("}");
                                            Intent intent = new Intent("PUBLISH_ERROR_INFO");
                                            intent.setPackage(getPackageName());
                                            intent.putExtra("errorInfo", builder.toString());
                                            sendBroadcast(intent);
                                        }
                                        if (info != null && info.isOK()) {
                                            com.net.http.okhttp.HttpManager.get().url(ImageUrlSuffix.appendShowSuffix(tokens[1] + imageName, "3")).build().enqueue(null);
                                            isResult = true;
                                            e.onNext("send success");
                                        } else {
                                            e.onNext("send fail ");
                                            isResult = false;
                                        }
                                    } else {
                                        e.onNext("send fail ");
                                        isResult = false;
                                    }
                                    // The compressed copy is removed after each upload attempt,
                                    // whatever its result.
                                    if (compressedFile != null) {
                                        if (compressedFile.delete()) {
                                            LogUtils.log("LuBan", "压缩图片删除成功");
                                        } else {
                                            LogUtils.log("LuBan", "压缩图片删除成功");
                                        }
                                    }
                                } else {
                                    e.onNext("fail sendPath is error");
                                    isResult = false;
                                }
                            } else {
                                e.onNext("fail filePath is error");
                                isResult = false;
                                break;
                            }
                        }
                    } else {
                        e.onNext("fail no image");
                        isResult = false;
                    }


                    // contentType stays null unless every image uploaded, so a failure broadcast
                    // carries a null contentType.
                    String time = "0";
                    String state = "1";
                    String freshId = "0";
                    String contentType = null;
                    if (isResult) {
                        // The JSON lists every image of the record with all its tags, in record
                        // order.
                        String jsonParams = buildNoveltyJson(novelty);
                        String message = novelty.getPublishMessage();
                        contentType = novelty.getContentType();
                        if (contentType == null) {
                            contentType = "1";
                        }
                        String fType = novelty.getPublishType();
                        String topic = novelty.getFreshContent();
                        String longitude = novelty.getLongitude();
                        String latitude = novelty.getLatitude();
                        String geographic = novelty.getGeographic();
                        String longitudeU = novelty.getLongitudeU();
                        String latitudeU = novelty.getLatitudeU();
                        String geographicU = novelty.getGeographicU();
                        String resultString = "";
                        if ("3".equals(fType)) {
                            resultString = PublishApi.publishRewardTopic(userId, uuid, novelty.getPriType(), "[]", fType,
                                    message, jsonParams, token, contentType, "2", topic, longitude, latitude, geographic, longitudeU, latitudeU, geographicU);
                        } else if ("1".equals(fType)) {
                            resultString = PublishApi.publishFresh(userId, uuid, novelty.getPriType(), "[]", fType,
                                    message, jsonParams, token, contentType, longitude, latitude, geographic, longitudeU, latitudeU, geographicU);
                        }
                        // As elsewhere, the code, time and id come from indices 0, 1 and 3. A
                        // reply that is not "0" leaves time and id at "-1".
                        String[] results = parseSendResult(resultString); //code time uuid fresh_id
                        resultCode = results[0];
                        time = results[1];
                        freshId = results[3];
                        if ("0".equals(resultCode)) {
                            state = "0";
                            e.onNext("success");
                        } else {
                            state = "1";
                            e.onNext("fresh send fail");
                        }
                    }

                    LogUtils.log("SendImageService", "发布的状态 = " + state);
                    // sendType is 1 in both broadcasts, marking a resend. The _sx broadcast, the
                    // 5023/5024 override and the general broadcast follow the same order as the
                    // other paths.
                    if ("3".equals(novelty.getPublishType())) {
                        Intent intent = new Intent("ImageAndFreshSendState_sx");
                        intent.putExtra("state", state);
                        intent.putExtra("code", resultCode);
                        intent.putExtra("freshId", freshId);
                        intent.putExtra("time", time);
                        intent.putExtra("uuid", uuid);
                        intent.putExtra("contentType", contentType);
                        intent.putExtra("sendType", 1);
                        intent.putExtra("fType", novelty.getPublishType());
                        sendBroadcast(intent);
                    }
                    if ("3".equals(novelty.getPublishType()) && ("5023".equals(resultCode)||"5024".equals(resultCode))) {
                        resultCode = "0";
                        state = "0";
                    }
                    Intent intent = new Intent("ImageAndFreshSendState");
                    intent.putExtra("state", state);
                    intent.putExtra("code", resultCode);
                    intent.putExtra("freshId", freshId);
                    intent.putExtra("time", time);
                    intent.putExtra("uuid", uuid);
                    intent.putExtra("contentType", contentType);
                    intent.putExtra("sendType", 1);
                    intent.putExtra("fType", novelty.getPublishType());
                    sendBroadcast(intent);
                    e.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {

                @Override
                public void accept(String s) throws Exception {
                    LogUtils.log("SendImageService", s);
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
    }

    /**
     * 图片json数据，包含每张图片的标签
     */
    private String buildTagJson(List<TagViewBean> labels) {
        // Reads the selectedImages field, not a parameter. A null field or an empty list gives
        // "[]".
        JSONArray indexArray = new JSONArray();
        if (selectedImages != null) {
            try {
                for (int i = 0, length = selectedImages.size(); i < length; i++) {
                    SelectImageBean bean = selectedImages.get(i);
                    JSONObject indexObject = new JSONObject();
                    // index is the bean's point number and imageName the storage key used by the
                    // upload loop.
                    indexObject.put("index", bean.getPointNum());
                    indexObject.put("imageName", bean.getMyName());

                    String filePath = "";
                    // Type 0 means the original image, and any other type the processed file,
                    // which matches the file the upload loop sends.
                    if (bean.getType() == 0)
                        filePath = bean.getImageUrl();
                    else
                        filePath = bean.getProcessImageUrl();
                    // Only the bounds are decoded, to get pixel sizes without loading pixels. If
                    // the file cannot be decoded, BitmapFactory reports -1, written here as -1.0.
                    // Multiplying by 1.0 stores the sizes as doubles, e.g. 1080.0.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    indexObject.put("width", options.outWidth * 1.0);
                    indexObject.put("height", options.outHeight * 1.0);

                    JSONArray labelListArray = new JSONArray();

                    // Each label goes to the image whose path it names, and labels for other
                    // images are skipped. The id is sent empty. Example output:
                    // [{"index":1,"imageName":"a.jpg","width":1080.0,"height":1920.0,"labelList":[{"id":"","content":"tea","pic_index":0,"x":0.4,"y":0.6,"direction":1}]}].
                    if (labels != null) {
                        for (int j = 0, len = labels.size(); j < len; j++) {
                            TagViewBean vBean = labels.get(j);
                            if (vBean.getImagePath().equals(filePath)) {
                                JSONObject labelChildObject = new JSONObject();
                                labelChildObject.put("id", "");
                                labelChildObject.put("content", vBean.getTabMessage());
                                labelChildObject.put("pic_index", vBean.getPicIndex());
                                labelChildObject.put("x", vBean.getXFloat());
                                labelChildObject.put("y", vBean.getYFloat());
                                labelChildObject.put("direction", vBean.getDirection());
                                labelListArray.put(labelChildObject);
                            }
                        }
                    }

                    indexObject.put("labelList", labelListArray);
                    indexArray.put(indexObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return indexArray.toString();
    }

    /**
     * 动态中图片的json数据
     */
    private String buildNoveltyJson(NoveltyTableBean novelty) {
        JSONArray indexArray = new JSONArray();
        // Unlike buildTagJson, every tag of an image is included without path matching, and index
        // comes from the image's tag value. A record without images gives "[]".
        List<NoveltyImageBean> imageBeanList = novelty.getImageBeanList();
        if (imageBeanList != null && imageBeanList.size() > 0) {
            try {
                for (NoveltyImageBean imageBean : imageBeanList) {
                    JSONObject indexObject = new JSONObject();
                    indexObject.put("index", imageBean.getImageTag());
                    indexObject.put("imageName", imageBean.getInternetImageUrl());

                    String filePath = imageBean.getLocalImageUrl();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // Width and height come from the local file's bounds, so a missing local file
                    // yields -1.0 for both.
                    BitmapFactory.decodeFile(filePath, options);
                    indexObject.put("width", options.outWidth * 1.0);
                    indexObject.put("height", options.outHeight * 1.0);

                    List<TagViewBean> labels = imageBean.getTagViewBeanList();

                    JSONArray labelListArray = new JSONArray();

                    if (labels != null) {
                        for (TagViewBean vBean : labels) {
                            JSONObject labelChildObject = new JSONObject();
                            labelChildObject.put("id", "");
                            labelChildObject.put("content", vBean.getTabMessage());
                            labelChildObject.put("pic_index", vBean.getPicIndex());
                            labelChildObject.put("x", vBean.getXFloat());
                            labelChildObject.put("y", vBean.getYFloat());
                            labelChildObject.put("direction", vBean.getDirection());
                            labelListArray.put(labelChildObject);
                        }
                    }

                    indexObject.put("labelList", labelListArray);
                    indexArray.put(indexObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return indexArray.toString();
    }

    /**
     * 解析发布结果：code time uuid fresh_id，缺省为 "-1"
     */
    private String[] parseSendResult(String resultString) {
        // Every slot starts as "-1", so an empty reply, a missing code or a non-zero code leaves
        // time, uuid and id at "-1". The data object is read only for code "0". Example:
        // {"code":"0","data":{"time":"t1","fresh_id":"42"}} gives ["0","t1","-1","42"], while
        // {"code":"5024"} gives ["5024","-1","-1","-1"].
        String[] results = {"-1", "-1", "-1", "-1"};
        if (resultString != null && resultString.length() > 0) {
            JSONObject data = null;
            try {
                data = new JSONObject(resultString);
                if (!data.isNull("code")) {
                    results[0] = data.getString("code");
                    if ("0".equals(results[0])) {
                        if (!data.isNull("data")) {
                            JSONObject childObject = data.getJSONObject("data");
                            if (!childObject.isNull("time")) {
                                results[1] = childObject.getString("time");
                            }
                            if (!childObject.isNull("uuid")) {
                                results[2] = childObject.getString("uuid");
                            }
                            if (!childObject.isNull("fresh_id")) {
                                results[3] = childObject.getString("fresh_id");
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // The exception is printed and the slots filled so far are kept. For example, a
                // data value that is not an object after code "0" leaves only the code set.
                e.printStackTrace();
            }
        }
        return results;
    }

    /**
     * @param videoPath 路径
     * @param duration  时长
     * @param imageName 图片名字
     * @param videoName 视频名字
     */
    private String buildVideoJson(String videoPath, int duration, String imageName, String videoName) {
        // Builds a one-element array with index fixed at 1 and an empty labelList. The videoPath
        // argument receives the cover image path from sendImageFile, so one set of decoded bounds
        // fills both pairs. A 720 by 1280 cover gives width 720.0, height 1280.0, videoWidth 720
        // and videoHeight 1280.
        JSONArray indexArray = new JSONArray();
        try {
            JSONObject indexObject = new JSONObject();

            indexObject.put("index", 1);
            indexObject.put("imageName", imageName);
            indexObject.put("video", videoName);
            indexObject.put("duration", duration);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(videoPath, options);
            indexObject.put("width", options.outWidth * 1.0);
            indexObject.put("height", options.outHeight * 1.0);

            indexObject.put("videoHeight", options.outHeight);
            indexObject.put("videoWidth", options.outWidth);
            JSONArray labelListArray = new JSONArray();
            indexObject.put("labelList", labelListArray);
            indexArray.put(indexObject);
        } catch (JSONException e) {
            // On a JSONException, the array is returned as built so far, which is "[]" if the
            // object was never added.
            e.printStackTrace();
        }
        return indexArray.toString();
    }

}
