/*
 * Robolectric tests of the web-page screens and their JavaScript bridge. page builds an Intent
 * carrying the url extra and a fixed title; webOf returns the shadow of the screen's WebView, from
 * which the tests read the last loaded URL, the last evaluated JavaScript and the registered
 * interface. Calls from the page are simulated with NativeSide.send, followed by idling the main
 * looper so the native handler runs.
 */
package com.evvotix.yoyo.module.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.ACSplash;
import com.evvotix.yoyo.ACWebview;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.common.control.DialogUtils;
import com.evvotix.yoyo.module.account.ACFillUserInfo_2;
import com.evvotix.yoyo.module.account.ACLogin;
import com.evvotix.yoyo.module.flashfit.gift.ACLuckGift;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;


@RunWith(RobolectricTestRunner.class)
public class HybridTest {

    @Rule
    public final TestEnv env = new TestEnv();

    private static ShadowWebView webOf(android.app.Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    private static Intent page(Class<?> screen, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", url).putExtra("title", "活动");
    }

    @Test
    public void tappingThePromoOnTheSplashOpensTheLuckyDrawPage() {
        // The splash is given with a {base} placeholder, which the backend replaces with its base
        // URL, as the expected url below shows.
        env.backend.setSplash("夏日燃脂跑", "{base}/static/summer_run.html", "{base}/static/splash.png");
        // The first splash run only fetches the config and splash data; the second run shows the
        // promo image that can be tapped.
        Robolectric.buildActivity(ACSplash.class).setup();
        TestEnv.idleUntil(() -> AppState.getApiConfig().length() > 0);

        ACSplash splash = Robolectric.buildActivity(ACSplash.class).setup().get();
        TestEnv.click(splash.findViewById(R.id.iv_splash));

        // One tap starts two screens: the lucky-draw page is taken first and the main screen
        // second, which checks their order.
        Intent gift = shadowOf(splash).getNextStartedActivity();
        assertEquals(ACMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ACLuckGift.class.getName(), gift.getComponent().getClassName());
        assertEquals("夏日燃脂跑", gift.getStringExtra("title"));
        String url = env.backend.baseUrl() + "/static/summer_run.html";
        assertEquals(url, gift.getStringExtra("url"));

        ACLuckGift page = Robolectric.buildActivity(ACLuckGift.class, gift).setup().get();
        assertEquals(url, webOf(page).getLastLoadedUrl());
    }

    @Test
    public void theBrowserLoadsItsUrlAndRewritesYoyoLinks() {
        // host is the base URL without its scheme, so it can be put behind the yoyo scheme.
        String host = env.backend.baseUrl().substring("http://".length());
        ACWebview browser = Robolectric.buildActivity(ACWebview.class,
                page(ACWebview.class, "yoyo://" + host + "/static/a.html")).setup().get();
        ShadowWebView web = webOf(browser);
        assertEquals("http://" + host + "/static/a.html", web.getLastLoadedUrl());

        WebView view = browser.findViewById(R.id.webView);
        // Returning true means the WebView does not load the yoyo link itself; the screen loads
        // the http form instead.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "yoyo://" + host + "/static/b.html"));
        assertEquals("http://" + host + "/static/b.html", web.getLastLoadedUrl());
    }

    @Test
    public void pageAndNativeSideCallEachOtherThroughTheBridge() {
        String url = env.backend.baseUrl() + "/static/summer_run.html";
        ACLuckGift gift = Robolectric.buildActivity(ACLuckGift.class, page(ACLuckGift.class, url)).setup().get();
        ShadowWebView web = webOf(gift);
        // the screen told the page it is ready, through a handler the page registers
        assertTrue(web.getLastEvaluatedJavascript().contains("YoyoJSBridge._call(\"yoyoNativeReady\""));
        // The ready call carries the backend's host and port to the page.
        assertTrue(web.getLastEvaluatedJavascript().contains("127.0.0.1:" + env.backend.port()));

        BridgeWebView.NativeSide fromPage = (BridgeWebView.NativeSide) web.getJavascriptInterface(BridgeWebView.JS_INTERFACE);
        fromPage.send("goUrlPage", "{\"url\":\"" + url + "?id=2\",\"title\":\"抽奖\"}", "js_1");
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(gift).getNextStartedActivity();
        assertEquals("抽奖", next.getStringExtra("title"));
        // The URL already has a query, so the extra parameters are appended with &; only the start
        // of the chn value's prefix is checked.
        assertTrue(next.getStringExtra("url").startsWith(url + "?id=2&output=2&chn="));

        // With empty data, goUrlPage starts nothing and answers callback js_2 with flag -1.
        fromPage.send("goUrlPage", "", "js_2");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getLastEvaluatedJavascript().startsWith("window.YoyoJSBridge && YoyoJSBridge._response(\"js_2\",\"{flag:-1"));
    }

    @Test
    public void withTheNetworkDownThePageShowsTheOfflinePage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen load the bundled offline page instead of the
        // given URL.
        shadowOf(cm).setActiveNetworkInfo(null);
        ACLuckGift gift = Robolectric.buildActivity(ACLuckGift.class,
                page(ACLuckGift.class, env.backend.baseUrl() + "/static/summer_run.html")).setup().get();
        assertEquals("file:///android_asset/offline.html", webOf(gift).getLastLoadedUrl());
    }

    @Test
    public void anExpiredSessionShowsTheLogoutDialogThatSignsOutAndOpensLogin() {
        // An expired token with login state 1 makes the next request fail as a lost session, which
        // shows the logout dialog.
        AppState.setSysToken("expired-token");
        AppState.setLoginState(1);
        ACFillUserInfo_2 screen = Robolectric.buildActivity(ACFillUserInfo_2.class).setup().get();

        TestEnv.click(screen.findViewById(R.id.btn_finish));
        assertTrue(DialogUtils.isDialogShowing());
        // The dialog is shown at once, but its message view is waited for before it is read.
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);

        android.app.Dialog logout = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.relogin_message),
                ((TextView) logout.findViewById(R.id.message)).getText().toString());
        TestEnv.click(logout.findViewById(R.id.positiveButton));

        // The positive button clears the token, sets the login state to 0 and starts the login
        // screen.
        assertEquals("", AppState.getSysToken());
        assertEquals(0, AppState.getLoginState());
        assertEquals(ACLogin.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
