/*
 * Drives the sign-up, login, logout, password-reset and third-party login screens in Robolectric
 * against the env.backend HTTP backend that the TestEnv rule supplies. Each test types into the
 * screens' fields and clicks through TestEnv. It follows every screen-to-screen start with next,
 * which waits for the start and checks which screen was started. The test then opens that screen
 * from the intent it was given. Results are checked on both sides: in the user records and
 * received requests held by env.backend, and in the token and login state kept in AppState.
 */
package com.evvotix.yoyo.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.common.control.DialogUtils;
import com.evvotix.yoyo.common.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Phone number that each test registers or seeds; env.backend.user and lastSmsCode look the
     * account up by it.
     */
    private static final String MOBILE = "13900000009";

    /**
     * JUnit builds a new AccountTest, and so a new TestEnv, for every test method, so no test
     * shares its rule instance with another.
     */
    @Rule
    public final TestEnv env = new TestEnv();

    /**
     * setup() takes the screen through create, start and resume, so its views and click listeners
     * exist when the test types into them; the intent carries whatever the previous screen put in
     * it.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen to start the next one and checks which. */
    private static Intent next(Activity from, Class<?> expected) {
        // Starts often follow an asynchronous reply, so this polls first; peek leaves the intent
        // in place and the get below removes it, so a second call on the same screen waits for a
        // newer start.
        TestEnv.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Stored passwords in env.backend are compared against this salted MD5, so seeding a user with
     * hash("secret1") lets the screens sign in with "secret1".
     */
    private static String hash(String password) {
        return CommonUtils.md5(password + "YOUR_PASSWORD_SALT");
    }

    /**
     * Returns right after the click without waiting, so callers choose what to wait for: a next
     * screen, a toast or nothing.
     */
    private ACLogin login(String mobile, String password) {
        ACLogin login = open(ACLogin.class, new Intent());
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_psw, password);
        TestEnv.click(login.findViewById(R.id.btn_login));
        return login;
    }

    @Test
    public void aNewUserRegistersFillsInTheProfileAndLandsOnMainThenLogsBackIn() throws Exception {
        ACLogin login = open(ACLogin.class, new Intent());
        TestEnv.click(login.findViewById(R.id.btn_reg));
        ACReg reg = open(ACReg.class, next(login, ACReg.class));
        type(reg, R.id.et_mobile, MOBILE);
        TestEnv.click(reg.findViewById(R.id.btn_get_code));
        // The code request is answered asynchronously; only once the backend has recorded a code
        // can the test type it in.
        TestEnv.idleUntil(() -> env.backend.lastSmsCode(MOBILE) != null);
        type(reg, R.id.et_code, env.backend.lastSmsCode(MOBILE));
        type(reg, R.id.et_psw, "secret1");
        TestEnv.click(reg.findViewById(R.id.btn_finish));

        ACFillUserInfo_1 step1 = open(ACFillUserInfo_1.class, next(reg, ACFillUserInfo_1.class));
        type(step1, R.id.et_nick, "小跑");
        TestEnv.click(step1.findViewById(R.id.btn_take_photo));
        // The photo button starts an intent with this pick action, and the test answers it itself
        // below instead of running a picker.
        Intent pick = shadowOf(step1).getNextStartedActivity();
        assertEquals("com.evvotix.yoyo.ACTION_PICK", pick.getAction());
        // A real 64×64 JPEG is written to disk because the screen is handed only a file path and
        // has to read the image from it.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries the chosen files as a String array under "photos", here holding the
        // single path.
        shadowOf(step1).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("photos", new String[]{photo.getAbsolutePath()}));
        TestEnv.click(step1.findViewById(R.id.btn_next));

        ACFillUserInfo_2 step2 = open(ACFillUserInfo_2.class, next(step1, ACFillUserInfo_2.class));
        // Finishing the second step without touching anything means the gender 2, height 160 and
        // weight 45.0 checked below are what the screen submits unchanged.
        TestEnv.click(step2.findViewById(R.id.btn_finish));
        next(step2, ACMain.class);

        Map<String, Object> user = env.backend.user(MOBILE);
        assertEquals("小跑", user.get("nick"));
        assertEquals(2L, ((Number) user.get("gender")).longValue());
        assertEquals(160L, ((Number) user.get("height")).longValue());
        assertEquals(45.0, ((Number) user.get("weight")).doubleValue(), 0.01);
        // An avatar URL under the backend's /upload/ path shows the photo was uploaded before the
        // profile was saved.
        assertTrue(((String) user.get("avatar")).startsWith(env.backend.baseUrl() + "/upload/"));
        assertEquals(1, AppState.getLoginState());
        assertEquals(2, AppConfig2.getUserLevel()); // the new account's level, as registration answered it

        // logging out goes through the tools receivers; then the password signs the user in again
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGOUT"));
        // The logout broadcast is handled asynchronously, so the test waits for the token to be
        // cleared before checking the state.
        TestEnv.idleUntil(() -> AppState.getSysToken().isEmpty());
        assertEquals(0, AppState.getLoginState());
        ACLogin again = login(MOBILE, "secret1");
        next(again, ACMain.class);
        assertFalse(AppState.getSysToken().isEmpty());
        assertTrue(again.isFinishing());
    }

    @Test
    public void anIncompleteProfileOpensTheFillInScreenAfterLogin() throws Exception {
        // A null profile leaves the account incomplete, which sends a successful login to the
        // first fill-in step rather than to main.
        env.backend.addUser(MOBILE, hash("secret1"), null);
        ACLogin login = login(MOBILE, "secret1");
        next(login, ACFillUserInfo_1.class);
        assertFalse(AppState.getSysToken().isEmpty());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStaysOnLogin() throws Exception {
        // An empty but non-null profile, so only the password decides the outcome.
        Map<String, Object> profile = new HashMap<>();
        env.backend.addUser(MOBILE, hash("secret1"), profile);
        ACLogin login = login(MOBILE, "wrong-one");
        // The toast text comes from the backend's error reply, so the wait is on that exact
        // message.
        TestEnv.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // After the refusal the login button is usable again, so the user can retry without
        // reopening the screen.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void anEmptyPhoneIsRefusedBeforeAnyRequest() {
        ACLogin login = login("", "secret1");
        assertEquals(login.getString(R.string.acreg_err_need_mobile), ShadowToast.getTextOfLatestToast());
        assertFalse(DialogUtils.isDialogShowing());
        // No progress dialog and no received request show the refusal happened before any network
        // call.
        assertTrue(env.backend.received().isEmpty());
    }

    @Test
    public void aPasswordResetWithTheRightCodeLetsTheNewPasswordSignIn() {
        env.backend.addUser(MOBILE, hash("secret1"), null);
        ACFindPsw reset = open(ACFindPsw.class, new Intent());
        type(reset, R.id.et_mobile, MOBILE);
        TestEnv.click(reset.findViewById(R.id.btn_get_code));
        TestEnv.idleUntil(() -> env.backend.lastSmsCode(MOBILE) != null);
        String code = env.backend.lastSmsCode(MOBILE);

        // Picks whichever of two fixed codes differs from the real one: a real code of "000000"
        // gets "111111", and any other gets "000000", so the code typed is always wrong.
        type(reset, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        type(reset, R.id.et_psw, "newpass1");
        TestEnv.click(reset.findViewById(R.id.btn_finish));
        TestEnv.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The rejected code must leave the stored password hash unchanged.
        assertEquals(hash("secret1"), env.backend.user(MOBILE).get("passwd"));

        type(reset, R.id.et_code, code);
        TestEnv.click(reset.findViewById(R.id.btn_finish));
        // After the correct code the same screen returns to login, and the stored hash is replaced
        // by the new password's.
        next(reset, ACLogin.class);
        assertEquals(hash("newpass1"), env.backend.user(MOBILE).get("passwd"));
        // The seeded profile was null, so signing in with the new password lands on the fill-in
        // screen.
        next(login(MOBILE, "newpass1"), ACFillUserInfo_1.class);
    }

    @Test
    public void thirdPartyLoginReportsThatItDidNotSignIn() {
        ACLogin login = open(ACLogin.class, new Intent());
        // Tapping the third-party login button ends in an authorization-error toast; the button
        // stays enabled and the token stays empty.
        TestEnv.click(login.findViewById(R.id.btn_login_wx));
        TestEnv.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("授权错误", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.btn_login_wx).isEnabled());
        assertEquals("", AppState.getSysToken());
    }
}

