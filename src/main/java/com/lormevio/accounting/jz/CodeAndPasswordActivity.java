/*
 * Runs the screen where a user enters an SMS verification code and, when needed, a password,
 * either to bind a phone number or to reset a password. createIntent packs the phone number and
 * flow type; onCreate reads them through initViews, then sends a code at once for a reset or first
 * asks the server whether the number is registered for a bind. That lookup sets userRegistered,
 * needsMerge and simpleUser, which later decide whether the password field is shown, whether the
 * next button can be enabled and which path onClick takes. onDestroy releases VerifyCodeHelper.
 */
package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.lormevio.accounting.R;
import com.lormevio.accounting.utils.PrefsUtil;
import com.lormevio.accounting.utils.PasswordTransformation;
import com.lormevio.accounting.utils.CommonUtils;
import com.lormevio.accounting.utils.EventTracker;
import com.lormevio.accounting.net.ApiResult;
import com.lormevio.accounting.net.data.AboutUsData;
import com.lormevio.accounting.net.data.SimpleUserData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 短信验证码和密码输入界面
 */
public class CodeAndPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    private static final String BASE_URL = "http://www.site.example/";
    private static final String KEY_MERCHANT_ACCT_ID = "merchantacctId";
    private static final String KEY_MOBILE_NO = "mobileNo";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_SIGN_TYPE = "signType";
    private static final String KEY_SIGN_MSG = "signMsg";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_CUSER_ID = "cuserid";

    private static final String SIGN_TYPE_VALUE = "1";
    private static final String KEY_PHONE_NO = "phoneno";
    private static final String KEY_PHONE_TYPE = "phonetype";
    /**
     * Flow types stored under KEY_PHONE_TYPE; a missing extra is read as TYPE_BIND.
     */
    public static final int TYPE_BIND = 0;
    public static final int TYPE_RESET = 1;
    private String phoneNo;
    private TextView getCodeButton;
    private ImageView eyeIcon;
    private EditText codeEdit;
    private EditText pwdEdit;
    /**
     * Starts true because initViews installs PasswordTransformation on the password field, so the
     * field begins masked.
     */
    private boolean pwdHidden = true;
    private boolean userRegistered = false;//账号是否已经注册
    private SimpleUserData.SimpleUser simpleUser;
    /**
     * Set only when the phone lookup returns code 3, and forwarded to BindMergeActivity.
     */
    private boolean needsMerge;
    private int phoneType;

    /**
     * The type is stored as an int extra; PasswordFlowMarker has source retention and no members,
     * so it only marks the parameter.
     */
    public static Intent createIntent(Context context, String phoneNo, @PasswordFlowMarker int type) {
        Intent intent = new Intent(context, CodeAndPasswordActivity.class);
        intent.putExtra(KEY_PHONE_NO, phoneNo);
        intent.putExtra(KEY_PHONE_TYPE, type);
        return intent;
    }

    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_and_password);
        initViews();
        // initViews calls finish when the phone extra is empty, and this stops the lookup or code
        // request from running with no number.
        if (isFinishing()) {
            return;
        }
        if (phoneType == TYPE_RESET) {
            VerifyCodeHelper.sendVerifyCode(this, phoneNo, null, getCodeButton, codeEdit);
        } else {
            queryUserByPhone();
        }
    }

    /**
     * Maps the lookup result to the screen state: OK means registered, so the password row is
     * hidden; code 2 means unregistered, so the password row is shown; code 3 means registered and
     * needing a merge. Each of these three sends a code, while any other code shows the server
     * message and closes the screen.
     */
    private void queryUserByPhone() {
        JZApp.getJzNetApi().queryUserInfoByPhone(phoneNo)
                .compose(JZApp.workerSIOThreadChange())
                .subscribe(new SingleObserver<ApiResult<SimpleUserData>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is handed to addDisposable before the dialog opens, so
                        // the dialog is shown as the request starts.
                        CodeAndPasswordActivity.this.addDisposable(d);
                        showDialog();
                    }

                    @Override
                    public void onSuccess(ApiResult<SimpleUserData> result) {
                        dismissDialog();
                        if (result.isResultOk()) {
                            userRegistered = true;
                            simpleUser = result.getResult().getUser();
                            findViewById(R.id.ll_pwd).setVisibility(View.GONE);
                            VerifyCodeHelper.sendVerifyCode(getActivity(), phoneNo, null, getCodeButton, codeEdit);
                        } else if (result.getCode() == 2) {
                            findViewById(R.id.ll_pwd).setVisibility(View.VISIBLE);
                            VerifyCodeHelper.sendVerifyCode(getActivity(), phoneNo, null, getCodeButton, codeEdit);
                        } else if (result.getCode() == 3) {
                            userRegistered = true;
                            needsMerge = true;
                            simpleUser = result.getResult().getUser();
                            findViewById(R.id.ll_pwd).setVisibility(View.GONE);
                            VerifyCodeHelper.sendVerifyCode(getActivity(), phoneNo, null, getCodeButton, codeEdit);
                        } else {
                            showToast(result.getDesc());
                            log.d("queryUserInfoByPhone err" + result.getCode());
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        log.d("queryUserInfoByPhone failed ", e);
                        finish();
                        dismissDialog();
                    }
                });
    }


    private void initViews() {
        phoneNo = getIntent().getStringExtra(KEY_PHONE_NO);
        if (TextUtils.isEmpty(phoneNo)) {
            showToast("获取手机号失败!");
            finish();
            return;
        }
        // Read only after the phone check passes, so a missing type falls back to the bind flow.
        phoneType = getIntent().getIntExtra(KEY_PHONE_TYPE, TYPE_BIND);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (phoneType == TYPE_RESET) {
            setTitle("重置密码");
        }
        ScrollView rootView = findViewById(R.id.scrollroot);
        eyeIcon = findViewById(R.id.hide_pwd);
        eyeIcon.setOnClickListener(this);
        TextView nextBtn = findViewById(R.id.btn_next);
        nextBtn.setText(phoneType == TYPE_RESET ? "确定" : "绑定");
        nextBtn.setOnClickListener(this);
        getCodeButton = findViewById(R.id.btn_get_code);
        getCodeButton.setOnClickListener(this);
        // 按钮文字的最后4个字符单独着色
        TextView btnException = (TextView) findViewById(R.id.btn_exception);
        String btnStr = btnException.getText().toString();
        SpannableString ss = new SpannableString(btnStr);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.text_third));
        // Colours the last four characters, so the button text must be at least four characters
        // long or the negative start index makes setSpan throw.
        ss.setSpan(span, btnStr.length() - 4, btnStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        btnException.setText(ss);
        btnException.setOnClickListener(this);

        codeEdit = (EditText) findViewById(R.id.et_code);
        addInputWatcher(codeEdit);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        pwdEdit.setTransformationMethod(new PasswordTransformation());
        addInputWatcher(pwdEdit);
        setHideKeyboardViews(R.id.rootview, rootView, nextBtn);
    }

    private void addInputWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads both fields on every change, not the changed text, so typing in either
                // field re-evaluates the button. It needs a code of at least 4 characters, plus a
                // password of at least 6 unless the user is registered. For example, an
                // unregistered user with code "1234" and "abc12" stays disabled, and "abc123"
                // enables it.
                if (codeEdit.getText().length() > 3 && (userRegistered || pwdEdit.getText().length() > 5)) {
                    findViewById(R.id.btn_next).setEnabled(true);
                } else {
                    findViewById(R.id.btn_next).setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                VerifyCodeHelper.sendVerifyCode(this, phoneNo, null, getCodeButton, codeEdit);
                break;
            case R.id.btn_next:
                // Stays null for registered users, who never enter a password here.
                String sign = null;
                if (!userRegistered) {
                    String password = pwdEdit.getText().toString();
                    // Checked before the pattern so that over-long input gets its own message,
                    // even though the pattern also caps the length at 15.
                    if (password.length() > 15) {
                        showToast("密码长度不可超过15位哦");
                        return;
                    }
                    // Requires 6 to 15 letters or digits and rejects all-digit or all-letter
                    // input: "123456" fails, "abc123" passes, and "abc_123" fails on the
                    // underscore.
                    if (!password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,15}$")) {
                        showToastRes(R.string.reg_pwd_error);
                        return;
                    }
                    String pwdAndUrl = password + BASE_URL;
                    // 密码拼接固定后缀后再编码
                    sign = CommonUtils.hashString(pwdAndUrl, false);
                }
                String codeStr = codeEdit.getText().toString();
                // In the bind flow a registered number goes to BindMergeActivity with the
                // looked-up user, while an unregistered one is bound directly with the code and
                // password hash.
                if (phoneType == TYPE_BIND) {
                    EventTracker.onEvent(getContext(), "bind_phone", "绑定手机号");
                    String userId = JZApp.getCurrentUser().getUserId();
                    if (userRegistered) {
                        //已经注册
                        startActivity(BindMergeActivity.getStartIntent(getContext(), simpleUser, null, 0, needsMerge));
                    } else {
                        VerifyCodeHelper.bindPhone(this, userId, phoneNo, codeStr, sign);
                    }
                } else {
                    // In the reset flow queryUserByPhone never runs, so userRegistered stays
                    // false, the password is always validated, and sign is never null here.
                    EventTracker.onEvent(getContext(), "modify_pwd", "修改密码");
                    resetPassword(codeStr, sign);
                }
                break;
            case R.id.hide_pwd:
                // A null transformation shows the password as plain text, and the eye icon changes
                // to match.
                if (pwdHidden) {
                    pwdEdit.setTransformationMethod(null);
                    eyeIcon.setImageResource(R.drawable.ic_eye_open);
                } else {
                    pwdEdit.setTransformationMethod(new PasswordTransformation());
                    eyeIcon.setImageResource(R.drawable.ic_eye_close);
                }
                // Puts the cursor at the end of the text after the display mode switches.
                pwdEdit.setSelection(pwdEdit.length());
                pwdHidden = !pwdHidden;
                break;
            case R.id.btn_exception:
                fetchQqGroup();
                break;
        }
    }

    /**
     * Shows no dialog when the network is down. Otherwise the fetched group key is saved for
     * later, or the last saved key is used when the response has none. Either way the dialog is
     * closed once the request ends.
     */
    private void fetchQqGroup() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            showToastRes(R.string.network_not_connected);
            return;
        }
        showDialog();
        JZApp.getJzNetApi().getDataAboutUs("com.lanren.jz", PrefsUtil.getString(this, "accessToken"))
                .compose(JZApp.workerSIOThreadChange())
                .subscribe(new SingleObserver<ApiResult<AboutUsData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        CodeAndPasswordActivity.this.addDisposable(d);
                    }

                    @Override
                    public void onSuccess(ApiResult<AboutUsData> result) {
                        if (result.isResultOk()) {
                            AboutUsData data = result.getResult();
                            String qqGroupKey = data == null ? null : data.getQqGroupKey();
                            // data is checked again here because qqGroupKey is null both when data
                            // is missing and when the key itself is empty.
                            if (data != null && !TextUtils.isEmpty(qqGroupKey)) {
                                PrefsUtil.putString(getContext(), "SP_JOIN_QQ_GROUP_KEY", qqGroupKey);
                            } else {
                                qqGroupKey = PrefsUtil.getString(getContext(), "SP_JOIN_QQ_GROUP_KEY");
                            }
                            // Runs only on an OK result; a failed result just closes the dialog.
                            CommonUtils.joinQQGroup(getContext(), qqGroupKey);
                        }
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        log.d("getDataAboutUs failed->", e);
                    }
                });
    }

    /**
     * On success, logs in with the same password hash and leaves the dialog open on this path. A
     * server error shows its description, or a generic message when it is empty, and a thrown
     * error always shows the generic message.
     */
    private void resetPassword(String code, final String sign) {
        showDialog();
        // subscribe returns the Disposable, which is passed straight to addDisposable.
        addDisposable(JZApp.getJzNetApi().resetPwd(phoneNo, code, sign, "13")
                .compose(JZApp.workerSIOThreadChange())
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult apiResult) throws Exception {
                        if (apiResult.isResultOk()) {
                            VerifyCodeHelper.login(getActivity(), sign, phoneNo, false, true);
                        } else {
                            dismissDialog();
                            if (TextUtils.isEmpty(apiResult.getDesc())) {
                                showToast(getString(R.string.friendly_error_toast));
                            } else {
                                showToast(apiResult.getDesc());
                            }
                            log.d("resetPwd failed!" + apiResult);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        showToast(getString(R.string.friendly_error_toast));
                        log.d("resetPwd failed!", throwable);
                    }
                }));


    }

    @Override
    protected void onDestroy() {
        // Releases VerifyCodeHelper before the base class tears the screen down.
        VerifyCodeHelper.release();
        super.onDestroy();
    }

    /**
     * With source retention the marker is dropped at compile time and only labels the int
     * parameter of createIntent.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PasswordFlowMarker {
    }
}
