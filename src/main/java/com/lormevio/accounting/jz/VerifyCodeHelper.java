/*
 * Static helpers that screens call with themselves. Each method casts the screen to BaseActivity,
 * so callers must be BaseActivity subclasses. Requests run on IO with results on the main thread,
 * and each subscription is added to the screen so it ends with it. sendVerifyCode disables the
 * button for the request and on success starts a 60-second countdown held in one static timer,
 * which release stops. bindPhone and login record the user through the user service on success.
 * Failures show the server's desc or a generic toast.
 */
package com.lormevio.accounting.jz;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.lormevio.accounting.R;
import com.lormevio.accounting.data.DataManager;
import com.lormevio.accounting.net.ApiResult;
import com.lormevio.accounting.net.data.SimpleUserData;

/**
 * 发送验证码(按钮倒计时)、绑定手机号、手机号+密码登录
 */
public class VerifyCodeHelper {

    /**
     * Gives a timer of 60000 ms ticking every 1000 ms.
     */
    private static final int COUNT_DOWN_SECONDS = 60;
    /**
     * Static, so only one countdown runs at a time across screens; it keeps its button until
     * cancelled or finished.
     */
    private static CountDownTimer countDown;

    /**
     * 请服务器发送验证码, 成功后按钮倒计时, 输入框获得焦点; type 本服务器不需要
     */
    public static void sendVerifyCode(Activity activity, String phone, String type,
                                      final TextView button, final EditText codeEdit) {
        // Throws ClassCastException for a screen that is not a BaseActivity.
        final BaseActivity base = (BaseActivity) activity;
        // Disabled before the request so repeated taps send nothing more; only failure re-enables
        // it, and on success the countdown does.
        button.setEnabled(false);
        // Only the phone is sent; type is not used.
        base.addDisposable(JZApp.getJzNetApi().sendVerifyCode(phone)
                .compose(JZApp.<ApiResult>workerSIOThreadChange())
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult result) throws Exception {
                        if (result.isResultOk()) {
                            startCountDown(button);
                            codeEdit.requestFocus();
                        } else {
                            button.setEnabled(true);
                            showError(base, result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        button.setEnabled(true);
                        onFailed(base, "sendVerifyCode failed", throwable);
                    }
                }));
    }

    private static void startCountDown(final TextView button) {
        // Cancels any earlier countdown so two timers never write to buttons.
        release();
        // The label is saved now to be restored when the countdown ends.
        final CharSequence text = button.getText();
        countDown = new CountDownTimer(COUNT_DOWN_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 59500 ms left shows "60s", 1 ms left shows "1s".
                button.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Runs only when the timer ends by itself; after release cancels it, the button
                // keeps its last "Ns" text and stays disabled.
                button.setText(text);
                button.setEnabled(true);
            }
        }.start();
    }

    /**
     * 用验证码和密码(摘要)把手机号绑定到该用户, 成功后关闭界面
     */
    public static void bindPhone(Activity activity, final String userId, final String phone, String code, String sign) {
        final BaseActivity base = (BaseActivity) activity;
        // Closed in both outcomes, by the success consumer or by onFailed.
        base.showDialog();
        base.addDisposable(JZApp.getJzNetApi().bindPhone(userId, phone, code, sign)
                .compose(JZApp.<ApiResult>workerSIOThreadChange())
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult result) throws Exception {
                        // Dismissed first so the toast and finish come after the dialog is gone.
                        base.dismissDialog();
                        if (result.isResultOk()) {
                            // Records the caller's userId and phone through the user service.
                            DataManager.getInstance().getUserService().login(base, userId, phone);
                            base.showToast("绑定成功");
                            // The screen closes only on success; an error leaves it open to try
                            // again.
                            base.finish();
                        } else {
                            showError(base, result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onFailed(base, "bindPhone failed", throwable);
                    }
                }));
    }

    /**
     * 手机号+密码(摘要)登录, 成功后该用户成为当前用户
     *
     * @param showLoading 是否显示加载框(调用方已显示时为 false; 结束时总会关闭)
     * @param finish      登录成功后是否关闭界面
     */
    public static void login(Activity activity, String sign, final String phone, boolean showLoading,
                             final boolean finish) {
        final BaseActivity base = (BaseActivity) activity;
        // Whatever showLoading is, both outcomes call dismissDialog.
        if (showLoading) {
            base.showDialog();
        }
        base.addDisposable(JZApp.getJzNetApi().login(phone, sign)
                .compose(JZApp.<ApiResult<SimpleUserData>>workerSIOThreadChange())
                .subscribe(new Consumer<ApiResult<SimpleUserData>>() {
                    @Override
                    public void accept(ApiResult<SimpleUserData> result) throws Exception {
                        base.dismissDialog();
                        if (result.isResultOk()) {
                            // The user id comes from the server's answer, not from the input.
                            String userId = result.getResult().getUser().getUserId();
                            DataManager.getInstance().getUserService().login(base, userId, phone);
                            base.showToast("登录成功");
                            // With finish false the screen stays open after a successful login.
                            if (finish) {
                                base.finish();
                            }
                        } else {
                            showError(base, result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onFailed(base, "login failed", throwable);
                    }
                }));
    }

    /**
     * 停止倒计时
     */
    public static void release() {
        // Does nothing when no countdown runs; afterwards the field is null, so the next
        // startCountDown begins fresh.
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
    }

    private static void showError(BaseActivity activity, ApiResult result) {
        // A null or empty desc falls back to the generic error string.
        activity.showToast(TextUtils.isEmpty(result.getDesc())
                ? activity.getString(R.string.friendly_error_toast) : result.getDesc());
    }

    private static void onFailed(BaseActivity activity, String msg, Throwable throwable) {
        // In sendVerifyCode no dialog was shown, so this dismiss changes nothing there.
        activity.dismissDialog();
        activity.showToastRes(R.string.friendly_error_toast);
        // Logged through the screen's logger, so the tag is that screen's class name.
        activity.log.d(msg, throwable);
    }
}
