/*
 * Robolectric tests that drive the feed screens against the backend held by TestEnv and check both
 * what the screens show and what requests reached that backend. Each test seeds users and posts
 * through env.backend, opens screens with open(), and waits on the main looper with
 * TestEnv.idleUntil. Results handed between screens are passed on by hand through receiveResult,
 * and nested screens are opened from the intents their parents started. The helpers read
 * Robolectric's latest dialog, toast and popup, so each must be called right after the action that
 * produces that window.
 */
package com.evvotix.yoyo.module.flashfit.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.control.photopicker.ACCustomGallery;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.module.account.ACLogin;
import com.evvotix.yoyo.module.flashfit.events.PublishFeedEvent;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishFeed;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishImageDetail;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishShareFeed;
import com.evvotix.yoyo.module.flashfit.feed.topic.AcHotTopic;
import com.evvotix.yoyo.module.flashfit.feed.topicfeed.ACTopicFeedList;
import com.evvotix.yoyo.module.mine.ACRecordTrain;
import com.evvotix.yoyo.module.mine.moments.ACMomentsDetail;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.umeng.socialize.ShareAction;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Account logins by which env.backend keys its users; ME signs in in most tests, OTHER only
     * authors posts.
     */
    private static final String ME = "13900000021", OTHER = "13900000022";

    /**
     * A JUnit rule field, so each test method gets a fresh TestEnv and backend, with no users or
     * posts carried over between tests.
     */
    @Rule
    public final TestEnv env = new TestEnv();

    /** Signs ME in as the app does and keeps its uid. */
    private String signInMe() throws Exception {
        // Signs in at the backend first, then sets the uid in AppConfig2 as well; tests that skip
        // this run signed out, as the signed-out like test relies on.
        TestEnv.signIn(env.backend, ME, "secret1");
        String uid = String.valueOf(env.backend.user(ME).get("uid"));
        AppConfig2.setUid(uid);
        return uid;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start, resume and becoming visible, so its
        // views are laid out and clickable on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The texts of all TextViews under view, depth first. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // EditTexts and Buttons are TextViews too, so their texts are collected as well.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Recurses into every child, so the result lists nested texts in depth-first order,
            // parents before children.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static RecyclerView list(Activity screen) {
        // Every list screen in these tests uses the same recycler_view id, so one helper serves
        // the feed tab, topic feed, moments list and detail page.
        return (RecyclerView) screen.findViewById(R.id.recycler_view);
    }

    /** The post rows' texts (the header row and the footer left out), in list order. */
    private static List<String> posts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Only attached children are scanned, so rows scrolled out of the laid-out range are not
        // reported.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = (TextView) row.findViewById(R.id.tv_moments_text);
            // Rows without a visible tv_moments_text, such as the header and footer, are skipped.
            if (text != null && text.getVisibility() == View.VISIBLE) out.add(text.getText().toString());
        }
        return out;
    }

    /** Scrolls to the end of the list, as a fling that comes to rest there. */
    private static void scrollToEnd(RecyclerView list) {
        // Targets the last adapter position, which is the footer; reaching it is what triggers the
        // next page load.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Advances the main looper 100 frames of 16 ms, about 1.6 s, so the smooth scroll finishes
        // and any load it triggers gets sent.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static String photo(String name) throws Exception {
        // A real file in the cache directory, so upload code can open and read the path it is
        // handed.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 pixel bitmap written as JPEG at quality 90; its content does not matter,
            // only that the file exists as an image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** The toolbar's text button with this label. */
    private static View toolbarButton(Activity screen, String label) {
        ViewGroup bar = (ViewGroup) screen.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            // Only direct children of the toolbar with click listeners qualify, so a plain title
            // with the same text is passed over.
            if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.hasOnClickListeners()) return v;
        }
        throw new AssertionError("no button " + label);
    }

    /** The feed tab, open and listing, with the row of the post whose text is given. */
    private static View feedRow(ACMain main, String text) {
        RecyclerView list = list(main);
        // Waits until the post's row is attached and shown before searching, so callers may call
        // this right after opening the tab.
        TestEnv.idleUntil(() -> posts(list).contains(text));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_moments_text);
            if (t != null && text.equals(t.getText().toString())) return list.getChildAt(i);
        }
        // The failure message lists the attached posts and the adapter's count, to tell an
        // unloaded page from a row scrolled out of view.
        throw new AssertionError(text + " not in " + posts(list) + " of " + list.getAdapter().getItemCount());
    }

    private static ACMain feedTab() {
        ACMain main = open(ACMain.class, new Intent());
        // The feed list only belongs to the feed tab, so its tab must be clicked before list(main)
        // finds anything.
        TestEnv.click(main.findViewById(R.id.tab_feed));
        return main;
    }

    /** Picks the post menu's single item and confirms it. */
    private static void pickAndConfirm(String item) {
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Asserts the menu's first entry first, so a wrong menu (own post versus another's) fails
        // here rather than at the confirm step.
        assertEquals(item, menu.getListView().getAdapter().getItem(0));
        menu.getListView().performItemClick(null, 0, 0);
        // Runs pending main-looper work so the confirm dialog opened by the item click is shown
        // and becomes the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TestEnv.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Whether the latest dialog is the publish screens' retry offer, showing. */
    private static boolean retryShown() {
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        // Null and isShowing checks make this false before any dialog exists or after the retry
        // dialog has closed.
        return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("您的动态发布失败,确定重试!");
    }

    /** The detail list's row that shows this comment. */
    private static View commentRow(RecyclerView list, String comment) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The tv_comment_content check separates a comment row from the post row above it,
            // which may show the same text.
            if (texts(list.getChildAt(i)).contains(comment) && list.getChildAt(i).findViewById(R.id.tv_comment_content) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(comment + " not in " + texts(list));
    }

    @Test
    public void theFeedTabListsThePostsAndLoadsTheNextPageAtTheEnd() throws Exception {
        // 25 posts by OTHER; the first page holds 20 of them, so a second page is needed to show
        // all.
        env.backend.addUser(OTHER, "x", null);
        for (int i = 1; i <= 25; i++) env.backend.addFeed(OTHER, "post " + i, "");
        ACMain main = open(ACMain.class, new Intent());
        TestEnv.click(main.findViewById(R.id.tab_feed));
        RecyclerView list = list(main);
        TestEnv.idleUntil(() -> !posts(list).isEmpty());
        assertEquals("post 25", posts(list).get(0));
        // The first request carries an empty cursor, asking for the newest posts.
        assertEquals("", env.backend.received("/Feed/newFeedList").get(0).body.get("last_feed_id"));

        scrollToEnd(list);
        // More than 22 rows means more than header, 20 posts and footer, so the second page has
        // been added.
        TestEnv.idleUntil(() -> env.backend.received("/Feed/newFeedList").size() > 1 && list.getAdapter().getItemCount() > 22);
        // The second request must carry 6 as its cursor: the first page ran from post 25 down to
        // post 6.
        assertEquals("6", env.backend.received("/Feed/newFeedList").get(1).body.get("last_feed_id"));
        assertEquals(1 + 25 + 1, list.getAdapter().getItemCount()); // header, 25 posts, footer
        // Scrolls again because the second page adds rows below the old end, where post 1, the
        // oldest, now sits.
        scrollToEnd(list);
        assertTrue(posts(list).contains("post 1"));
    }

    @Test
    public void aPostWithTextTwoPhotosAndATopicShowsAtTheTopOfTheFeedAndInItsTopic() throws Exception {
        // Publishing needs a signed-in user; the older post lets the test see the new post land
        // above it.
        signInMe();
        env.backend.addUser(OTHER, "x", null);
        env.backend.addFeed(OTHER, "an older post", "");
        ACMain main = open(ACMain.class, new Intent());
        TestEnv.click(main.findViewById(R.id.tab_feed));
        // The feed tab stays open while the publish screen runs, so the test can later check that
        // it shows the new post.
        TestEnv.idleUntil(() -> !posts(list(main)).isEmpty());

        ACPublishFeed publish = open(ACPublishFeed.class, new Intent());
        ((TextView) publish.findViewById(R.id.ed_feed)).setText("跑完五公里");
        TestEnv.click(publish.findViewById(R.id.iv_feed_image));
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        // The gallery is started by an intent that may not name a class, so it is resolved within
        // the app's package to learn which screen answers it.
        assertEquals(ACCustomGallery.class.getName(), publish.getPackageManager()
                .resolveActivity(new Intent(pick.intent).setPackage(publish.getPackageName()), 0).activityInfo.name);
        // Stands in for the gallery's reply: two real photo paths under the photos extra.
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("photos", new String[]{photo("a.jpg"), photo("b.jpg")}));

        TestEnv.click(publish.findViewById(R.id.iv_feed_topic));
        ShadowActivity.IntentForResult pickTopic = shadowOf(publish).getNextStartedActivityForResult();
        // Opens the topic picker from the very intent the publish screen started, so its reply can
        // be handed back below.
        AcHotTopic topics = open(AcHotTopic.class, pickTopic.intent);
        RecyclerView topicList = list(topics);
        TestEnv.idleUntil(() -> topicList.getChildCount() > 0);
        TestEnv.click(topicList.getChildAt(0).findViewById(R.id.tv_hot_topic_name));
        assertTrue(topics.isFinishing());
        // Passes the picker's own result code and data back, just as the system would after it
        // finishes.
        shadowOf(publish).receiveResult(pickTopic.intent, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
        // The picked topic is appended to the typed text wrapped in #…#, while the request below
        // carries the bare topic name.
        assertEquals("跑完五公里#瘦身达人#", ((TextView) publish.findViewById(R.id.ed_feed)).getText().toString());

        TestEnv.click(toolbarButton(publish, "发布"));
        TestEnv.idleUntil(() -> publish.isFinishing());
        Map<String, Object> sent = env.backend.received("/Feed/PushFeed").get(0).body;
        assertEquals("瘦身达人", sent.get("topic"));
        // thumb joins the uploaded photos with a pipe, so two photos give two parts; the pipe is
        // escaped because split takes a regex.
        assertEquals(2, ((String) sent.get("thumb")).split("\\|").length);
        assertEquals(2, env.backend.received("/Upload/UploadFile").size());

        // The feed tab refreshes on its own; the wait ends once the new post heads the list above
        // the older one.
        TestEnv.idleUntil(() -> posts(list(main)).size() > 1 && posts(list(main)).get(0).startsWith("跑完"));
        assertEquals("跑完五公里#瘦身达人#", posts(list(main)).get(0));
        // The topic feed is opened by bare topic name and must list only the new post.
        ACTopicFeedList topicFeed = open(ACTopicFeedList.class, new Intent().putExtra("topicName", "瘦身达人"));
        TestEnv.idleUntil(() -> !posts(list(topicFeed)).isEmpty());
        assertEquals(Collections.singletonList("跑完五公里#瘦身达人#"), posts(list(topicFeed)));
    }

    @Test
    public void aPostWithNoTextAndNoPhotoIsRefused() throws Exception {
        signInMe();
        ACPublishFeed publish = open(ACPublishFeed.class, new Intent());
        // Nothing is typed and no photo picked, so the screen must refuse locally with a toast and
        // send no request.
        TestEnv.click(toolbarButton(publish, "发布"));
        assertEquals("发布内容不许为空", ShadowToast.getTextOfLatestToast());
        assertTrue(env.backend.received("/Feed/PushFeed").isEmpty());
    }

    @Test
    public void likingAPostRaisesItsCountAtTheStandInAndOnScreen() throws Exception {
        String me = signInMe();
        env.backend.addUser(OTHER, "x", null);
        long id = env.backend.addFeed(OTHER, "a post to like", "");
        ACMain main = feedTab();
        // Clicks the like area of the row, not the count text, since the area carries the click.
        TestEnv.click(feedRow(main, "a post to like").findViewById(R.id.ll_moments_like));
        // The row is looked up again on each check, because rebinding may replace it.
        TestEnv.idleUntil(() -> ((TextView) feedRow(main, "a post to like").findViewById(R.id.tv_moments_like)).getText().toString().equals("1"));
        // The backend stores likes as a map keyed by uid, so the signed-in uid must appear as a
        // key.
        assertTrue(((Map<?, ?>) env.backend.feed(id).get("likes")).containsKey(me));
        assertEquals("on", env.backend.received("/Feed/LikeFeed").get(0).body.get("like"));
    }

    @Test
    public void aCommentOnThePostsDetailPageShowsUnderIt() throws Exception {
        signInMe();
        env.backend.addUser(OTHER, "x", null);
        long id = env.backend.addFeed(OTHER, "a post to comment", "");
        ACMomentsDetail detail = open(ACMomentsDetail.class, new Intent().putExtra("feed_id", String.valueOf(id)));
        RecyclerView list = list(detail);
        // The empty-comments text appears only after the detail has loaded, so the comment is
        // typed into a ready page.
        TestEnv.idleUntil(() -> texts(list).contains("还没有评论哦"));
        ((TextView) detail.findViewById(R.id.et_comment)).setText("well run");
        TestEnv.click(detail.findViewById(R.id.btn_send_text));
        TestEnv.idleUntil(() -> texts(list).contains("well run"));
        List<String> shown = texts(list);
        // The comment must appear after the post text in depth-first order, that is below the
        // post.
        assertTrue(shown.indexOf("a post to comment") < shown.indexOf("well run"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingOnesOwnPostRemovesIt() throws Exception {
        signInMe();
        // Two posts of one's own; only the first is deleted, so the second shows the list
        // otherwise unchanged.
        long id = env.backend.addFeed(ME, "my post", "");
        env.backend.addFeed(ME, "my other post", "");
        ACMain main = feedTab();
        // The report control doubles as the post menu; for one's own post it must offer delete.
        TestEnv.click(feedRow(main, "my post").findViewById(R.id.ll_moments_report));
        pickAndConfirm("删除");
        TestEnv.idleUntil(() -> !posts(list(main)).contains("my post"));
        assertEquals(Collections.singletonList("my other post"), posts(list(main)));
        // The backend no longer holds the post at all.
        assertNull(env.backend.feed(id));
    }

    @Test
    public void reportingAnothersPostAnswersAsTheStandInSays() throws Exception {
        signInMe();
        // Keeps OTHER's uid to match it against the author recorded with the report.
        String other = String.valueOf(env.backend.addUser(OTHER, "x", null));
        long id = env.backend.addFeed(OTHER, "a post to report", "");
        ACMain main = feedTab();
        TestEnv.click(feedRow(main, "a post to report").findViewById(R.id.ll_moments_report));
        pickAndConfirm("举报");
        TestEnv.idleUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        // The report stores the post's id under m_id and its author's uid under m_uid.
        assertEquals(String.valueOf(id), env.backend.reports().get(0).get("m_id"));
        assertEquals(other, env.backend.reports().get(0).get("m_uid"));

        // Clears the toast record, so the null check below can only pass if the second report
        // shows no toast.
        ShadowToast.reset();
        TestEnv.click(feedRow(main, "a post to report").findViewById(R.id.ll_moments_report));
        pickAndConfirm("举报");
        // The second report of the same post still reaches the backend, but the backend does not
        // store it again.
        TestEnv.idleUntil(() -> env.backend.received("/Misc/ReportData").size() == 2);
        // Lets the app handle the reply before asserting that no toast followed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, env.backend.reports().size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUsersMomentsListShowsOnlyThatUsersPosts() throws Exception {
        signInMe();
        // OTHER gets the nick Amy, which the moments list must show as its title.
        env.backend.addUser(OTHER, "x", Collections.singletonMap("nick", "Amy"));
        env.backend.addFeed(OTHER, "other's first", "");
        env.backend.addFeed(ME, "mine", "");
        env.backend.addFeed(OTHER, "other's second", "");
        ACMain main = feedTab();
        // Clicking a post's image opens its author's moments list.
        TestEnv.click(feedRow(main, "other's second").findViewById(R.id.iv_moments_image));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ACMomentsList.class.getName(), open.getComponent().getClassName());

        ACMomentsList moments = open(ACMomentsList.class, open);
        TestEnv.idleUntil(() -> posts(list(moments)).size() == 2);
        // Only OTHER's two posts, newest first; ME's post in between is left out.
        assertEquals(Arrays.asList("other's second", "other's first"), posts(list(moments)));
        assertEquals("Amy", moments.getSupportActionBar().getTitle().toString());
        // The list is fetched by the author's uid, sent as s_uid.
        assertEquals(String.valueOf(env.backend.user(OTHER).get("uid")),
                env.backend.received("/Feed/GetFeedByUid").get(0).body.get("s_uid"));
    }

    @Test
    public void sharingAPostFromTheFeedTabHandsItsLinkToTheShareService() throws Exception {
        signInMe();
        env.backend.addUser(OTHER, "x", null);
        long id = env.backend.addFeed(OTHER, "a post to share", "");
        ACMain main = feedTab();
        // ShareAction records each share it is asked to make; clearing it keeps only this test's
        // calls.
        ShareAction.calls.clear();
        TestEnv.click(feedRow(main, "a post to share").findViewById(R.id.ll_moments_share));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Flipped in a try/finally so the static flag goes back even if the click throws and
        // cannot leak into other tests.
        AppState.weixinInstalled = true; // as on a device with WeChat
        try {
            TestEnv.click(popup.getContentView().findViewById(R.id.ll_share_wechat));
        } finally {
            AppState.weixinInstalled = false;
        }
        assertEquals(1, ShareAction.calls.size());
        // The message argument prints the recorded call on failure; the link is the backend's base
        // URL plus /static/feed_<id>.html.
        assertTrue(ShareAction.calls.get(0), ShareAction.calls.get(0).contains("url=" + env.backend.baseUrl() + "/static/feed_" + id + ".html"));
    }

    @Test
    public void theFeedHeaderShowsPostsWithPicturesAndOpensTheirDetail() throws Exception {
        env.backend.addUser(OTHER, "x", null);
        // Only the two posts given a picture URL belong in the header; the third has none.
        long first = env.backend.addFeed(OTHER, "picture one", "", env.backend.baseUrl() + "/static/p1.png");
        env.backend.addFeed(OTHER, "picture two", "", env.backend.baseUrl() + "/static/p2.png");
        env.backend.addFeed(OTHER, "no picture", "");
        ACMain main = feedTab();
        // Adapter position 0, the first child, is the header.
        View header = list(main).getChildAt(0);
        TestEnv.idleUntil(() -> texts(header).contains("picture one"));
        assertTrue(texts(header).contains("picture two"));
        assertFalse(texts(header).contains("no picture"));

        View cell = header.findViewById(R.id.ll_cell_jx);
        // Which of the two cells shows picture one is not fixed, so the test clicks whichever cell
        // holds it.
        TestEnv.click(texts(cell.findViewById(R.id.ll_feed_jx_1)).contains("picture one")
                ? cell.findViewById(R.id.ll_feed_jx_1) : cell.findViewById(R.id.ll_feed_jx_2));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ACMomentsDetail.class.getName(), open.getComponent().getClassName());
        // The detail screen is told which post to show through the feed_id extra, as a string.
        assertEquals(String.valueOf(first), open.getStringExtra("feed_id"));
    }

    @Test
    public void theHotTopicsGridOpensATopicsFeed() throws Exception {
        ACMain main = feedTab();
        // The header's hot-topic entry opens the topic grid.
        TestEnv.click(list(main).getChildAt(0).findViewById(R.id.tv_hot_topic));
        Intent open = shadowOf(main).getNextStartedActivity();
        AcHotTopic topics = open(AcHotTopic.class, open);
        RecyclerView grid = list(topics);
        // The backend offers three hot topics; the test uses the second.
        TestEnv.idleUntil(() -> grid.getChildCount() == 3);
        assertEquals("#早餐打卡#", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_hot_topic_name)).getText().toString());
        TestEnv.click(grid.getChildAt(1).findViewById(R.id.fm_cell));
        Intent feed = shadowOf(topics).getNextStartedActivity();
        assertEquals(ACTopicFeedList.class.getName(), feed.getComponent().getClassName());
        // The grid shows the name wrapped in #…#, while the topic feed is opened with the bare
        // name.
        assertEquals("早餐打卡", feed.getStringExtra("topicName"));
    }

    @Test
    public void aRefusedNextPageShowsTheRetryFooterAndATapLoadsIt() throws Exception {
        env.backend.addUser(OTHER, "x", null);
        for (int i = 1; i <= 25; i++) env.backend.addFeed(OTHER, "post " + i, "");
        ACMain main = feedTab();
        RecyclerView list = list(main);
        TestEnv.idleUntil(() -> !posts(list).isEmpty());
        // Only requests after this point are refused, with code 9 and a message, so the first page
        // has already loaded.
        env.backend.refuse("/Feed/newFeedList", 9, "服务器忙");
        scrollToEnd(list);
        TestEnv.idleUntil(() -> texts(list).contains("加载失败，点击重试"));
        // Rows stay at header, 20 posts and footer; the refused page adds nothing.
        assertEquals(1 + 20 + 1, list.getAdapter().getItemCount());

        env.backend.clearRefusals();
        // The footer is the last attached child, since the list was scrolled to its end.
        View footer = list.getChildAt(list.getChildCount() - 1);
        TestEnv.click(footer);
        TestEnv.idleUntil(() -> list.getAdapter().getItemCount() == 1 + 25 + 1);
        // Requests so far are the first page, the refused one and the retry; the retry at index 2
        // reuses cursor 6.
        assertEquals("6", env.backend.received("/Feed/newFeedList").get(2).body.get("last_feed_id"));
    }

    @Test
    public void likingWhileSignedOutOpensTheLoginScreenAndSendsNothing() throws Exception {
        // No sign-in here, so the like must go to login instead.
        env.backend.addUser(OTHER, "x", null);
        env.backend.addFeed(OTHER, "a post to like", "");
        ACMain main = feedTab();
        TestEnv.click(feedRow(main, "a post to like").findViewById(R.id.ll_moments_like));
        assertEquals(ACLogin.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(env.backend.received("/Feed/LikeFeed").isEmpty());
    }

    @Test
    public void aPhotoDeletedInItsPreviewLeavesThePostWithTheOtherPhoto() throws Exception {
        signInMe();
        ACPublishFeed publish = open(ACPublishFeed.class, new Intent());
        TestEnv.click(publish.findViewById(R.id.iv_feed_image));
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        String a = photo("a.jpg"), b = photo("b.jpg");
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("photos", new String[]{a, b}));
        RecyclerView grid = (RecyclerView) publish.findViewById(R.id.iRecyclerView);
        // Two photo tiles plus the add tile make three children.
        TestEnv.idleUntil(() -> grid.getChildCount() == 3); // two photos and the add tile

        // Clicking a photo opens its preview for a result.
        TestEnv.click(grid.getChildAt(0).findViewById(R.id.imgQueue));
        ShadowActivity.IntentForResult preview = shadowOf(publish).getNextStartedActivityForResult();
        ACPublishImageDetail detail = open(ACPublishImageDetail.class, preview.intent);
        TestEnv.click(detail.findViewById(R.id.iv_delete));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The delete confirmation is a list dialog; its first item confirms.
        confirm.getListView().performItemClick(null, 0, 0);
        assertTrue(detail.isFinishing());
        // Hands back only the result code with no data, so the publish screen must remove the
        // photo from the code alone.
        shadowOf(publish).receiveResult(preview.intent, shadowOf(detail).getResultCode(), null);
        TestEnv.idleUntil(() -> grid.getChildCount() == 2);

        TestEnv.click(toolbarButton(publish, "发布"));
        TestEnv.idleUntil(publish::isFinishing);
        // Only the remaining photo is uploaded, and thumb holds a single path.
        assertEquals(1, env.backend.received("/Upload/UploadFile").size());
        assertEquals(1, ((String) env.backend.received("/Feed/PushFeed").get(0).body.get("thumb")).split("\\|").length);
    }

    @Test
    public void onesOwnCommentOffersNoReplyAndCanBeDeleted() throws Exception {
        signInMe();
        env.backend.addUser(OTHER, "x", null);
        long id = env.backend.addFeed(OTHER, "a post", "");
        ACMomentsDetail detail = open(ACMomentsDetail.class, new Intent().putExtra("feed_id", String.valueOf(id)));
        RecyclerView list = list(detail);
        TestEnv.idleUntil(() -> texts(list).contains("还没有评论哦"));
        ((TextView) detail.findViewById(R.id.et_comment)).setText("first!");
        TestEnv.click(detail.findViewById(R.id.btn_send_text));
        TestEnv.idleUntil(() -> texts(list).contains("first!"));

        // Clicking one's own comment must not open the reply bar, so that bar stays gone.
        commentRow(list, "first!").performClick(); // one's own comment: no reply offered
        assertEquals(View.GONE, detail.findViewById(R.id.ll_tip_reply_view).getVisibility());
        TestEnv.click(commentRow(list, "first!").findViewById(R.id.tv_moments_report));
        pickAndConfirm("删除");
        TestEnv.idleUntil(() -> texts(list).contains("还没有评论哦"));
        // Comment removal is sent with c_type "1".
        assertEquals("1", env.backend.received("/Feed/RemoveComment").get(0).body.get("c_type"));
        // The backend's comment list for the post is empty again.
        assertEquals(0L, (long) ((List<?>) env.backend.feed(id).get("comments")).size());
    }

    @Test
    public void aFeedVideoWaitsForATapOffWifiAndThenPlays() throws Exception {
        String url = env.backend.baseUrl() + "/static/clip.mp4";
        // The thumb URL is empty, so only the video URL matters here.
        ACFeedVideoPlay video = open(ACFeedVideoPlay.class, new Intent().putExtra("video_url", url).putExtra("thumb_url", ""));
        View play = video.findViewById(R.id.iv_play_video);
        assertEquals(View.VISIBLE, play.getVisibility()); // a mobile connection: no autoplay
        TestEnv.click(play);
        // The tap hands the URL straight to the VideoView and shows the progress bar while it
        // loads.
        assertEquals(url, shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoPath());
        assertEquals(View.VISIBLE, video.findViewById(R.id.progressBar3).getVisibility());
    }

    @Test
    public void theSystemFeedListHidesTheTopBarAndClosesWhenAPostIsPublished() throws Exception {
        env.backend.addUser(OTHER, "x", null);
        env.backend.addFeed(OTHER, "a post", "");
        // Without a hero_id extra the screen finishes at once.
        assertTrue(open(ACSysFeedList.class, new Intent()).isFinishing()); // no hero id
        ACSysFeedList sys = open(ACSysFeedList.class, new Intent().putExtra("hero_id", "40"));
        TestEnv.idleUntil(() -> posts(list(sys)).contains("a post"));
        assertEquals(View.GONE, sys.findViewById(R.id.top_bar).getVisibility());
        // Posting on the default EventBus finishes the screen before the next line runs, so
        // delivery happens on the posting thread.
        EventBus.getDefault().post(new PublishFeedEvent());
        assertTrue(sys.isFinishing());
    }

    @Test
    public void aFinishedTrainingAndAnArticleSharedWithATextLeadTheFeedWithTheirCards() throws Exception {
        signInMe();
        env.backend.addUser(OTHER, "x", null);
        env.backend.addFeed(OTHER, "an older post", "");
        // A one-element array, because the reply lambda cannot assign a local variable.
        JSONObject[] saved = new JSONObject[1]; // the training just finished, saved as the player saves it
        // Saves a training of 2 motions, 30 kcal and 125 s through the app's own client, so the
        // record is built as the player builds it.
        new ApiClient(RuntimeEnvironment.getApplication(), reply -> saved[0] = reply).saveCourse(new JSONObject()
                .put("course_id", 11).put("calorie", 30).put("second", 125).put("motion_cnt", 2));
        TestEnv.idleUntil(() -> saved[0] != null);
        RunRecord training = new RunRecord();
        // The record screen only needs the saved record's id, taken from the reply's data object.
        training.id = saved[0].getJSONObject("data").getString("id");
        ACRecordTrain record = open(ACRecordTrain.class, new Intent().putExtra("record", training));
        // Waits until the web page has been given the course's data, which carries its title.
        TestEnv.idleUntil(() -> String.valueOf(shadowOf((WebView) record.findViewById(R.id.webView)).getLastEvaluatedJavascript()).contains("腹肌入门"));
        TestEnv.click(record.findViewById(R.id.title_bar_right_tv));
        // The share popup's ll_share_shanshou entry starts the share-publish screen, taken below
        // as the first share.
        TestEnv.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_share_shanshou));
        Intent article = new Intent().putExtra("record", "1").putExtra("title", "跑前热身五分钟") // as ACExpDetail hands it over
                .putExtra("content", "活动关节，唤醒肌肉，跑得更轻松");
        String[] says = {"练完了", "值得一读"};
        // The training share comes from the record screen; the article share is the intent built
        // by hand above.
        Intent[] shares = {shadowOf(record).getNextStartedActivity(), article};
        for (int i = 0; i < 2; i++) {
            ACPublishShareFeed publish = open(ACPublishShareFeed.class, shares[i]);
            ((TextView) publish.findViewById(R.id.ed_feed)).setText(says[i]);
            TestEnv.click(toolbarButton(publish, "发布"));
            // Each publish must finish before the next starts, so the article ends up newer than
            // the training.
            TestEnv.idleUntil(publish::isFinishing);
        }

        ACMain main = feedTab();
        RecyclerView list = list(main);
        // More than three rows means both shares arrived along with the older post.
        TestEnv.idleUntil(() -> list.getAdapter().getItemCount() > 3);
        List<List<String>> rows = new ArrayList<>(); // the posts' texts, in list order after the header
        for (int p = 1; p <= 3; p++) {
            // Scrolls to each position and idles so its view holder is bound before its texts are
            // read.
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            rows.add(texts(list.findViewHolderForAdapterPosition(p).itemView));
        }
        // The article, published last, leads with its text, title and content.
        assertTrue(rows.get(0).containsAll(Arrays.asList("值得一读", "跑前热身五分钟", "活动关节，唤醒肌肉，跑得更轻松")));
        // The training card shows 2 motions, 30 kcal and 3 minutes, from 125 s rounded up.
        assertTrue(rows.get(1).containsAll(Arrays.asList("练完了", "完成腹肌入门", "2", "30", "3"))); // motions, kcal, minutes
        assertTrue(rows.get(2).contains("an older post"));
        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the training card reopens the record screen for the same saved record.
        TestEnv.click(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ll_sport_layout));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ACRecordTrain.class.getName(), open.getComponent().getClassName());
        assertEquals(training.id, ((RunRecord) open.getParcelableExtra("record")).id);
    }

    @Test
    public void aCourseShareShowsTheCourseCardAndOffersARetryWhenTheServerRefusesIt() throws Exception {
        signInMe();
        String course = "{\"id\":\"3\",\"title\":\"腹肌训练\",\"motion_cnt\":\"12\",\"calorie\":\"80\",\"second\":\"125\"}";
        // EXTRA_TRAIN marks the record as a course; its JSON gives title, motion count, calories
        // and seconds.
        ACPublishShareFeed share = open(ACPublishShareFeed.class, new Intent()
                .putExtra(ACPublishShareFeed.EXTRA_TRAIN, true).putExtra("record", course));
        assertEquals("完成腹肌训练", ((TextView) share.findViewById(R.id.tv_sport_title)).getText().toString());
        assertEquals("3", ((TextView) share.findViewById(R.id.tv_course_time)).getText().toString()); // 125 s, rounded up
        TestEnv.click(toolbarButton(share, "发布"));
        // Waits for both the request and the retry dialog, which comes from the backend's refusal
        // of the share.
        TestEnv.idleUntil(() -> !env.backend.received("/Feed/ShareFeed").isEmpty() && retryShown());
        Map<String, Object> sent = env.backend.received("/Feed/ShareFeed").get(0).body;
        assertEquals("course", sent.get("type"));
        // The course's id from the JSON is sent as share_id, with type course.
        assertEquals("3", sent.get("share_id"));
        assertTrue(retryShown());
        // After a failed share the screen stays open, so the user can retry.
        assertFalse(share.isFinishing());
    }
}
