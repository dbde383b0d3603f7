/*
 * Sets up the chat kit and resolves chat user ids. runWhenReady initialises ChatManager and, if
 * not yet done, the shared ImageLoader, then binds ChatManager to the stored user id and runs the
 * task on the calling thread. resendMessage only posts a MessageResendEvent on the default
 * EventBus for whatever subscribes to it. fetchUsers sends the ids in one comma-joined request and
 * stores each returned user in AppManager's user map before passing the list to the callback.
 */
package com.evvotix.yoyo.module.msg;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.event.MessageResendEvent;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppManager;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gets the chat kit ready for the signed-in user (its client id is the uid), resends failed
 * messages and fetches the users met in chats from the server into AppManager's user map.
 */
public class ChatInitializer {

    /**
     * init runs on every call, and the task runs synchronously right after setupManagerWithUserId.
     */
    public static void runWhenReady(Context context, Runnable task) {
        ChatManager manager = ChatManager.getInstance();
        manager.init(context);
        // The isInited check keeps the image loader from being configured a second time.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        manager.setupManagerWithUserId(AppConfig2.getUserId());
        task.run();
    }

    public static void resendMessage(AVIMMessage message) {
        MessageResendEvent event = new MessageResendEvent();
        event.message = message;
        EventBus.getDefault().post(event);
    }

    /** Asks the server for these users; the callback gets those it knows. */
    public static void fetchUsers(List<String> clientIds, String from, final FindCallback<User> callback) {
        Context context = ChatManager.getInstance().getContext();
        // The ids are sent comma-joined, so ["12","34"] goes out as "12,34".
        new ApiClient(context, false, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<User> users = new ArrayList<User>();
                JSONArray data = response.optJSONArray("data");
                // A failed reply or a missing "data" array still calls back with an empty list and
                // a null error, so callers cannot tell failure from no matches.
                if (JsonHelper.isSuccess(response) && data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.optJSONObject(i);
                        User user = new User();
                        user.clientId = item.optString("uid");
                        user.nick = item.optString("nick");
                        user.avatar = item.optString("avatar");
                        // Only gender 2 gives true; any other value, including a missing one
                        // (optInt's 0), gives false.
                        user.gender = item.optInt("gender") == 2;
                        // Each user replaces any earlier map entry with the same uid.
                        AppManager.getUserMap().put(user.clientId, user);
                        users.add(user);
                    }
                }
                callback.done(users, null);
            }
        }).getUserInfoByUids(TextUtils.join(",", clientIds));
    }
}
