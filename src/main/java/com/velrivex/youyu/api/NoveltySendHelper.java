package com.velrivex.youyu.api;

import android.content.Context;
import android.content.Intent;

import com.velrivex.youyu.app.publishimage.service.SendImageService;
import com.velrivex.youyu.lib.data.dao.NoveltyRepository;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;

/**
 * Hands stored novelties to {@link SendImageService} and removes stored novelties.
 *
 * @see NoveltyRepository
 * @see SendImageService
 */
public class NoveltySendHelper {

    /**
     * Loads a stored novelty and starts {@link SendImageService} with it (type "2").
     *
     * @param context The Android context used to read preferences and start the service
     * @param id The ID of the stored novelty
     */
    public static void sendPendingImages(Context context, String id) {
        // A null context or a null or empty id returns before preferences are read or the service
        // is started.
        if (context == null || id == null || id.length() == 0) {
            return;
        }

        String userId = PreferenceUtils.getString3(context, "userId");
        String token = PreferenceUtils.getString3(context, "access_token");
        // The novelty is looked up by the user id stored in preferences. Unlike in
        // sendPendingNovelty, the result is serialized and sent without a null check.
        NoveltyTableBean noveltyBean = NoveltyRepository.getInstance().getNovelty(userId, id);
        String bean = JsonUtil.toJson(noveltyBean);

        // Start the image upload service
        Intent intent = new Intent(context, SendImageService.class);
        intent.putExtra("data", bean);
        // Type "2" here and "4" in sendPendingNovelty tell the two calls apart. The bean JSON,
        // type and token all go to SendImageService as string extras.
        intent.putExtra("type", "2");
        intent.putExtra("token", token);
        context.startService(intent);
    }

    /**
     * Loads a stored novelty and, if it exists, starts {@link SendImageService} with it (type "4").
     *
     * @param context The Android context used to read preferences and start the service
     * @param id The ID of the stored novelty
     */
    public static void sendPendingNovelty(Context context, String id) {
        if (context == null || id == null || id.length() == 0) {
            return;
        }

        String userId = PreferenceUtils.getString3(context, "userId");
        String token = PreferenceUtils.getString3(context, "access_token");
        NoveltyTableBean bean = NoveltyRepository.getInstance().getNovelty(userId, id);

        // When no stored novelty matches, nothing is sent.
        if (bean != null) {
            String json = JsonUtil.toJson(bean);
            Intent intent = new Intent(context, SendImageService.class);
            intent.putExtra("data", json);
            intent.putExtra("type", "4");
            intent.putExtra("token", token);
            context.startService(intent);
        }
    }

    /**
     * Delete a novelty from local storage.
     *
     * @param context The Android context used to read preferences
     * @param id The ID of the novelty to delete
     */
    public static void deleteNovelty(Context context, String id) {
        if (context == null || id == null || id.length() == 0) {
            return;
        }

        // Deletes only the local row stored under the preferences user id and makes no network
        // call.
        String userId = PreferenceUtils.getString3(context, "userId");
        NoveltyRepository.getInstance().removeNovelty(userId, id);
    }
}
