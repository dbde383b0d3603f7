/*
 * Drives the chat screens under Robolectric against the backend held by the TestEnv rule: the
 * AVIM-based ACChatRoom and the chat kit's AVChatActivity, the EM-based ACEMChatRoom, and the
 * main, messages and notification screens that lead to them. Before each test this phone's user
 * signs in and a partner user is added. The partner's end of a conversation is reached through
 * AVIMClient.getInstance(peer) with the open room's conversation id, so a message sent on one side
 * is checked by querying the other. Login flows go through ACLogin and ACMain, with next() waiting
 * for each screen to start another and passing on its intent.
 */
package com.evvotix.yoyo.module.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avoscloud.leanchatlib.activity.AVChatActivity;
import com.avoscloud.leanchatlib.event.AudioInputEvent;
import com.avoscloud.leanchatlib.utils.Constants;
import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppManager;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.IntentKeys;
import com.evvotix.yoyo.module.account.ACLogin;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.evvotix.yoyo.module.mine.setting.ACSetting;
import com.evvotix.yoyo.module.msg.msgnoti.ACMsgNotification;
import com.evvotix.yoyo.module.msg.viewholder.ChatItemAudioHolder;
import com.evvotix.yoyo.module.msg.viewholder.ChatItemImageHolder;
import com.evvotix.yoyo.module.msg.viewholder.ChatItemLocationHolder;
import com.evvotix.yoyo.module.msg.viewholder.ChatItemTextHolder;
import com.evvotix.yoyo.module.msg.viewholder.ChatItemTextYoyoXiaomiHolder;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MsgTest {

    @Rule
    public final TestEnv env = new TestEnv();

    /**
     * Backend uid of this phone's user, as a string.
     */
    private String me;
    /**
     * Backend uid of the partner, who is added to the backend but never signs in.
     */
    private String peer;

    /** Signs in the user of this phone and adds a second user, the chat partner "Lily". */
    @Before
    public void signIn() throws Exception {
        // AppConfig2 gets the signed-in user's uid so the chat screens send as that user.
        TestEnv.signIn(env.backend, "13900000001", "secret1");
        me = String.valueOf(env.backend.user("13900000001").get("uid"));
        AppConfig2.setUid(me);
        Map<String, Object> lily = Collections.singletonMap("nick", "Lily");
        peer = String.valueOf(env.backend.addUser("13900000002", "x", lily));
    }

    /**
     * Shared by every account that addUser creates.
     */
    private static final Map<String, Object> PROFILE = Map.of("nick", "Ann", "birthday", "1990-01-01", "height", "165", "weight", "55");

    /** Adds a user with a full profile and the password "secret"; returns the uid. */
    private String addUser(String mobile) {
        // The stored password is CommonUtils.md5 of "secret" followed by the salt constant, while
        // logIn types the plain "secret".
        return String.valueOf(env.backend.addUser(mobile, CommonUtils.md5("secret" + "YOUR_PASSWORD_SALT"), PROFILE));
    }

    /** The user types mobile and password on the login screen, which opens the main screen. */
    private static ActivityController<ACMain> logIn(String mobile) {
        // Returns the controller rather than the activity so callers can pause, stop and resume
        // the main screen later.
        ACLogin login = Robolectric.buildActivity(ACLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_psw)).setText("secret");
        TestEnv.click(login.findViewById(R.id.btn_login));
        return Robolectric.buildActivity(ACMain.class, next(login)).setup();
    }

    /** Waits for the screen to start the next one; returns its intent. */
    private static Intent next(Activity from) {
        // peekNextStartedActivity looks without consuming, then getNextStartedActivity removes the
        // intent, so successive calls on one activity return its successive starts.
        TestEnv.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** A request to the stand-in as another user's phone sends it. */
    private void post(String path, JSONObject body) throws Exception {
        // Unlike a reply-reading helper, the body is discarded; opening and closing the input
        // stream still waits for the backend's answer and throws on an error status.
        HttpURLConnection conn = (HttpURLConnection) new URL(env.backend.baseUrl() + path).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        conn.getInputStream().close();
    }

    private static ActivityController<ACChatRoom> openChatWith(String memberId) {
        Intent intent = new Intent().putExtra(Constants.MEMBER_ID, memberId);
        // setup() runs the room to the resumed state, so its conversation and views exist when the
        // caller reads them.
        return Robolectric.buildActivity(ACChatRoom.class, intent).setup();
    }

    private static RecyclerView messageList(Activity chat) {
        // Every call lays the list out again, so items added since the last call get view holders.
        return laidOut((RecyclerView) chat.findViewById(R.id.fragment_chat_rv_chat));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Sets the text and taps send; with empty text nothing goes out, as
     * sendingAnEmptyFieldSendsNothing checks.
     */
    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.input_bar_edit_text)).setText(text);
        TestEnv.click(chat.findViewById(R.id.input_bar_send));
    }

    /** The messages the peer's client finds in its conversation with me. */
    private List<AVIMMessage> peerMessages(String conversationId) {
        // The list is returned right after queryMessages, so it holds only what the callback
        // delivered before that call returned; callers compare its size immediately.
        final List<AVIMMessage> found = new ArrayList<>();
        AVIMClient.getInstance(peer).getConversation(conversationId).queryMessages(new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> messages, AVIMException e) {
                found.addAll(messages);
            }
        });
        return found;
    }

    @Test
    public void aTextSentInTheChatRoomReachesThePeerAndTheRepliesShowOnTheLeft() throws Exception {
        ActivityController<ACChatRoom> controller = openChatWith(peer);
        ACChatRoom chat = controller.get();
        AVIMConversation conversation = chat.conversation;
        // The conversation may already hold messages, so counts are compared against this starting
        // size.
        int before = peerMessages(conversation.getConversationId()).size();

        send(chat, "hello");
        List<AVIMMessage> arrived = peerMessages(conversation.getConversationId());
        assertEquals(before + 1, arrived.size());
        AVIMMessage last = arrived.get(arrived.size() - 1);
        // The content is a JSON string whose text field carries what was typed.
        assertEquals(me, last.getFrom());
        assertEquals("hello", new JSONObject(last.getContent()).getString("text"));

        RecyclerView list = messageList(chat);
        // The own message is the adapter's last item; its right-side progress bar and error text
        // both being GONE shows the send finished without error.
        int mine = list.getAdapter().getItemCount() - 1;
        RecyclerView.ViewHolder sent = list.findViewHolderForAdapterPosition(mine);
        assertTrue(sent instanceof ChatItemTextHolder);
        assertEquals("hello", ((TextView) sent.itemView.findViewById(R.id.chat_right_text_tv_content)).getText().toString());
        assertEquals(View.GONE, sent.itemView.findViewById(R.id.chat_right_progressbar).getVisibility());
        assertEquals(View.GONE, sent.itemView.findViewById(R.id.chat_right_tv_error).getVisibility());

        // A photo taken with the camera goes out as an image message with its own holder.
        FRChatDetail detail = chat.chatFragment;
        // The image is written to the fragment's own path and the result comes with no data
        // Intent, so the fragment must read the photo from cameraImagePath.
        try (FileOutputStream out = new FileOutputStream(detail.cameraImagePath)) {
            out.write(new byte[]{1, 2, 3});
        }
        detail.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(before + 2, peerMessages(conversation.getConversationId()).size());

        // The peer answers with a text and a location.
        AVIMConversation peerSide = AVIMClient.getInstance(peer).getConversation(conversation.getConversationId());
        AVIMMessage reply = new AVIMMessage();
        reply.setContent(new JSONObject().put("type", "text").put("text", "hi back").toString());
        peerSide.sendMessage(reply, null);
        AVIMLocationMessage place = new AVIMLocationMessage();
        place.setText("West Lake, Hangzhou");
        peerSide.sendMessage(place, null);

        // Laid out again so the three new items are bound: the image, then the text on the left,
        // then the location.
        list = messageList(chat);
        int count = list.getAdapter().getItemCount();
        assertTrue(list.findViewHolderForAdapterPosition(count - 3) instanceof ChatItemImageHolder);
        RecyclerView.ViewHolder text = list.findViewHolderForAdapterPosition(count - 2);
        assertTrue(text instanceof ChatItemTextHolder);
        assertEquals("hi back", ((TextView) text.itemView.findViewById(R.id.chat_left_text_tv_content)).getText().toString());
        RecyclerView.ViewHolder location = list.findViewHolderForAdapterPosition(count - 1);
        assertTrue(location instanceof ChatItemLocationHolder);
        assertEquals("West Lake, Hangzhou", ((TextView) location.itemView.findViewById(R.id.locationView)).getText().toString());

        // The left item asked the server who the sender is.
        TestEnv.idleUntil(() -> AppManager.getUserMap().containsKey(peer));
        assertEquals("Lily", AppManager.getUserMap().get(peer).nick);
        controller.pause().stop().destroy();
    }

    @Test
    public void sendingAnEmptyFieldSendsNothing() {
        ActivityController<ACChatRoom> controller = openChatWith(peer);
        ACChatRoom chat = controller.get();
        // The empty send must change neither the partner's stored messages nor the displayed
        // items.
        String id = chat.conversation.getConversationId();
        int before = peerMessages(id).size();
        int shown = messageList(chat).getAdapter().getItemCount();

        send(chat, "");
        assertEquals(before, peerMessages(id).size());
        assertEquals(shown, messageList(chat).getAdapter().getItemCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void backFromVoiceToTheKeyboardTheSendButtonShowsOnlyForTypedText() {
        ActivityController<ACChatRoom> controller = openChatWith(peer);
        ACChatRoom chat = controller.get();
        EditText field = (EditText) chat.findViewById(R.id.input_bar_edit_text);
        View sendButton = chat.findViewById(R.id.input_bar_send);

        // Text typed before toggling to voice and back is kept, so the send button shows again
        // with the field.
        field.setText("hello");
        TestEnv.click(chat.findViewById(R.id.input_bar_voice_toggle)); // to voice
        TestEnv.click(chat.findViewById(R.id.input_bar_voice_toggle)); // and back to the keyboard
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals(View.VISIBLE, sendButton.getVisibility());

        field.setText("");
        // With the field emptied, a click on it hides the send button.
        TestEnv.click(field);
        assertEquals(View.GONE, sendButton.getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void aRecordedVoiceIsUploadedAndSentWithItsUrlAndLength() throws Exception {
        ActivityController<ACChatRoom> controller = openChatWith(peer);
        ACChatRoom chat = controller.get();
        String id = chat.conversation.getConversationId();
        int before = peerMessages(id).size();
        // A small .amr temp file stands in the place of a finished recording; the event carries
        // its path, a length of 3 and the conversation id.
        File voice = File.createTempFile("voice", ".amr");
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[]{7, 7, 7, 7});
        }

        // What the input bar's record button posts when a recording ends.
        EventBus.getDefault().post(new AudioInputEvent(voice.getPath(), 3, id));
        // The upload and send finish asynchronously; the new message sits at index before in the
        // partner's list.
        TestEnv.idleUntil(() -> peerMessages(id).size() > before);
        JSONObject content = new JSONObject(peerMessages(id).get(before).getContent());
        assertEquals("audio", content.getString("type"));
        assertEquals(3, content.getJSONObject("metaData").getInt("duration"));
        // The url points under the backend's /upload/ path, and exactly one UploadFile request was
        // made.
        assertTrue(content.getString("url").startsWith(env.backend.baseUrl() + "/upload/"));
        assertEquals(1, env.backend.received("/Upload/UploadFile").size());

        RecyclerView list = messageList(chat);
        RecyclerView.ViewHolder item = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(item instanceof ChatItemAudioHolder);
        // The holder shows the length padded with spaces: 3 becomes " 3'' ".
        assertEquals(" 3'' ", ((TextView) item.itemView.findViewById(R.id.playBtnDurr)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void inARunTheTopBarFollowsTheRunAndRunningAloneIsConfirmedFirst() {
        // IS_FROM_RUN makes the room show the run's top bar.
        Intent intent = new Intent().putExtra(Constants.MEMBER_ID, peer).putExtra(Constants.IS_FROM_RUN, true);
        ActivityController<ACChatRoom> controller = Robolectric.buildActivity(ACChatRoom.class, intent).setup();
        ACChatRoom chat = controller.get();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.top_count).getVisibility());

        // Per the asserts, distance 1234 shows as "1.23" (divided by 1000, two decimals) and time
        // 65400 shows as "01:05" (65 whole seconds as minutes:seconds).
        chat.sendBroadcast(new Intent("com.evvotix.yoyo.action.RUN_REFRESH").putExtra("time", 65400L).putExtra("distance", 1234f));
        // The broadcast is queued on the main looper, so it must be idled before the labels
        // change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.23", ((TextView) chat.findViewById(R.id.top_count_l_text)).getText().toString());
        assertEquals("01:05", ((TextView) chat.findViewById(R.id.top_count_r_text)).getText().toString());

        List<Intent> backToSelf = new ArrayList<>();
        // Records each RUN_BACK_2_SELF sent through the local broadcast manager.
        LocalBroadcastManager.getInstance(chat).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent received) {
                backToSelf.add(received);
            }
        }, new IntentFilter("com.evvotix.yoyo.action.RUN_BACK_2_SELF"));
        TestEnv.click(chat.findViewById(R.id.btn_more));
        TestEnv.click(chat.findViewById(R.id.tv_run_bymyself));
        // Choosing to run alone first opens a dialog and broadcasts nothing until its button is
        // clicked.
        assertTrue(backToSelf.isEmpty());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        TestEnv.click(findButton(confirm.getWindow().getDecorView(), chat.getString(R.string.run_by_myself)));
        assertFalse(confirm.isShowing());
        // Confirming closes the dialog and sends exactly one broadcast whose from extra is "chat".
        assertEquals(1, backToSelf.size());
        assertEquals("chat", backToSelf.get(0).getStringExtra("from"));
        controller.pause().stop().destroy();
    }

    private static View findButton(View root, String text) {
        // Depth-first search for the first Button whose text equals text exactly; returns null
        // when none matches, which would make the click on it fail.
        if (root instanceof android.widget.Button && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findButton(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theHelperAccountsChatHasNoInputAndShowsItsNoticeWithAButton() throws Exception {
        ActivityController<ACChatRoom> controller = openChatWith("10000");
        ACChatRoom chat = controller.get();
        // The conversation with uid "10000" opens with the input bar GONE.
        assertEquals(View.GONE, chat.findViewById(R.id.fragment_chat_inputbottombar).getVisibility());

        // The notice's own text field is empty; the shown text and the button label come from
        // attr.data, under the action system.
        JSONObject data = new JSONObject().put("text", "Your plan is ready")
                .put("btn", new JSONObject().put("text", "Open")).put("url", "http://example.invalid/plan");
        AVIMMessage notice = new AVIMMessage();
        notice.setContent(new JSONObject().put("type", "text").put("text", "")
                .put("attr", new JSONObject().put("action", "system").put("data", data)).toString());
        AVIMClient.getInstance("10000").getConversation(chat.conversation.getConversationId()).sendMessage(notice, null);

        RecyclerView list = messageList(chat);
        RecyclerView.ViewHolder item = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        // Such a message gets its own holder type, which shows the data's text and its button's
        // label.
        assertTrue(item instanceof ChatItemTextYoyoXiaomiHolder);
        assertEquals("Your plan is ready", ((TextView) item.itemView.findViewById(R.id.chat_left_text_tv_content)).getText().toString());
        assertEquals("Open", ((TextView) item.itemView.findViewById(R.id.chat_btn)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void voicePlaysOnTheEarpieceWhileThePhoneIsHeldToTheEar() {
        // The proximity sensor, with a maximum range of 5, is added before the room opens so the
        // room can find it.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
        ActivityController<ACChatRoom> controller = openChatWith(peer);
        ACChatRoom chat = controller.get();
        AudioManager audio = (AudioManager) chat.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());

        // A reading of 0, below the maximum, turns the speakerphone off and switches to
        // communication mode; a reading of 5, equal to the maximum, restores speakerphone and
        // normal mode.
        chat.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{0f}).build());
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        chat.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{5f}).build());
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        controller.pause().stop().destroy();
    }

    @Test
    public void theChatKitsOwnChatScreenSendsAndShowsTheReply() throws Exception {
        // Nothing opens the kit's stock screen; it runs on the kit as the app's chat screens set it up.
        ChatInitializer.runWhenReady(RuntimeEnvironment.getApplication(), () -> { });
        // The kit's screen takes the partner through the same MEMBER_ID extra as the app's room.
        Intent intent = new Intent().putExtra(Constants.MEMBER_ID, peer);
        ActivityController<AVChatActivity> controller = Robolectric.buildActivity(AVChatActivity.class, intent).setup();
        AVChatActivity chat = controller.get();
        String id = (String) chat.findViewById(R.id.chat_input_bar).getTag(); // the conversation's id
        int before = peerMessages(id).size();

        send(chat, "see you at the park");
        List<AVIMMessage> arrived = peerMessages(id);
        assertEquals(before + 1, arrived.size());
        // The new message sits at index before in the partner's conversation.
        assertEquals("see you at the park", new JSONObject(arrived.get(before).getContent()).getString("text"));

        AVIMMessage reply = new AVIMMessage();
        reply.setContent(new JSONObject().put("type", "text").put("text", "on my way").toString());
        AVIMClient.getInstance(peer).getConversation(id).sendMessage(reply, null);
        // The partner's reply appears as the kit list's last item, on the left side.
        RecyclerView list = laidOut((RecyclerView) chat.findViewById(R.id.chat_recycler_view));
        RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        assertEquals("on my way", ((TextView) last.itemView.findViewById(R.id.chat_left_text_tv_content)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void aGroupChatRoomShowsTheGroupsMessagesAndSendsIntoIt() throws Exception {
        // The chat server knows the groups of the app server's data.
        for (Map.Entry<String, List<String>> group : env.backend.chatGroups().entrySet()) {
            EMGroupManager.putServerGroup(group.getKey(), group.getValue());
        }
        String groupId = "slim_group_1";
        // Logged into EM as ME, a message from the partner to the group leaves one unread message
        // in ME's group conversation.
        EMClient.getInstance().login(me, "token", null);
        EMMessage hello = EMMessage.createSendMessage(EMMessage.Type.TXT);
        hello.setFrom(peer);
        hello.setTo(groupId);
        hello.setChatType(EMMessage.ChatType.GroupChat);
        hello.addBody(new EMTextMessageBody("hi all"));
        hello.setAttribute("ext_uinfo", new JSONObject().put("from_nick", "Lily"));
        EMClient.getInstance().chatManager().sendMessage(hello);
        EMConversation group = EMClient.getInstance().chatManager().getConversation(groupId);
        assertEquals(1, group.getUnreadMsgCount());

        // chatType 2 with the group id as userId opens the room on the group conversation.
        Intent intent = new Intent().putExtra("userId", groupId).putExtra("chatType", 2);
        ActivityController<ACEMChatRoom> controller = Robolectric.buildActivity(ACEMChatRoom.class, intent).setup();
        ACEMChatRoom room = controller.get();
        ListView list = (ListView) room.findViewById(R.id.em_chat_list);
        // The first row shows the from_nick from ext_uinfo, a colon and the text; opening the room
        // clears the unread count.
        assertEquals("Lily: hi all", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals(0, group.getUnreadMsgCount());

        ((EditText) room.findViewById(R.id.em_chat_input)).setText("hello group");
        TestEnv.click(room.findViewById(R.id.em_chat_send));
        // The sent text is added to the list, which then holds two messages.
        assertEquals(2, list.getAdapter().getCount());
        controller.pause().stop().destroy();

        // Another member finds the message in the group.
        EMClient.getInstance().login("10003", "token", null);
        // As "10003", the last group message is ME's and counts as received, not sent.
        EMMessage last = EMClient.getInstance().chatManager().getConversation(groupId).getLastMessage();
        assertEquals(me, last.getFrom());
        assertEquals("hello group", ((EMTextMessageBody) last.getBody()).getMessage());
        assertFalse(last.direct() == EMMessage.Direct.SEND);
    }

    @Test
    public void aLoginSignsTheUserIntoTheChatUntilLogOutAndTheNextLoginIsAnotherUsersChat() throws Exception {
        // The message is sent to Ann before she logs in, so it is waiting for her conversation
        // list.
        String ann = addUser("13900000003");
        EMMessage hello = EMMessage.createSendMessage(EMMessage.Type.TXT);
        hello.setFrom(peer);
        hello.setTo(ann);
        hello.addBody(new EMTextMessageBody("hi Ann"));
        EMClient.getInstance().chatManager().sendMessage(hello);

        ACMain main = logIn("13900000003").get();
        TestEnv.click(main.findViewById(R.id.tab_mine));
        // The mine tab shows the new-message badge; the messages screen it opens lists one
        // conversation, with the partner's uid, an unread count of 1 and the text.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_new_message).getVisibility());
        TestEnv.click(main.findViewById(R.id.ll_fragment_mine_message));
        ACMsg messages = Robolectric.buildActivity(ACMsg.class, next(main)).setup().get();
        // the conversation list, under the head view that holds the notification row
        ListView conversations = (ListView) ((ViewGroup) messages.findViewById(R.id.msg_nofity).getParent().getParent()).getChildAt(1);
        assertEquals(1, conversations.getAdapter().getCount());
        assertEquals(peer + " (1)\nhi Ann", ((TextView) conversations.getAdapter().getView(0, null, conversations)).getText().toString());

        // Lily, found, is added as a contact from her moments and gets a message.
        ACMomentsList moments = Robolectric.buildActivity(ACMomentsList.class, new Intent().putExtra(IntentKeys.UID, peer)).setup().get();
        RecyclerView rows = (RecyclerView) moments.findViewById(R.id.recycler_view);
        TestEnv.idleUntil(() -> laidOut(rows).findViewById(R.id.iv_chat) != null);
        TestEnv.click(rows.findViewById(R.id.iv_chat));
        ACEMChatRoom room = Robolectric.buildActivity(ACEMChatRoom.class, next(moments)).setup().get();
        ((EditText) room.findViewById(R.id.em_chat_input)).setText("run tonight?");
        TestEnv.click(room.findViewById(R.id.em_chat_send));
        ListView chat = (ListView) room.findViewById(R.id.em_chat_list);
        assertEquals("run tonight?", ((TextView) chat.getAdapter().getView(1, null, chat)).getText().toString());
        assertEquals(Collections.singletonList(peer), EMClient.getInstance().contactManager().getAllContactsFromServer());

        // Logging out from settings and confirming finishes the settings screen; the next login is
        // a new user.
        TestEnv.click(main.findViewById(R.id.ib_mine_setting_icon_right));
        ACSetting setting = Robolectric.buildActivity(ACSetting.class, next(main)).setup().get();
        TestEnv.click(setting.findViewById(R.id.rl_quit_yoyo));
        TestEnv.click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        TestEnv.idleUntil(setting::isFinishing);
        String bob = addUser("13900000004");
        logIn("13900000004");
        // The EM client now belongs to bob, with no conversations or contacts carried over from
        // Ann.
        assertEquals(bob, EMClient.getInstance().getCurrentUser());
        assertTrue(EMClient.getInstance().chatManager().getAllConversations().isEmpty());
        assertTrue(EMClient.getInstance().contactManager().getAllContactsFromServer().isEmpty());
    }

    @Test
    public void othersNewLikesAndCommentsAreCountedOnTheHeaderBadgeAndBellUntilTheListIsOpened() throws Exception {
        // bob and carol sign in only to get tokens; one likes and the other comments on the feed
        // of the addUser account, giving two new notices.
        String bob = TestEnv.signIn(env.backend, "13900000004", "secret4");
        String carol = TestEnv.signIn(env.backend, "13900000005", "secret5");
        addUser("13900000003");
        long feed = env.backend.addFeed("13900000003", "my morning run", "");
        post("/Feed/LikeFeed", new JSONObject().put("token", bob).put("feed_id", feed).put("like", "on"));
        post("/Feed/CommentFeed", new JSONObject().put("token", carol).put("feed_id", feed).put("comment", "nice pace"));

        ActivityController<ACMain> controller = logIn("13900000003");
        ACMain main = controller.get();
        // The test waits until both the header badge and the bell's message drawable show the two
        // notices.
        TestEnv.click(main.findViewById(R.id.tab_feed));
        TestEnv.click(main.findViewById(R.id.tab_mine));
        View badge = main.findViewById(R.id.tv_new_message);
        ImageView bell = (ImageView) main.findViewById(R.id.iv_feed_noti);
        TestEnv.idleUntil(() -> badge.getVisibility() == View.VISIBLE
                && shadowOf(bell.getDrawable()).getCreatedFromResId() == R.drawable.ic_feed_noti_msg);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(R.drawable.ic_feed_noti_msg, shadowOf(bell.getDrawable()).getCreatedFromResId());

        TestEnv.click(main.findViewById(R.id.ll_fragment_mine_message));
        // The main screen is paused and stopped as it would be behind the messages screen.
        controller.pause().stop();
        ActivityController<ACMsg> messages = Robolectric.buildActivity(ACMsg.class, next(main)).setup();
        TextView count = (TextView) messages.get().findViewById(R.id.msg_notify_count);
        assertEquals(View.VISIBLE, count.getVisibility());
        // The messages screen counts both notices, the like and the comment.
        assertEquals("2", count.getText().toString());

        TestEnv.click(messages.get().findViewById(R.id.msg_nofity));
        messages.pause().stop();
        ACMsgNotification notices = Robolectric.buildActivity(ACMsgNotification.class, next(messages.get())).setup().get();
        RecyclerView list = (RecyclerView) notices.findViewById(R.id.recycler_view);
        // Opening the notification list and waiting for both items marks them read; on resuming,
        // the messages screen hides its count and the main screen resets its badge and bell.
        TestEnv.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        messages.restart().resume();
        assertEquals(View.GONE, count.getVisibility());
        controller.restart().resume();
        TestEnv.idleUntil(() -> badge.getVisibility() == View.GONE
                && shadowOf(bell.getDrawable()).getCreatedFromResId() == R.drawable.ic_feed_noti_nor);
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(R.drawable.ic_feed_noti_nor, shadowOf(bell.getDrawable()).getCreatedFromResId());
    }
}
