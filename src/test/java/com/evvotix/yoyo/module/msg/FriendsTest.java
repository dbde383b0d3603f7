/*
 * Runs the messaging module's friend search, contacts, notification, group and profile screens
 * under Robolectric, against the backend held by the TestEnv rule, with two users signed in before
 * every test. Each flow is followed hop by hop: a test builds an activity from an intent, reads
 * the intent that screen starts next through its shadow, and opens that intent as the next screen.
 * Loads that finish later are awaited with TestEnv.idleUntil, and RecyclerViews are measured and
 * laid out by hand before their rows are searched. The EM client's login decides whose contacts
 * and conversations its calls return, so tests log in as the other user to check that side and
 * then log back in.
 */
package com.evvotix.yoyo.module.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avoscloud.leanchatlib.utils.Constants;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppManager;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.module.account.ACUserInfo;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.evvotix.yoyo.module.msg.contact.ACContact;
import com.evvotix.yoyo.module.msg.group.ACChatGroupDetail;
import com.evvotix.yoyo.module.msg.group.ACChatGroupMember;
import com.evvotix.yoyo.module.msg.msgnoti.ACMsgNotification;
import com.evvotix.yoyo.module.msg.msgnoti.ACSendMsgNoti;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Mobile numbers used as login names; the uids the backend assigns to them are read in signIn,
     * not derived from these strings.
     */
    private static final String ME = "13900000031", LILY = "13900000032";

    @Rule
    public final TestEnv env = new TestEnv();

    /**
     * me and lily hold backend uids as strings; lilyToken is the session token returned by the
     * second user's sign-in, which post sends to act as that user.
     */
    private String me, lily, lilyToken;

    /** Lily and then this phone's user sign in; the chat server forgets earlier tests' friends and messages. */
    @Before
    public void signIn() throws Exception {
        // ME signs in last, so ME ends up as this phone's user; only the second user's token is
        // kept, for requests made on her behalf.
        lilyToken = TestEnv.signIn(env.backend, LILY, "secret2");
        lily = String.valueOf(env.backend.user(LILY).get("uid"));
        TestEnv.signIn(env.backend, ME, "secret1");
        me = String.valueOf(env.backend.user(ME).get("uid"));
        // The app's uid and the EM login are both set to ME, so app code and chat client agree on
        // who the current user is.
        AppConfig2.setUid(me);
        EMClient.getInstance().login(me, "token", null);
        // The nick is set through the backend's HTTP API as the second user, so searches, contact
        // rows and member rows in the tests can match on the text "Lily".
        post("/userInfo/updateUserInfoByUid", new JSONObject().put("token", lilyToken).put("nick", "Lily"));
    }

    /** A request to the stand-in as another client would send it. */
    private JSONObject post(String path, JSONObject body) throws Exception {
        // Each call opens a new connection; with doOutput set, writing the body makes
        // HttpURLConnection send a POST.
        HttpURLConnection conn = (HttpURLConnection) new URL(env.backend.baseUrl() + path).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response makes the test wait until the backend has handled the request; an
        // error status makes getInputStream throw, and a body that is not one JSON object makes
        // the parse throw.
        try (InputStream in = conn.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // its views are attached before the caller looks them up.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one start; if nothing was started, next is null and the following line throws a
        // NullPointerException instead of an assertion message.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The target is compared by class name, which holds only for intents built with an
        // explicit component.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The texts of all TextViews under view, depth first. */
    private static List<String> texts(View view) {
        // Pre-order walk: a view's own text comes before its children's, so for a row holding a
        // nick and a feed text the list starts with whichever comes first in the layout.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Returns the first match in pre-order, counting view itself, or null when nothing under
        // view has the type.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // A RecyclerView creates and binds its child views only during layout, so without this
        // pass getChildCount stays 0; the fixed 1080 by 4000 pixel size means rows below 4000
        // pixels are never bound and cannot be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The row of a laid-out list that shows text. */
    private static View row(RecyclerView list, String text) {
        // The list is laid out again on every poll, so rows bound after an asynchronous load show
        // up; on timeout the error lists every text then visible.
        TestEnv.idleUntil(() -> rowOrNull(laidOut(list), text) != null);
        View row = rowOrNull(list, text);
        if (row == null) throw new AssertionError(text + " not in " + texts(list));
        return row;
    }

    private static View rowOrNull(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // List.contains compares with equals, so a row matches only when one of its TextViews
            // holds exactly text, not a longer string containing it.
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Opens a user's moments as the intent asks and taps chat there: returns the chat's intent. */
    private Intent chatFromMoments(Intent moments) {
        // Shared by the search and member flows: the moments list loads asynchronously, so the
        // test waits for a chat icon to be bound, then clicks the first one findViewById returns.
        // The returned intent targets ACEMChatRoom but that screen is not started here.
        ACMomentsList list = open(ACMomentsList.class, moments);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        TestEnv.idleUntil(() -> laidOut(rows).findViewById(R.id.iv_chat) != null);
        TestEnv.click(rows.findViewById(R.id.iv_chat));
        return started(list, ACEMChatRoom.class);
    }

    @Test
    public void searchingANickFindsTheUserAndAddingThemMakesFriendsUntilDeleted() throws Exception {
        // One flow from search to friendship to deletion; the later steps depend on the friendship
        // made by the earlier ones.
        ACSearch search = open(ACSearch.class, new Intent());
        EditText box = (EditText) search.findViewById(R.id.et_text);
        box.setText("Lily");
        // Sending IME_ACTION_SEARCH to the field starts the search as the keyboard's search key
        // would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) search.findViewById(R.id.list_yoyoxm);
        TestEnv.idleUntil(() -> results.getAdapter().getCount() == 1);
        View first = results.getAdapter().getView(0, null, results);
        assertEquals("Lily", ((TextView) first.findViewById(R.id.item_msg_nick)).getText().toString());
        // The backend's request log shows the typed text went out under the key yoyo_num.
        assertEquals("Lily", env.backend.received("/userInfo/getFriendProfile").get(0).body.get("yoyo_num"));

        results.performItemClick(first, 0, 0);
        Intent chat = chatFromMoments(started(search, ACMomentsList.class));
        assertEquals(lily, chat.getStringExtra("userId"));
        // After the chat icon is tapped each side lists the other as its only contact; checking
        // the second side needs an EM login as that user, and logging back in as ME keeps later
        // contact calls ME's.
        assertEquals(Collections.singletonList(lily), EMClient.getInstance().contactManager().getAllContactsFromServer());
        EMClient.getInstance().login(lily, "token", null);
        assertEquals(Collections.singletonList(me), EMClient.getInstance().contactManager().getAllContactsFromServer());
        EMClient.getInstance().login(me, "token", null);

        ACContact contacts = open(ACContact.class, new Intent());
        RecyclerView list = (RecyclerView) contacts.findViewById(R.id.recycler_view);
        View friend = row(list, "Lily");
        // The contacts screen asked the backend for the friend's profile, sending the friend's uid
        // under uids.
        assertEquals(lily, env.backend.received("/UserInfo/GetUserInfoByUidV2").get(0).body.get("uids"));
        // A long press on the row background opens a confirmation dialog; its positive button
        // deletes the friend.
        friend.findViewById(R.id.item_bg).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The empty view's text appearing marks the deletion as done; the server contact list and
        // the laid-out rows are checked after that.
        TestEnv.idleUntil(() -> texts(contacts.findViewById(R.id.empty_view)).contains("没有好友联系人"));
        assertTrue(EMClient.getInstance().contactManager().getAllContactsFromServer().isEmpty());
        assertEquals(null, rowOrNull(laidOut(list), "Lily"));

        // The menu item action_share leads back to the search screen.
        shadowOf(contacts).clickMenuItem(R.id.action_share);
        started(contacts, ACSearch.class);
    }

    @Test
    public void aSearchWithNoHitShowsTheEmptyState() {
        ACSearch search = open(ACSearch.class, new Intent());
        EditText box = (EditText) search.findViewById(R.id.et_text);
        box.setText("nobody");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView none = (TextView) search.findViewById(R.id.tv_search_tip_noresult);
        // The no-result tip is shown asynchronously; it repeats the query text and the result
        // adapter stays empty.
        TestEnv.idleUntil(() -> none.getVisibility() == View.VISIBLE);
        assertTrue(none.getText().toString().contains("nobody"));
        assertEquals(0, ((ListView) search.findViewById(R.id.list_yoyoxm)).getAdapter().getCount());
    }

    @Test
    public void othersLikesAndCommentsShowInTheNotificationsAndAReplyBecomesAComment() throws Exception {
        // ME owns the feed; the like and the comment come over HTTP with the second user's token,
        // as another phone would send them.
        long feed = env.backend.addFeed(ME, "my morning run", "");
        post("/Feed/LikeFeed", new JSONObject().put("token", lilyToken).put("feed_id", feed).put("like", "on"));
        post("/Feed/CommentFeed", new JSONObject().put("token", lilyToken).put("feed_id", feed).put("comment", "nice pace"));

        ACMsgNotification notices = open(ACMsgNotification.class, new Intent());
        RecyclerView list = (RecyclerView) notices.findViewById(R.id.recycler_view);
        row(list, "给你点赞了");
        // Both rows must be present; the comment row also shows who commented and the feed's text.
        View comment = row(list, "评论了你:nice pace");
        assertTrue(texts(comment).contains("Lily"));
        assertTrue(texts(comment).contains("my morning run"));

        // The reply screen is opened from the very intent the reply icon started, so it receives
        // the comment's extras.
        TestEnv.click(comment.findViewById(R.id.iv_reply_icon));
        ACSendMsgNoti reply = open(ACSendMsgNoti.class, started(notices, ACSendMsgNoti.class));
        ((EditText) reply.findViewById(R.id.ed_feed_reply)).setText("thanks!");
        // The OK menu item sends the reply; the activity finishing is what the test waits on as
        // the sign that sending is complete.
        shadowOf(reply).clickMenuItem(R.id.action_ok);
        TestEnv.idleUntil(reply::isFinishing);
        assertTrue(reply.isFinishing());
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> comments = (List<Map<String, Object>>) env.backend.feed(feed).get("comments");
        Map<String, Object> last = comments.get(comments.size() - 1);
        assertEquals("thanks!", last.get("comment_content"));
        assertEquals(me, last.get("uid"));
        assertEquals("nice pace", ((Map<?, ?>) last.get("reply_comment")).get("comment_content"));
    }

    @Test
    public void aBlankReplyIsRefusedAndNotSent() {
        // The extras are set directly, without going through the notification list.
        Intent intent = new Intent().putExtra("commentType", 1).putExtra("feedId", "1").putExtra("nick", "Lily");
        ACSendMsgNoti reply = open(ACSendMsgNoti.class, intent);
        ((EditText) reply.findViewById(R.id.ed_feed_reply)).setText("   ");
        shadowOf(reply).clickMenuItem(R.id.action_ok);
        // Text of spaces only counts as blank: a toast is shown, the screen stays open and the
        // backend never receives a CommentFeed request.
        assertEquals("不能回复空", ShadowToast.getTextOfLatestToast());
        assertFalse(reply.isFinishing());
        assertTrue(env.backend.received("/Feed/CommentFeed").isEmpty());
    }

    @Test
    public void theGroupDetailShowsItsNameAndMembersAndAMembersRowLeadsToTheirChat() throws Exception {
        // A third user is added so the group's member list resolves a nick for that member; the
        // expected title, notice and count come from the backend's data for slim_group_1.
        env.backend.addUser("13900000033", "x", Collections.singletonMap("nick", "Tom"));
        ACChatGroupDetail detail = open(ACChatGroupDetail.class,
                new Intent().putExtra(ACChatGroupDetail.EXTRA_GROUP_ID, "slim_group_1"));
        TextView count = (TextView) detail.findViewById(R.id.tv_group_members_count);
        // The count text stays empty until the group's details have loaded.
        TestEnv.idleUntil(() -> count.getText().length() > 0);
        assertEquals("燃脂小组", detail.getTitle().toString());
        assertEquals("每天一起跑五公里", ((TextView) detail.findViewById(R.id.tv_group_notice)).getText().toString());
        assertEquals("3人", count.getText().toString());

        TestEnv.click(detail.findViewById(R.id.rl_group_members));
        ACChatGroupMember members = open(ACChatGroupMember.class, started(detail, ACChatGroupMember.class));
        RecyclerView list = (RecyclerView) members.findViewById(R.id.recyclerView);
        // The list is filled asynchronously; three items are expected, with the owner's row marked
        // by a suffix after the nick.
        TestEnv.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(texts(row(list, "Lily [群主]")).contains("Lily [群主]"));
        // Tapping a member's avatar opens that member's moments, and chatting from there targets
        // the member's uid.
        TestEnv.click(row(list, "Tom").findViewById(R.id.imageView));
        Intent chat = chatFromMoments(started(members, ACMomentsList.class));
        assertEquals(String.valueOf(env.backend.user("13900000033").get("uid")), chat.getStringExtra("userId"));
    }

    @Test
    public void onlyTheGroupsOwnerCanRemoveAMemberAndTheRemovedMemberGetsNoMoreGroupMessages() throws Exception {
        env.backend.addUser("13900000033", "x", Collections.singletonMap("nick", "Tom"));
        String tom = String.valueOf(env.backend.user("13900000033").get("uid"));
        // Membership is copied from the backend into the EM group manager so the chat side knows
        // who belongs to each group.
        for (Map.Entry<String, List<String>> group : env.backend.chatGroups().entrySet()) {
            EMGroupManager.putServerGroup(group.getKey(), group.getValue());
        }
        Intent intent = new Intent().putExtra(ACChatGroupDetail.EXTRA_GROUP_ID, "slim_group_1");
        // Viewed as ME, a plain member, the remove button on another member's row is hidden.
        RecyclerView asMember = (RecyclerView) open(ACChatGroupMember.class, intent).findViewById(R.id.recyclerView);
        assertEquals(View.GONE, row(asMember, "Tom").findViewById(R.id.btn_remove_group).getVisibility());

        // Both the app's uid and the EM login must change for the screen and the chat client to
        // act as the owner.
        AppConfig2.setUid(lily); // Lily's phone: she owns the group
        EMClient.getInstance().login(lily, "token", null);
        RecyclerView asOwner = (RecyclerView) open(ACChatGroupMember.class, intent).findViewById(R.id.recyclerView);
        // The owner's own row has no remove button.
        assertEquals(View.GONE, row(asOwner, "Lily [群主]").findViewById(R.id.btn_remove_group).getVisibility());
        TestEnv.click(row(asOwner, "Tom").findViewById(R.id.btn_remove_group));
        // The removal updates the adapter at once, dropping the count from 3 to 2 without any
        // wait.
        assertEquals(2, asOwner.getAdapter().getItemCount());
        assertEquals(null, rowOrNull(laidOut(asOwner), "Tom"));

        // The group message is sent while logged in as the owner; Tom, already removed, has no
        // conversation for the group, while ME counts it as one unread message.
        EMMessage hello = EMMessage.createSendMessage(EMMessage.Type.TXT);
        hello.setTo("slim_group_1");
        hello.setChatType(EMMessage.ChatType.GroupChat);
        hello.addBody(new EMTextMessageBody("run at six"));
        EMClient.getInstance().chatManager().sendMessage(hello);
        EMClient.getInstance().login(tom, "token", null);
        assertEquals(null, EMClient.getInstance().chatManager().getConversation("slim_group_1"));
        EMClient.getInstance().login(me, "token", null);
        assertEquals(1, EMClient.getInstance().chatManager().getConversation("slim_group_1").getUnreadMsgCount());
    }

    @Test
    public void aUsersProfileShowsTheirNickAndOpensAChatWithThem() throws Exception {
        // The profile is opened by uid through the MEMBER_ID extra; the nick arrives
        // asynchronously, so the test waits for it before checking.
        ACUserInfo profile = open(ACUserInfo.class, new Intent().putExtra(Constants.MEMBER_ID, lily));
        TextView nick = (TextView) profile.findViewById(R.id.txt_nick);
        TestEnv.idleUntil(() -> nick.getText().length() > 0);
        assertEquals("Lily", nick.getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_chat).getVisibility());

        // The chat row starts ACChatRoom with the uid and the nick as title, and the profile
        // finishes itself.
        TestEnv.click(profile.findViewById(R.id.rl_chat));
        Intent chat = started(profile, ACChatRoom.class);
        assertEquals(lily, chat.getStringExtra(Constants.MEMBER_ID));
        assertEquals("Lily", chat.getCharSequenceExtra(Constants.CHAT_TITLE).toString());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void aProfileOffersNoChatWithOneselfNorFromTheChatRoomItWasOpenedFrom() throws Exception {
        ACUserInfo own = open(ACUserInfo.class, new Intent().putExtra(Constants.MEMBER_ID, me));
        // On one's own profile the chat row is INVISIBLE, keeping its space, whereas a profile
        // opened from a chat hides it as GONE.
        assertEquals(View.INVISIBLE, own.findViewById(R.id.rl_chat).getVisibility());

        ActivityController<ACChatRoom> controller = Robolectric.buildActivity(ACChatRoom.class,
                new Intent().putExtra(Constants.MEMBER_ID, lily)).setup();
        ACChatRoom chat = controller.get();
        // The second user's end of the same conversation is reached through her own AVIM client
        // using the open room's conversation id.
        AVIMConversation lilySide = AVIMClient.getInstance(lily).getConversation(chat.conversation.getConversationId());
        AVIMMessage first = new AVIMMessage();
        first.setContent(new JSONObject().put("type", "text").put("text", "hi").toString());
        lilySide.sendMessage(first, null);
        // The second message is sent only after the sender's info is in the user map, so the last
        // row is built with it already loaded.
        TestEnv.idleUntil(() -> AppManager.getUserMap().containsKey(lily)); // who the sender is
        AVIMMessage second = new AVIMMessage();
        second.setContent(new JSONObject().put("type", "text").put("text", "ready?").toString());
        lilySide.sendMessage(second, null);
        RecyclerView list = laidOut((RecyclerView) chat.findViewById(R.id.fragment_chat_rv_chat));
        // The last adapter position holds the second incoming message; its left-side avatar opens
        // the sender's profile.
        View last = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
        TestEnv.click(last.findViewById(R.id.chat_left_iv_avatar));
        Intent open = started(chat, ACUserInfo.class);
        assertEquals(lily, open.getStringExtra(Constants.MEMBER_ID));
        ACUserInfo fromChat = open(ACUserInfo.class, open);
        assertEquals(View.GONE, fromChat.findViewById(R.id.rl_chat).getVisibility());
        // The room was built through a controller so it can be torn down explicitly at the end.
        controller.pause().stop().destroy();
    }

    private void lilySays(String text) throws Exception {
        // The message is written as sent from the second user to ME while the EM client is logged
        // in as ME; the from_nick in ext_uinfo is what the conversation list hands on as the chat
        // name.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setFrom(lily);
        message.setTo(me);
        message.addBody(new EMTextMessageBody(text));
        message.setAttribute("ext_uinfo", new JSONObject().put("from_nick", "Lily"));
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    @Test
    public void theMessagesScreenCountsAPartnersUnreadMessagesUntilTheConversationIsOpened() throws Exception {
        lilySays("hi");
        ActivityController<ACMsg> controller = Robolectric.buildActivity(ACMsg.class).setup();
        ACMsg screen = controller.get();
        ListView conversations = find(screen.findViewById(R.id.msg_container), ListView.class);
        assertEquals(1, conversations.getAdapter().getCount());
        // A row's first text begins with the partner's uid and the unread count in parentheses,
        // here one.
        assertTrue(texts(conversations.getAdapter().getView(0, null, conversations)).get(0).startsWith(lily + " (1)"));

        lilySays("are you running today?");
        // The list refreshes asynchronously, so the test waits until a second message raises the
        // count to two.
        TestEnv.idleUntil(() -> texts(conversations.getAdapter().getView(0, null, conversations)).get(0).startsWith(lily + " (2)"));
        assertTrue(texts(conversations.getAdapter().getView(0, null, conversations)).get(0).startsWith(lily + " (2)"));

        // Opening the row starts ACEMChatRoom with the partner's uid and the nick taken from
        // ext_uinfo.
        conversations.performItemClick(conversations.getAdapter().getView(0, null, conversations), 0, 0);
        Intent chat = started(screen, ACEMChatRoom.class);
        assertEquals(lily, chat.getStringExtra("userId"));
        assertEquals("Lily", chat.getStringExtra("chatName"));
        // The messages screen is paused while the chat room runs through its whole lifecycle;
        // after the screen resumes, its row shows no parenthesised count.
        controller.pause();
        Robolectric.buildActivity(ACEMChatRoom.class, chat).setup().pause().stop().destroy();
        controller.resume();
        String row = texts(conversations.getAdapter().getView(0, null, conversations)).get(0);
        assertFalse(row, row.contains("("));

        // tv_add leads to the contacts screen and msg_nofity to the notification list.
        TestEnv.click(screen.findViewById(R.id.tv_add));
        started(screen, ACContact.class);
        TestEnv.click(screen.findViewById(R.id.msg_nofity));
        started(screen, ACMsgNotification.class);
    }
}
