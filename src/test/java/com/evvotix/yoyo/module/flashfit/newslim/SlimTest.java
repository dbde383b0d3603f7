package com.evvotix.yoyo.module.flashfit.newslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.module.flashfit.report.ACSlimReport;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.mine.ACRecordSilm;
import com.evvotix.yoyo.module.selecthero.view.ACHeroSelect;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlimTest {

    private static final String ME = "13900000071";

    @Rule
    public final TestEnv env = new TestEnv();

    private String signInMe() throws Exception {
        TestEnv.signIn(env.backend, ME, "secret1");
        String uid = String.valueOf(env.backend.user(ME).get("uid"));
        AppConfig2.setUid(uid);
        return uid;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The texts of all TextViews under view, depth first. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Chooses the hero with this name in the picker and follows them. */
    private void chooseHero(ACHeroSelect picker, String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the heroes load after two seconds
        RecyclerView heroes = (RecyclerView) picker.findViewById(R.id.repos_recycler_view);
        TestEnv.idleUntil(() -> texts(heroes).contains(name));
        for (int i = 0; i < heroes.getChildCount(); i++) {
            if (texts(heroes.getChildAt(i)).contains(name)) TestEnv.click(((ViewGroup) heroes.getChildAt(i)).getChildAt(0));
        }
        TestEnv.click(picker.findViewById(R.id.bt_go));
        TestEnv.idleUntil(picker::isFinishing);
    }

    @Test
    public void choosingAHeroShowsTheirPlanAndJoinsIt() throws Exception {
        signInMe();
        ACHeroSelect picker = open(ACHeroSelect.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView heroes = (RecyclerView) picker.findViewById(R.id.repos_recycler_view);
        TestEnv.idleUntil(() -> texts(heroes).contains("陈思彤"));
        TestEnv.click(((ViewGroup) heroes.getChildAt(2)).getChildAt(0));
        assertTrue(texts(picker.findViewById(R.id.relativelayout)).contains("美女塑形"));

        chooseHero(picker, "陈思彤");
        assertEquals("97", env.backend.received("/Course/partCourse").get(0).body.get("course_id"));
        assertEquals("slim_sm", env.backend.received("/Course/partCourse").get(0).body.get("action"));
    }

    @Test
    public void theSlimRecordOpensTheReportOfAFinishedPlan() throws Exception {
        signInMe();
        ACRecordSilm record = open(ACRecordSilm.class, new Intent());
        BridgeWebView web = (BridgeWebView) record.findViewById(R.id.webView);
        BridgeWebView.NativeSide fromPage = (BridgeWebView.NativeSide) shadowOf(web).getJavascriptInterface(BridgeWebView.JS_INTERFACE);
        fromPage.send("goSlimDetailPage", "{\"run_id\":\"3_20400\"}", "js_1");
        shadowOf(Looper.getMainLooper()).idle();
        Intent report = shadowOf(record).getNextStartedActivity();
        assertEquals(ACSlimReport.class.getName(), report.getComponent().getClassName());
        assertEquals("3_20400", report.getStringExtra("run_id"));
        open(ACSlimReport.class, report);
    }
}
