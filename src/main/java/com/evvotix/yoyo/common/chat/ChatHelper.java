/*
 * Sets up the app's single chat helper on top of the EaseUI and Hyphenate SDKs. init must run
 * first: it loads ChatSettings and builds the SDK options. Only if EaseUI initialises does it
 * store the context and wire the settings, emoji and notification providers and the connection and
 * message listeners. The providers read the stored settings and context whenever the SDK calls
 * them. The remaining methods forward logout, notifier access and activity registration to the
 * SDKs, so they depend on a successful init.
 */
package com.evvotix.yoyo.common.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.util.EMLog;
import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.R;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatHelper {

    protected static final String TAG = "DemoHelper";
    
    private EaseUI easeUI;

    /**
     * Created lazily in getInstance, which is synchronized so concurrent first calls share one
     * object.
     */
    private static ChatHelper instance = null;
    private ChatSettings settings;

    private EMConnectionListener connectionListener;

    /**
     * application context
     */
    private Context context;

    protected EMMessageListener messageListener = null;

    private ChatHelper() {
    }

    public synchronized static ChatHelper getInstance() {
        if (instance == null) {
            instance = new ChatHelper();
        }
        return instance;
    }


    /**
     * settings is set even when EaseUI.init returns false, but easeUI and context are then left
     * unset, null on a first call, and no provider or listener is registered.
     */
    public void init(Context context) {
        settings = new ChatSettings(context);

        // 设置选项
        EMOptions options = createOptions();

        //调用初始化方法初始化sdk
        if (EaseUI.getInstance().init(context, options)) {
            // This is the only place context is stored; buildDisplayText, getLaunchIntent and the
            // command handler read it later.
            this.context = context;
            //设置开启debug模式
            EMClient.getInstance().setDebugMode(true);
             //初始化
            easeUI = EaseUI.getInstance();
            // 设置相关监听
            configureProviders();
            ChatSetup.init(context);
            // 注册监听
            registerConnectionListener();
        }
    }

    private EMOptions createOptions() {
        Log.d(TAG, "init HuanXin Options");

        EMOptions options = new EMOptions();
        options.setAcceptInvitationAlways(true);// 设置自动确认收到好友邀请
        options.setRequireAck(true);// 设置是否需要已读回执
        options.setRequireDeliveryAck(true);// 设置是否需要已送达回执

        // 注入小米推送相关参数
        options.setMipushConfig("YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");

        return options;
    }

    /**
     * 设置相关回调监听
     */
    protected void configureProviders() {

        easeUI.setSettingsProvider(new EaseUI.EaseSettingsProvider() {

            @Override
            public boolean isSpeakerOpened() {
                return settings.isSpeakerOpened();
            }

            /**
             * 收到消息时， 震动设置
             */
            @Override
            public boolean isMsgVibrateAllowed(EMMessage message) {
                // Group chat messages never vibrate, sound or notify; other chats follow the
                // stored ChatSettings flags.
                boolean vibs = message.getChatType() == EMMessage.ChatType.GroupChat ? false : settings.isMsgVibrateAllowed();
                return vibs;
            }

            @Override
            public boolean isMsgSoundAllowed(EMMessage message) {
                return message.getChatType() == EMMessage.ChatType.GroupChat ? false : settings.isMsgSoundAllowed();
            }

            /**
             * 设置是否允许收到消息的通知
             */
            @Override
            public boolean isMsgNotifyAllowed(EMMessage message) {
                return message.getChatType() == EMMessage.ChatType.GroupChat ? false : settings.isMsgNotifyAllowed();
            }
        });


        easeUI.setEmojiconInfoProvider(new EaseUI.EaseEmojiconInfoProvider() {

            @Override
            public EaseEmojicon getEmojiconInfo(String emojiconIdentityCode) {
                // Both methods return null, so no custom emoji info or text mapping comes from
                // here.
                return null;
            }

            @Override
            public Map<String, Object> getTextEmojiconMapping() {
                return null;
            }
        });

        //设置通知显示内容及点击跳转
        easeUI.getNotifier().setNotificationInfoProvider(new EaseNotifier.EaseNotificationInfoProvider() {
            @Override
            public String getTitle(EMMessage message) { return null; }
            @Override
            public int getSmallIcon(EMMessage message) {
                return 0;
            }

            @Override
            public String getDisplayedText(EMMessage message) {
                return buildDisplayText(message);
            }

            @Override
            public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
                // Text is supplied only when the notification covers a single message; otherwise
                // null is returned.
                return messageNum == 1 ? buildDisplayText(message) : null;
            }

            @Override
            public Intent getLaunchIntent(EMMessage message) {
                // Tapping a notification opens ACMain from the stored application context.
                return new Intent(context, ACMain.class);
            }
        });
    }

    /**
     * Returns "name: digest". The name is from_nick inside the JSON text of the ext_uinfo
     * attribute, else the sender's user name. If the name is empty, the sender id is used.
     */
    public String buildDisplayText(EMMessage message) {
        String digest = EaseCommonUtils.getMessageDigest(message, this.context);
        if (message.getType() == EMMessage.Type.TXT) {
            // In text messages, every bracketed token of two or three characters, such as "[ab]",
            // becomes the fixed label.
            digest = digest.replaceAll("\\[.{2,3}\\]", "[表情]");
        }
        String nickUinfo = message.getStringAttribute("ext_uinfo", "");
        String nickName = message.getUserName();
        if (!TextUtils.isEmpty(nickUinfo)) {
            JSONObject curruser;
            try {
                curruser = new JSONObject(nickUinfo);
                // A parse failure keeps the user name. A missing from_nick gives an empty name,
                // which falls back to the sender id below.
                nickName = curruser.optString("from_nick", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // One fixed sender id always gets a fixed display name, overriding any nickname.
        if (message.getFrom().equals("11111")) {
            nickName = "闪瘦小助手";
        }
        return (TextUtils.isEmpty(nickName)) ? message.getFrom() + ": " + digest : nickName + ": " + digest;
    }


    /**
     * 注册连接监听
     */
    protected void registerConnectionListener() {
        // Only two disconnect errors are acted on, and both go to hooks that are empty here; any
        // other error is ignored.
        connectionListener = new EMConnectionListener() {
            @Override
            public void onDisconnected(int error) {
                if (error == EMError.USER_REMOVED) {
                    onUserRemoved();
                } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                    onLoginOnOtherDevice();
                }
            }
            @Override
            public void onConnected() {
                // markInitialized runs on a new thread only when both loggedIn and accountReady
                // are true. It sets initialized at most once under the instance lock.
                if (loggedIn && accountReady) {
                    new Thread(){
                        @Override
                        public void run() {
                            getInstance().markInitialized();
                        }
                    }.start();
                }
            }
        };

        EMClient.getInstance().addConnectionListener(connectionListener);
        registerMessageListener();
    }


    protected void onLoginOnOtherDevice() {

    }


    protected void onUserRemoved() {

    }

    /**
     * 监听收透传消息
     */
    protected void registerMessageListener() {
        messageListener = new EMMessageListener() {
            private BroadcastReceiver cmdReceiver = null;
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    EMLog.d(TAG, "onMessageReceived id : " + message.getMsgId());
                    // A notification is raised only while no activity pushed through
                    // registerActivity is in the foreground.
                    if (!easeUI.hasForegroundActivies()) {
                        getNotifier().onNewMsg(message);
                    }

                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    EMLog.d(TAG, "收到透传消息");
                    //获取消息body
                    EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) message.getBody();
                    final String action = cmdMsgBody.action();//action可以自己定义，用于判断该消息是什么样的透传
                    EMLog.d(TAG, String.format("透传消息：action:%s,message:%s", action, message.toString()));

                    // Each command message ends up as a toast through a broadcast whose text is
                    // the resource string followed by the action.
                    String CMD_TOAST_BROADCAST = "hyphenate.demo.cmd.toast";
                    String str = context.getString(R.string.receive_the_passthrough);
                    IntentFilter cmdFilter = new IntentFilter(CMD_TOAST_BROADCAST);
                    // The receiver is created and registered once per listener, on the first
                    // command message. This happens before the send, so that first broadcast
                    // already has a receiver.
                    if (cmdReceiver == null) {
                        cmdReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                Toast.makeText(ChatHelper.this.context, intent.getStringExtra("cmd_value"), Toast.LENGTH_SHORT).show();
                            }
                        };
                        context.registerReceiver(cmdReceiver, cmdFilter);
                    }
                    final Intent broadcastIntent = new Intent(CMD_TOAST_BROADCAST);
                    broadcastIntent.putExtra("cmd_value", str + action);
                    context.sendBroadcast(broadcastIntent, null);
                }
            }

            @Override
            public void onMessageReadAckReceived(List<EMMessage> messages) {
            }

            @Override
            public void onMessageDeliveryAckReceived(List<EMMessage> message) {
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
            }
        };

        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }


 
    public boolean hasLoggedInBefore() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    /**
     * logout
     * @param unbindDeviceToken
     * whether you need unbind your device token
     * @param callback
     * callback
     */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        Log.d(TAG, "logout: " + unbindDeviceToken);
        // Each SDK callback is forwarded only if callback is non-null, so passing null is allowed.
        EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "logout: onSuccess");
                if (callback != null) {
                    callback.onSuccess();
                }
            }
            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }
            @Override
            public void onError(int code, String error) {
                Log.d(TAG, "logout: onError");
                if (callback != null) {
                    callback.onError(code, error);
                }
            }
        });
    }

    public EaseNotifier getNotifier() {
        return easeUI.getNotifier();
    }


    public synchronized void markInitialized() {
        if (!initialized) {
            initialized = true;
        }
    }
    private boolean loggedIn = false;
    private boolean accountReady = false;
    private boolean initialized = false;

    /**
     * Activities pushed here count as foreground for onMessageReceived; each one should be popped
     * again with unregisterActivity.
     */
    public void registerActivity(Activity activity) {
        easeUI.pushActivity(activity);
    }

    public void unregisterActivity(Activity activity) {
        easeUI.popActivity(activity);
    }

}
