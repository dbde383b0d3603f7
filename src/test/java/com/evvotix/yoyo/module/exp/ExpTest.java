/*
 * Robolectric tests of the articles feature, through both the hybrid web pages and the native
 * list. Each test builds activities or fragments and drives the page through the bridge object its
 * web view registers. It then checks the URLs loaded, the script evaluated back into the page and
 * the intents started. A helper reads the TestEnv backend's replies directly, so expected titles
 * can be compared with what it serves. Later screens are built from intents captured in earlier
 * steps, and the main looper is idled after each bridge call so that posted work has run before
 * the asserts.
 */
package com.evvotix.yoyo.module.exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishShareFeed;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.umeng.socialize.ShareAction;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ExpTest {

    /**
     * A new TestEnv per test, since JUnit makes a new test instance each time; its backend gives
     * the base URL that fetch and the share-info URLs build on.
     */
    @Rule
    public final TestEnv env = new TestEnv();

    /** What the stand-in answers at path: the JSON reply to a POST of body, or the page of a GET. */
    private String fetch(String path, JSONObject body) throws Exception {
        // Without a body the connection stays a GET; setDoOutput turns it into a POST, so the
        // method follows only from whether body is null.
        HttpURLConnection conn = (HttpURLConnection) new URL(env.backend.baseUrl() + path).openConnection();
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // The \A delimiter matches only at the start of input, so next() returns the whole reply
        // as one token; an empty reply makes next() throw NoSuchElementException.
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    private static ShadowWebView web(Activity screen) {
        // Shadow of the screen's web view, from which the tests read the last URL loaded and the
        // last script evaluated.
        return shadowOf((WebView) screen.findViewById(R.id.webView));
    }

    private static BridgeWebView.NativeSide pageSide(Activity screen) {
        // The native object the web view exposes under JS_INTERFACE; calling send on it acts as a
        // call from the page's script.
        return (BridgeWebView.NativeSide) web(screen).getJavascriptInterface(BridgeWebView.JS_INTERFACE);
    }

    private static Intent next(Activity from) {
        // Peeking waits without consuming; getNextStartedActivity then takes the intent off the
        // queue, so a later call sees only activities started after this one.
        TestEnv.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The row at position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // A holder exists only for laid-out positions, so the scroll and the looper idle come
        // first; without them an off-screen row gives null here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theArticlesTabListsTheArticlesAndOpensOneInTheDetailScreen() throws Exception {
        ACMain main = Robolectric.buildActivity(ACMain.class).setup().get();
        TestEnv.click(main.findViewById(R.id.tab_exp));
        // Tapping the articles tab loads the bundled list page and then tells it the native side
        // is ready.
        assertEquals("file:///android_asset/article_list.html", web(main).getLastLoadedUrl());
        assertTrue(web(main).getLastEvaluatedJavascript().contains("yoyoNativeReady"));

        // what the page lists: the stand-in's articles
        JSONArray listed = new JSONObject(fetch("/Article/nativeAritcleList", new JSONObject().put("p", 1)))
                .getJSONObject("data").getJSONArray("article_list");
        // Four articles are served; the native list test below expects the same four titles in
        // rows 1 to 4.
        assertEquals(4, listed.length());
        assertEquals("跑前热身五分钟", listed.getJSONObject(0).getString("title"));

        // a tap on the page with no article opens nothing
        pageSide(main).send("goArticleDetailPage", "", "js_1");
        shadowOf(Looper.getMainLooper()).idle();
        // Empty params with callback id js_1: the reply evaluated in the page carries flag:-1, and
        // no activity is queued.
        assertTrue(web(main).getLastEvaluatedJavascript().contains("flag:-1"));
        assertNull(shadowOf(main).peekNextStartedActivity());

        // Empty callback id; only the detail intent this opens is checked.
        pageSide(main).send("goArticleDetailPage", "{\"article_id\":3}", "");
        Intent open = next(main);
        assertEquals(ACExpDetail.class.getName(), open.getComponent().getClassName());
        ACExpDetail detail = Robolectric.buildActivity(ACExpDetail.class, open).setup().get();
        assertEquals("file:///android_asset/article_detail.html", web(detail).getLastLoadedUrl());
        // the ready signal names the article, whose page the detail page then opens
        String ready = web(detail).getLastEvaluatedJavascript();
        // The id is matched with backslash-escaped quotes and as the string "3", since it arrives
        // quoted inside the script's argument.
        assertTrue(ready, ready.contains("yoyoNativeReady") && ready.contains("article_id\\\":\\\"3"));
        // A null body makes this a GET of the detail page that the script opens, to check that it
        // is the third article's.
        String page = fetch("/Article/new_ArticleDetail?article_id=3", null);
        assertTrue(page.contains("三种拉伸缓解跑后酸痛"));

        // the page's share info enables sharing from the toolbar
        pageSide(detail).send("setShareInfo", "{\"title\":\"三种拉伸\",\"content\":\"跑后拉伸\",\"url\":\"" + env.backend.baseUrl() + "/a\"}", "");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup bar = detail.findViewById(R.id.toolbar);
        // Clicks each toolbar ImageButton that has a click listener, which is how the share popup
        // is reached once share info is set.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton && bar.getChildAt(i).hasOnClickListeners()) TestEnv.click(bar.getChildAt(i));
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TestEnv.click(popup.getContentView().findViewById(R.id.ll_share_shanshou));
        Intent share = next(detail);
        assertEquals(ACPublishShareFeed.class.getName(), share.getComponent().getClassName());
        // record carries the article id from the intent that opened the detail; title carries the
        // page's share title.
        assertEquals("3", share.getStringExtra("record"));
        assertEquals("三种拉伸", share.getStringExtra("title"));

        // share info the page sends later is what the reopened dialog shares
        pageSide(detail).send("setShareInfo", "{\"title\":\"拉伸进阶\",\"content\":\"跑后拉伸\",\"url\":\"" + env.backend.baseUrl() + "/b\"}", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The clicks below go to the popup captured earlier, so the reopened dialog is expected to
        // be that same window.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton && bar.getChildAt(i).hasOnClickListeners()) TestEnv.click(bar.getChildAt(i));
        }
        // Cleared so that entry 0 is this share and not one recorded earlier.
        ShareAction.calls.clear();
        AppState.weixinInstalled = true; // as on a device with WeChat
        try {
            TestEnv.click(popup.getContentView().findViewById(R.id.ll_share_wechat));
        } finally {
            // Restored in finally, so the flag stays off for later tests even if the click throws.
            AppState.weixinInstalled = false;
        }
        // The share must use the second title and the /b URL, not the first share info.
        assertTrue(ShareAction.calls.get(0), ShareAction.calls.get(0).contains("title=拉伸进阶,url=" + env.backend.baseUrl() + "/b,"));
    }

    @Test
    public void theNativeListShowsTodaysBannerAndOpensAnArticleOrItsOutsideLink() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its RecyclerView can be found at once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FRExpList.newInstance("")).commitNow();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        // Five rows: the banner at position 0 and the four articles at positions 1 to 4.
        TestEnv.idleUntil(() -> list.getAdapter().getItemCount() >= 5);
        ConvenientBanner<?> banner = row(list, 0).findViewById(R.id.convenientBanner);
        assertTrue(banner.getChildCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 1; i < 5; i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.tv_exp_title)).getText().toString());
        }
        assertEquals("[跑前热身五分钟, 早餐怎么吃才能瘦, 三种拉伸缓解跑后酸痛, 城市马拉松报名指南]", titles.toString());

        // Row 3 is the third article, which opens in the app with the article_id=3 detail URL; row
        // 4 holds an outside link and starts ACTION_VIEW instead.
        TestEnv.click(row(list, 3));
        Intent article = next(host);
        assertEquals(ACExpDetail.class.getName(), article.getComponent().getClassName());
        assertEquals(env.backend.baseUrl() + "/Article/new_ArticleDetail?article_id=3", article.getStringExtra("url"));
        TestEnv.click(row(list, 4));
        Intent link = next(host);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(env.backend.baseUrl() + "/static/marathon.html", link.getDataString());
    }
}
