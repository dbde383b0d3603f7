/*
 * Drives the profile, settings, feedback, wallet and mine-tab screens under Robolectric against
 * the fake backend held by the TestEnv rule. Each test checks both what the screens show and which
 * requests the backend received. Every test starts signed in with a known nick and height, set by
 * the @Before method, so assertions on "小跑" and 160 depend on that setup running first. Helpers
 * open activities through Robolectric's full setup lifecycle, catch the intent a screen starts,
 * and poll the main looper through TestEnv.idleUntil until asynchronous results arrive. Most tests
 * chain screens by passing a caught intent to the next open call.
 */
package com.evvotix.yoyo.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.ACWebview;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.common.chat.ChatSettings;
import com.evvotix.yoyo.common.control.FileLocations;
import com.evvotix.yoyo.common.control.WheelView;
import com.evvotix.yoyo.module.flashfit.newslim.ACScoreAbout;
import com.evvotix.yoyo.module.flashfit.report.ACSlimReport;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.evvotix.yoyo.module.msg.ACMsg;
import com.evvotix.yoyo.module.account.ACLogin;
import com.evvotix.yoyo.module.mine.setting.ACFeedBack;
import com.evvotix.yoyo.module.mine.setting.ACSetting;
import com.evvotix.yoyo.common.util.IntentKeys;
import com.hyphenate.chat.EMClient;
import com.umeng.socialize.ShareAction;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Key of the signed-in account in env.backend, used with user(MOBILE) to read its stored
     * record after each request.
     */
    private static final String MOBILE = "13900000013";

    /**
     * JUnit rule whose backend field is the fake server whose stored users, feedback and received
     * requests the assertions read.
     */
    @Rule
    public final TestEnv env = new TestEnv();

    @Before
    public void signIn() throws Exception {
        // The backend sign-in runs first, because the uid copied into AppConfig2 on the next line
        // is read from the account record it creates.
        TestEnv.signIn(env.backend, MOBILE, "secret1");
        // The record's values are Objects, so the uid is turned into a String before AppConfig2
        // takes it.
        AppConfig2.setUid(String.valueOf(env.backend.user(MOBILE).get("uid")));
        AppConfig2.setNick("小跑");
        AppConfig2.setHeight(160);
    }

    /**
     * setup() runs create, start and resume, so the returned activity already has its views
     * inflated and any onCreate loads under way; the intent's extras reach onCreate.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The wait uses peek so that waiting does not consume the intent; getNextStartedActivity then
     * removes it, so a later call sees the screen started after this one.
     */
    private static Intent next(Activity from, Class<?> expected) {
        TestEnv.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * setText fires the field's TextWatchers, which is how input-dependent state such as the
     * feedback send button gets updated.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Toasts raised from network callbacks appear later, so the latest toast is polled until it
     * matches before the equality is asserted.
     */
    private static void waitForToast(String text) {
        TestEnv.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Fills in FRAddZFB and waits for the withdraw form that shows the bound account. */
    private static void bindAccount(ACMyPurse purse, String account) {
        // The account and name fields belong to the add-account form that is shown before any
        // account is bound.
        type(purse, R.id.et_zfb_account, account);
        type(purse, R.id.et_zfb_name, "张三");
        TestEnv.click(purse.findViewById(R.id.ll_add_click));
        // Both conditions are needed: et_money appearing shows the form has been replaced, and the
        // account text shows the new binding has been loaded into it.
        TestEnv.idleUntil(() -> purse.findViewById(R.id.et_money) != null
                && account.equals(text(purse, R.id.et_account)));
    }

    // ---- profile

    @Test
    public void aNewNickHeightAndWeightReachTheServerAndTheLocalProfile() {
        // The nick is edited in a separate screen reached through the intent that the info screen
        // starts.
        ACMyInfo info = open(ACMyInfo.class, new Intent());
        TestEnv.click(info.findViewById(R.id.rl_nick));
        ACMyNickEdit edit = open(ACMyNickEdit.class, next(info, ACMyNickEdit.class));
        assertEquals("小跑", text(edit, R.id.et_nick));
        type(edit, R.id.et_nick, "快跑");
        TestEnv.click(edit.findViewById(R.id.title_bar_right_tv));
        // The editor finishes as soon as save is tapped, so the server reply is awaited afterwards
        // through AppConfig2.
        assertTrue(edit.isFinishing());
        TestEnv.idleUntil(() -> "快跑".equals(AppConfig2.getNick()));
        assertEquals("快跑", env.backend.user(MOBILE).get("nick"));
        // The info screen shows the new nick without being reopened, so it reacts to the change
        // while it is still open.
        assertEquals("快跑", text(info, R.id.tv_nick));

        TestEnv.click(info.findViewById(R.id.rl_height));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = dialog.findViewById(R.id.numberPicker);
        assertEquals(160, picker.getValue());
        picker.setValue(182);
        // NumberPicker.setValue does not call its change listener, so the listener is invoked by
        // hand with the old value (160) and the new value (182), as a user scroll would.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 160, 182);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.idleUntil(() -> AppConfig2.getHeight() == 182);
        // The backend record stores the height as a long, so the expected value is 182L.
        assertEquals(182L, env.backend.user(MOBILE).get("height"));
        assertEquals("182厘米", text(info, R.id.tv_height));

        // the weight: whole kilograms on the picker, the tenths on the wheel
        TestEnv.click(info.findViewById(R.id.rl_weigth));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        picker = dialog.findViewById(R.id.numberPicker);
        picker.setValue(58);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 20, 58);
        WheelView wheel = dialog.findViewById(R.id.wheelView);
        wheel.setValue(5);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 0, 5);
        // The picker's 58 and the wheel's 5 tenths combine into "58.5" in the dialog's preview
        // text.
        assertEquals("58.5", text(dialog, R.id.text_weightandheight));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.idleUntil(() -> "58.5".equals(AppConfig2.getInitWeight()));
        // The stored value is read through Number because its numeric type is not fixed. A delta
        // of 0.001 is used for the double comparison.
        assertEquals(58.5, ((Number) env.backend.user(MOBILE).get("init_weight")).doubleValue(), 0.001);
    }

    @Test
    public void confirmingTheWeightUnchangedKeepsItsTenths() {
        ACMyInfo info = open(ACMyInfo.class, new Intent());
        TestEnv.click(info.findViewById(R.id.rl_weigth));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = dialog.findViewById(R.id.numberPicker);
        picker.setValue(60);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 20, 60);
        WheelView wheel = dialog.findViewById(R.id.wheelView);
        wheel.setValue(3);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 0, 3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.idleUntil(() -> "60.3".equals(AppConfig2.getInitWeight()));

        // opened again and confirmed without a change
        TestEnv.click(info.findViewById(R.id.rl_weigth));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // On reopening, the dialog restores both parts from the saved "60.3".
        assertEquals("60.3", text(dialog, R.id.text_weightandheight));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Exactly two update requests are expected, one for each confirmation, and the second must
        // still carry 60.3.
        TestEnv.idleUntil(() -> env.backend.received("/userInfo/updateUserInfoByUid").size() == 2);
        assertEquals(60.3, ((Number) env.backend.user(MOBILE).get("init_weight")).doubleValue(), 0.001);
    }

    @Test
    public void aTooLongNickKeepsTheEditorOpenAndAnEmptyOneChangesNothing() {
        ACMyInfo info = open(ACMyInfo.class, new Intent());
        ACMyNickEdit edit = open(ACMyNickEdit.class, new Intent());
        type(edit, R.id.et_nick, "一二三四五六七八九十一");
        TestEnv.click(edit.findViewById(R.id.title_bar_right_tv));
        assertEquals("昵称不能太长，最多20个英文、10个中文字符", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        type(edit, R.id.et_nick, "");
        TestEnv.click(edit.findViewById(R.id.title_bar_right_tv));
        assertTrue(edit.isFinishing());
        // Every broadcast the application has sent is checked, to prove the empty nick triggered
        // no REFRESH_INFO refresh.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertFalse("com.evvotix.yoyo.action.REFRESH_INFO".equals(sent.getAction()));
        }
        assertTrue(env.backend.received("/userInfo/updateUserInfoByUid").isEmpty());
        assertEquals("小跑", AppConfig2.getNick());
        assertEquals("小跑", text(info, R.id.tv_nick));
    }

    // ---- settings

    @Test
    public void chatNotificationsSwitchOffAndStayOff() {
        ACSetting setting = open(ACSetting.class, new Intent());
        TextView notify = setting.findViewById(R.id.sc_messgae);
        // The switch is looked up as a TextView, so it is cast to Checkable to read its state. It
        // starts checked.
        assertTrue(((android.widget.Checkable) notify).isChecked());
        TestEnv.click(notify);
        // The toggle is persisted where ChatSettings reads it, and a freshly opened settings
        // screen shows it unchecked.
        assertFalse(new ChatSettings(setting).isEnabled());
        assertFalse(((android.widget.Checkable) open(ACSetting.class, new Intent()).findViewById(R.id.sc_messgae)).isChecked());
    }

    @Test
    public void clearingTheCacheEmptiesTheTutorialFolderAndAboutOpensOverTheSettings() throws Exception {
        // A file two levels deep in the tutorial folder proves the clear removes nested content.
        File video = new File(FileLocations.tutorialDir, "course1/part1.mp4");
        assertTrue(video.getParentFile().mkdirs());
        assertTrue(video.createNewFile());
        ACSetting setting = open(ACSetting.class, new Intent());
        TestEnv.click(setting.findViewById(R.id.rl_clear_cache));
        // Tapping clear only opens a confirmation dialog; nothing is deleted until its positive
        // button is pressed.
        assertTrue(video.exists());
        TestEnv.click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        assertFalse(video.exists());
        // The tutorial folder itself is removed, not only the files inside it.
        assertFalse(new File(FileLocations.tutorialDir).exists());
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());

        TestEnv.click(setting.findViewById(R.id.rl_about_yoyo));
        // The about panel is a view inside the settings screen rather than a new activity. Back
        // therefore hides it (INVISIBLE) instead of finishing the screen.
        View container = setting.findViewById(R.id.rl_setting_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("V" + AppConfig2.getVersionName(), text(setting, R.id.tv_version));
        TestEnv.click(container.findViewById(R.id.ll_sinaweibo));
        Intent browse = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://weibo.com/samplefit", browse.getDataString());
        setting.onBackPressed();
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertFalse(setting.isFinishing());
    }

    @Test
    public void logOutAsksThenEndsTheChatAndTheSessionAndOpensLogin() {
        String token = AppState.getSysToken();
        // The chat client is logged in first so the test can see the logout disconnect it.
        EMClient.getInstance().login(AppConfig2.getUserId(), token, null);
        ACSetting setting = open(ACSetting.class, new Intent());
        TestEnv.click(setting.findViewById(R.id.rl_quit_yoyo));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您确定退出此账号吗?", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        // No logout request is sent before the confirmation dialog is accepted.
        assertTrue(env.backend.received("/userInfo/logout").isEmpty());

        TestEnv.click(ask.findViewById(R.id.positiveButton));
        TestEnv.idleUntil(setting::isFinishing);
        assertTrue(setting.isFinishing());
        // After logout the stored token is the empty string and the login state is 0.
        assertEquals("", AppState.getSysToken());
        assertEquals(0, AppState.getLoginState());
        assertFalse(EMClient.getInstance().isConnected());
        // The logout request carries the token that was current before logout cleared it.
        assertEquals(token, env.backend.received("/userInfo/logout").get(0).body.get("token"));
        // The login screen is started through the application context, so it is caught on the
        // application's shadow rather than on the settings activity's.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ACLogin.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void theUpdateCheckReportsWhatTheServerOffers() {
        ACSetting setting = open(ACSetting.class, new Intent());
        TestEnv.click(setting.findViewById(R.id.rl_update));
        // With no newer version set, the backend answers that the app is current. The request
        // sends the app's own version name as check_v.
        waitForToast("当前已经是最新版本");
        assertEquals(AppConfig2.getVersionName(),
                env.backend.received("/Download/checkApkVersion").get(0).body.get("check_v"));

        env.backend.setLatestVersion("9.1", "{base}/static/yoyo-9.1.apk");
        // The previous dialog is kept so the wait can detect the update prompt as a different
        // dialog object.
        Dialog before = ShadowDialog.getLatestDialog();
        TestEnv.click(setting.findViewById(R.id.rl_update));
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("发现新版本,是否更新?", message.getText().toString());
    }

    // ---- feedback

    @Test
    public void feedbackIsSentAndKeptButEmptyFeedbackIsRefused() {
        ACFeedBack feedback = open(ACFeedBack.class, new Intent());
        // Sending with an empty field gives a toast and makes no /Misc/FeedBack request.
        TestEnv.click(feedback.findViewById(R.id.title_bar_right_tv));
        assertEquals("反馈信息不能为空哦!", ShadowToast.getTextOfLatestToast());
        assertTrue(env.backend.received("/Misc/FeedBack").isEmpty());

        type(feedback, R.id.feedback_edit, "希望增加夜跑模式");
        // Typing text enables the send button.
        assertTrue(feedback.findViewById(R.id.title_bar_right_tv).isEnabled());
        TestEnv.click(feedback.findViewById(R.id.title_bar_right_tv));
        waitForToast("反馈成功");
        assertTrue(feedback.isFinishing());
        // The feedback is stored once by the backend, with the typed content and the signed-in
        // uid.
        List<Map<String, Object>> kept = env.backend.feedback();
        assertEquals(1, kept.size());
        assertEquals("希望增加夜跑模式", kept.get(0).get("content"));
        assertEquals(env.backend.user(MOBILE).get("uid"), kept.get(0).get("uid"));
    }

    // ---- wallet

    @Test
    public void theWalletShowsTheBalanceAndItsHistory() {
        ACMyPurse purse = open(ACMyPurse.class, new Intent());
        // The balance loads asynchronously, so the wait ends when the field is no longer empty.
        // The expected 25.50 and gift count 2 are the backend's data for this account.
        TestEnv.idleUntil(() -> !text(purse, R.id.tv_balance).isEmpty());
        assertEquals("25.50", text(purse, R.id.tv_balance));
        assertEquals("2", text(purse, R.id.tv_gift_count));
        // bindState is 0 while no account is bound; the withdrawing test sees it become 1 after
        // binding.
        assertEquals(0, purse.bindState);

        TestEnv.click(purse.findViewById(R.id.ib_mine_setting_icon_right));
        ACMyBalance balance = open(ACMyBalance.class, next(purse, ACMyBalance.class));
        ListView list = balance.findViewById(android.R.id.list);
        // The two history rows arrive asynchronously. Item 0 is the newest entry, a +5.50 reward.
        TestEnv.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        @SuppressWarnings("unchecked")
        Map<String, String> newest = (Map<String, String>) list.getAdapter().getItem(0);
        assertEquals("跑步奖励", newest.get("balance_detail_action"));
        assertEquals("+5.50", newest.get("balance_detail_amt"));
    }

    @Test
    public void bindingAnAccountThenWithdrawingLowersTheBalanceButNotBeyondIt() {
        ACMyPurse purse = open(ACMyPurse.class, new Intent());
        TestEnv.idleUntil(() -> purse.bindState == 0);
        // With no account bound, the withdraw button leads to the add-account form instead of
        // withdrawing.
        TestEnv.click(purse.findViewById(R.id.btn_cash_ok));
        TestEnv.click(purse.findViewById(R.id.ll_add_click));
        // Submitting the add form with empty fields is refused with the add_acount_tip1 toast.
        assertEquals(purse.getString(R.string.add_acount_tip1), ShadowToast.getTextOfLatestToast());
        bindAccount(purse, "runner@example.com");
        assertEquals("张三", text(purse, R.id.et_name));
        assertEquals(1, env.backend.received("/UserBind/AddUserBind").size());

        // 0.004 is refused on the device itself, so no withdraw request reaches the backend.
        type(purse, R.id.et_money, "0.004");
        TestEnv.click(purse.findViewById(R.id.btn_cash_ok));
        assertEquals(purse.getString(R.string.purse_cash_available_count_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(env.backend.received("/Balance/BalanceWithdraw").isEmpty());
        // 100 is sent, and the backend refuses it with a message naming the 25.50 maximum; the
        // wallet stays open.
        type(purse, R.id.et_money, "100");
        TestEnv.click(purse.findViewById(R.id.btn_cash_ok));
        waitForToast("余额不足，最多可提现25.50元");
        assertFalse(purse.isFinishing());

        // A withdrawal of 10 succeeds and closes the wallet, leaving 25.50 - 10 = 15.50, which the
        // reopened wallet shows.
        type(purse, R.id.et_money, "10");
        TestEnv.click(purse.findViewById(R.id.btn_cash_ok));
        waitForToast(purse.getString(R.string.purse_cash_result_ok));
        assertTrue(purse.isFinishing());

        // with an account bound, the account is changed rather than added again
        ACMyPurse again = open(ACMyPurse.class, new Intent());
        TestEnv.idleUntil(() -> again.bindState == 1);
        assertEquals("15.50", text(again, R.id.tv_balance));
        TestEnv.click(again.findViewById(R.id.btn_cash_ok));
        TestEnv.idleUntil(() -> again.findViewById(R.id.bind_account) != null);
        // With an account bound, the withdraw form offers bind_account to change it.
        TestEnv.click(again.findViewById(R.id.bind_account));
        bindAccount(again, "new@example.com");
        // The change goes to SaveUserBind, and the AddUserBind count stays at the single earlier
        // call.
        assertEquals(1, env.backend.received("/UserBind/SaveUserBind").size());
        assertEquals(1, env.backend.received("/UserBind/AddUserBind").size());
    }

    // ---- the mine tab (ACMain's tab 4)

    private static ACMain mineTab() {
        // Opens the main screen and switches to the mine tab, whose views the callers then read
        // from the activity.
        ACMain main = open(ACMain.class, new Intent());
        TestEnv.click(main.findViewById(R.id.tab_mine));
        return main;
    }

    @Test
    public void theMineTabShowsTheUserAndFollowsTheLoginBroadcast() {
        // Gender 2 must give the female default avatar, checked through the drawable's resource
        // id.
        AppConfig2.setGender(2);
        ACMain main = mineTab();
        assertTrue(main.findViewById(R.id.tab_mine).isSelected());
        assertEquals("小跑", text(main, R.id.tv_mine_user_name));
        assertEquals("ID：" + AppConfig2.getUserId(), text(main, R.id.tv_mine_yoyo_id));
        assertEquals(R.mipmap.avatar_default_female,
                shadowOf(((android.widget.ImageView) main.findViewById(R.id.user_head_pic)).getDrawable()).getCreatedFromResId());

        // the login sends REFRESH_MINE, as ACLogin does
        AppConfig2.setNick("一个很长很长很长很长很长很长的昵称二十字以上");
        // The broadcast is local, and delivery waits for the main looper to be idled on the next
        // line.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.evvotix.yoyo.action.REFRESH_MINE"));
        shadowOf(Looper.getMainLooper()).idle();
        // The 22-character nick is shown cut to its first 20 characters.
        assertEquals("一个很长很长很长很长很长很长的昵称二十字", text(main, R.id.tv_mine_user_name));

        // another tab hides it, tab 4 shows it again
        TestEnv.click(main.findViewById(R.id.tab_feed));
        // isShown is false once another tab hides the mine page, and true again when tab 4 is
        // selected.
        assertFalse(main.findViewById(R.id.tv_mine_user_name).isShown());
        TestEnv.click(main.findViewById(R.id.tab_mine));
        assertTrue(main.findViewById(R.id.tv_mine_user_name).isShown());
    }

    @Test
    public void eachEntryOfTheMineTabOpensItsScreen() {
        ACMain main = mineTab();
        // entries and screens are paired by index, so the i-th view must open the i-th activity;
        // the order of the two arrays must stay in step.
        int[] entries = {R.id.ll_fragment_mine_moment, R.id.ll_fragment_mine_diamoned, R.id.ll_fragment_mine_message,
                R.id.rl_fragment_mine_slim_record, R.id.rl_fragment_mine_run_record, R.id.rl_fragment_mine_run_weight,
                R.id.rl_fragment_mine_feedback, R.id.ib_mine_setting_icon_right, R.id.user_head_pic, R.id.rl_fragment_mine_my_achievement};
        Class<?>[] screens = {ACMomentsList.class, ACScoreAbout.class, ACMsg.class, ACRecordSilm.class, ACMyRecord.class,
                ACRecordFat.class, ACFeedBack.class, ACSetting.class, ACMyInfo.class, ACWebview.class};
        Intent intent = null;
        for (int i = 0; i < entries.length; i++) {
            TestEnv.click(main.findViewById(entries[i]));
            intent = next(main, screens[i]);
            // Only the moments entry is checked for passing the user id as IntentKeys.UID.
            if (i == 0) assertEquals(AppConfig2.getUserId(), intent.getStringExtra(IntentKeys.UID));
        }
        // After the loop, intent holds the last entry's intent. That is the achievement web page,
        // whose url starts with the server address, the path and the current token.
        assertTrue(intent.getStringExtra("url").startsWith(AppConfig2.serverUrl + "/Misc/myAchieve?output=2&token=" + AppState.getSysToken()));
    }

    @Test
    public void theMessageBadgeFollowsTheStoredNotificationCountOnResume() {
        // The ActivityController is kept so the test can pause and resume the same activity later.
        org.robolectric.android.controller.ActivityController<ACMain> screen = Robolectric.buildActivity(ACMain.class).setup();
        ACMain main = screen.get();
        TestEnv.click(main.findViewById(R.id.tab_mine));
        assertEquals(View.GONE, main.findViewById(R.id.tv_new_message).getVisibility());

        // The badge reads the stored msgCount, and a pause and resume makes the mine tab read it
        // again.
        AppState.getSettingsStore().putShared("msgCount", "2");
        screen.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_new_message).getVisibility());
    }

    @Test
    public void theSlimRecordOpensTheReportOfTheRunThePageNames() {
        ACRecordSilm record = open(ACRecordSilm.class, new Intent());
        // The bridge's JavaScript interface object is what the page calls. send(name, json,
        // callbackId) stands in for a call from the page.
        BridgeWebView.NativeSide fromPage = (BridgeWebView.NativeSide) shadowOf((WebView) record.findViewById(R.id.webView))
                .getJavascriptInterface(BridgeWebView.JS_INTERFACE);
        fromPage.send("goSlimDetailPage", "{\"run_id\":\"7\"}", "js_1");
        Intent toReport = next(record, ACSlimReport.class);
        assertEquals("7", toReport.getStringExtra("run_id"));

        // the report hands the run to its page, and the page's share info makes its share button share
        ACSlimReport report = open(ACSlimReport.class, toReport);
        WebView reportPage = report.findViewById(R.id.webView);
        // The report passes the run to its page as JSON escaped inside a JavaScript string, hence
        // the escaped quotes.
        assertTrue(shadowOf(reportPage).getLastEvaluatedJavascript().contains("\\\"run_id\\\":\\\"7\\\""));
        android.view.ViewGroup toolbar = report.findViewById(R.id.toolbar);
        // The toolbar's child count is taken before setShareInfo, so the share button it adds is
        // the child at that index.
        int buttons = toolbar.getChildCount();
        ((BridgeWebView.NativeSide) shadowOf(reportPage).getJavascriptInterface(BridgeWebView.JS_INTERFACE))
                .send("setShareInfo", "{\"title\":\"21天瘦身\",\"url\":\"http://127.0.0.1/r/7\"}", "js_1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(buttons + 1, toolbar.getChildCount());
        TestEnv.click(toolbar.getChildAt(buttons));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // share info the page sends later is what the next share shares
        ((BridgeWebView.NativeSide) shadowOf(reportPage).getJavascriptInterface(BridgeWebView.JS_INTERFACE))
                .send("setShareInfo", "{\"title\":\"瘦身报告\",\"url\":\"http://127.0.0.1/r/8\"}", "js_2");
        shadowOf(Looper.getMainLooper()).idle();
        TestEnv.click(toolbar.getChildAt(buttons));
        // The recorded share calls are cleared just before the share is picked, so index 0 is this
        // share.
        ShareAction.calls.clear();
        AppState.weixinInstalled = true; // as on a device with WeChat
        try {
            TestEnv.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_share_wechat));
        } finally {
            AppState.weixinInstalled = false;
        }
        assertTrue(ShareAction.calls.get(0), ShareAction.calls.get(0).contains("title=瘦身报告,url=http://127.0.0.1/r/8,"));

        // An empty payload starts no report; the page is called back with flag:-1 instead.
        fromPage.send("goSlimDetailPage", "", "js_2");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((WebView) record.findViewById(R.id.webView)).getLastEvaluatedJavascript().contains("flag:-1"));
        assertEquals(null, shadowOf(record).getNextStartedActivity());
    }

    @Test
    public void theDiamondPageOffersItsDescriptionWhichHasNoMenu() {
        ACScoreAbout score = open(ACScoreAbout.class, new Intent());
        // The diamond page loads a bundled asset, and its share menu item is titled as the
        // description link.
        assertEquals("file:///android_asset/my_score.html", shadowOf((WebView) score.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("钻石说明", shadowOf(score).getOptionsMenu().findItem(R.id.action_share).getTitle().toString());
        shadowOf(score).clickMenuItem(R.id.action_share);
        Intent intent = next(score, ACScoreAbout.class);
        assertEquals("file:///android_asset/score_desc.html", intent.getStringExtra("web_url"));

        // The description opens as another ACScoreAbout through web_url. With that extra it shows
        // its own title and no visible menu items.
        ACScoreAbout desc = open(ACScoreAbout.class, intent);
        assertEquals("钻石说明", desc.getTitle().toString());
        assertFalse(shadowOf(desc).getOptionsMenu().hasVisibleItems());
    }
}
