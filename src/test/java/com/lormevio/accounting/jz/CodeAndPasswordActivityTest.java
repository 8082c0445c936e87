/*
 * Robolectric tests drive CodeAndPasswordActivity in bind and reset modes against a local
 * StubServer that is started fresh for each test. They check the code countdown, the password
 * rules, the hand-off to the merge screen, the login after a reset and the error toasts. The
 * helpers open the screen through its createIntent factory, fill in text fields, and press next
 * and then idle so that the resulting network calls finish before the assertions run. The server
 * is the shared state: tests seed users on it, read the code it last issued for the phone, and
 * query it afterwards through JZApp's network API. The last test swaps RxJava's computation
 * scheduler so it can control a delayed sync.
 */
package com.lormevio.accounting.jz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.accounting.AppTestRule;
import com.lormevio.accounting.R;
import com.lormevio.accounting.net.data.SimpleUserData;
import com.lormevio.accounting.utils.CommonUtils;
import com.lormevio.accounting.utils.PasswordTransformation;
import com.lormevio.accounting.utils.PrefsUtil;
import com.lormevio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CodeAndPasswordActivityTest {

    /**
     * Every test binds or resets this phone, and the stub server keys both its issued codes and
     * its users by it.
     */
    private static final String PHONE = "13800000001";

    @Rule
    public AppTestRule app = new AppTestRule();

    private StubServer server;

    @Before
    public void setUp() {
        // Each test gets a new server on a fixed port with the join key that the help-text test
        // later checks. tearDown stops it so the next test can reuse the port.
        server = StubServer.start(8321, "key-42", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds and sets up the screen with the phone and mode in its intent, then idles so that the
     * code request made on open reaches the server before a test calls lastCode.
     */
    private Activity open(int type) {
        Context ctx = JZApp.getAppContext();
        Activity a = Robolectric.buildActivity(CodeAndPasswordActivity.class,
                CodeAndPasswordActivity.createIntent(ctx, PHONE, type)).setup().get();
        AppTestRule.idle();
        return a;
    }

    /**
     * Passwords travel hashed with a fixed suffix. Tests use this to seed server users and to log
     * in with the password the screen should have set.
     */
    private static String hash(String pwd) {
        return CommonUtils.hashString(pwd + "http://www.site.example/", false);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Idles after the click so the request it triggers completes and its toast or finish is
     * observable.
     */
    private static void next(Activity a) {
        a.findViewById(R.id.btn_next).performClick();
        AppTestRule.idle();
    }

    @Test
    public void bindNewPhone() {
        Activity a = open(CodeAndPasswordActivity.TYPE_BIND);
        TextView getCode = a.findViewById(R.id.btn_get_code);
        View nextBtn = a.findViewById(R.id.btn_next);
        // For a phone the server does not know, the password row shows. The countdown already
        // reads 60s with the button disabled, so a code was requested on open.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_pwd).getVisibility());
        assertEquals("60s", getCode.getText().toString());
        assertFalse(getCode.isEnabled());

        type(a, R.id.et_code, server.lastCode(PHONE));
        // While the password row is visible, a code alone does not enable next.
        assertFalse(nextBtn.isEnabled());
        type(a, R.id.et_pwd, "abc123");
        assertTrue(nextBtn.isEnabled());

        // Advancing the main looper 30 s moves the countdown from 60s to 30s. Another 30 s ends
        // it, restores the button text and enables the button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30s", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        // Binding must keep the user id: the local user gets the new mobile number, and the server
        // logs that same id in with the new phone and password.
        String userId = JZApp.getCurrentUser().getUserId();
        next(a);
        assertTrue(a.isFinishing());
        assertEquals(PHONE, JZApp.getCurrentUser().getMobileNo());
        assertEquals(userId, JZApp.getCurrentUser().getUserId());
        assertEquals(userId, JZApp.getJzNetApi().login(PHONE, hash("abc123")).blockingGet()
                .getResult().getUser().getUserId());
    }

    @Test
    public void passwordRuleAndEye() {
        Activity a = open(CodeAndPasswordActivity.TYPE_BIND);
        EditText pwd = a.findViewById(R.id.et_pwd);
        // Each password breaks a local rule, so the typed code does not matter. Letters only and
        // digits only both give reg_pwd_error, a 16-character password gives the length toast, and
        // the screen stays open.
        type(a, R.id.et_code, "0000");
        type(a, R.id.et_pwd, "abcdef");
        next(a);
        assertEquals(a.getString(R.string.reg_pwd_error), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_pwd, "123456");
        next(a);
        assertEquals(a.getString(R.string.reg_pwd_error), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_pwd, "abc1234567890123");
        next(a);
        assertEquals("密码长度不可超过15位哦", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // The eye button toggles between a PasswordTransformation and no transformation at all.
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformation);
        a.findViewById(R.id.hide_pwd).performClick();
        assertNull(pwd.getTransformationMethod());
        a.findViewById(R.id.hide_pwd).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformation);
    }

    @Test
    public void bindRegisteredPhoneOpensMerge() {
        // For a registered phone the password row is hidden, so the code alone enables next. Next
        // then starts BindMergeActivity with the existing user u9 and merge false.
        server.addUser(PHONE, "u9", hash("old123"));
        Activity a = open(CodeAndPasswordActivity.TYPE_BIND);
        assertEquals(View.GONE, a.findViewById(R.id.ll_pwd).getVisibility());
        type(a, R.id.et_code, server.lastCode(PHONE));
        assertTrue(a.findViewById(R.id.btn_next).isEnabled());
        next(a);
        Intent merge = shadowOf(a).getNextStartedActivity();
        assertEquals(BindMergeActivity.class.getName(), merge.getComponent().getClassName());
        assertEquals("u9", ((SimpleUserData.SimpleUser) merge.getSerializableExtra("user")).getUserId());
        assertFalse(merge.getBooleanExtra("merge", true));

        // Once the server marks the phone for merging, the same flow passes merge true.
        server.markMerge(PHONE);
        a = open(CodeAndPasswordActivity.TYPE_BIND);
        assertEquals(View.GONE, a.findViewById(R.id.ll_pwd).getVisibility());
        type(a, R.id.et_code, "1234");
        next(a);
        assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("merge", false));
    }

    @Test
    public void resetPasswordLogsIn() {
        // Reset mode changes the title and the button text. Success logs in as the existing user
        // u5, and the server then accepts only the new password.
        server.addUser(PHONE, "u5", hash("old123"));
        Activity a = open(CodeAndPasswordActivity.TYPE_RESET);
        assertEquals("重置密码", a.getTitle().toString());
        assertEquals("确定", ((TextView) a.findViewById(R.id.btn_next)).getText().toString());
        type(a, R.id.et_code, server.lastCode(PHONE));
        type(a, R.id.et_pwd, "new456");
        next(a);
        assertTrue(a.isFinishing());
        assertEquals("u5", JZApp.getCurrentUser().getUserId());
        assertEquals(PHONE, JZApp.getCurrentUser().getMobileNo());
        assertTrue(JZApp.getJzNetApi().login(PHONE, hash("new456")).blockingGet().isResultOk());
        assertFalse(JZApp.getJzNetApi().login(PHONE, hash("old123")).blockingGet().isResultOk());
    }

    @Test
    public void wrongCodeShowsServerMessage() {
        server.addUser(PHONE, "u5", hash("old123"));
        String userId = JZApp.getCurrentUser().getUserId();
        Activity a = open(CodeAndPasswordActivity.TYPE_RESET);
        String code = server.lastCode(PHONE);
        // Picks a code that is sure to differ from the issued one, so the server rejects it and
        // its message is toasted. The current user and the old password stay unchanged.
        type(a, R.id.et_code, code.equals("0000") ? "1111" : "0000");
        type(a, R.id.et_pwd, "new456");
        next(a);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(userId, JZApp.getCurrentUser().getUserId());
        assertTrue(JZApp.getJzNetApi().login(PHONE, hash("old123")).blockingGet().isResultOk());

        // With the server down, even the right code fails at the network level and the generic
        // friendly toast appears. The server is restarted so tearDown has one to stop.
        server.stop();
        type(a, R.id.et_code, code);
        next(a);
        assertEquals(a.getString(R.string.friendly_error_toast), ShadowToast.getTextOfLatestToast());
        server = StubServer.start(8321, "key-42", null);
    }

    @Test
    public void helpTextJoinsGroupOrSaysNoNetwork() {
        Activity a = open(CodeAndPasswordActivity.TYPE_RESET);
        // With a network, the help button stores the server's key in prefs and starts an intent
        // whose data carries that key. With no active network it only toasts.
        a.findViewById(R.id.btn_exception).performClick();
        AppTestRule.idle();
        assertEquals("key-42", PrefsUtil.getString(a, "SP_JOIN_QQ_GROUP_KEY"));
        Intent join = shadowOf(a).getNextStartedActivity();
        assertTrue(join.getDataString().contains("key-42"));

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.btn_exception).performClick();
        assertEquals(a.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void delaySyncTellsTheServerAfterItsDelay() {
        // Routing the computation scheduler to a TestScheduler makes time manual: nothing has
        // reached the server at 2 s, and the sync has arrived by 3 s.
        final TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return clock;
            }
        });
        String userId = JZApp.getCurrentUser().getUserId();
        JZApp.doDelaySync();
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        assertNull(server.lastSync(userId));
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertNotNull(server.lastSync(userId));
    }
}
