/*
 * Base screen that gives each subclass a logger, a CompositeDisposable cleared in onDestroy, short
 * toasts, one lazily built loading dialog and a toolbar back arrow that calls onBackPressed.
 * Subclasses tune it by overriding shouldShowBackButton and isTransparentStatusBar.
 * isTransparentStatusBar is read in onCreate, so its answer must be fixed before super.onCreate
 * runs. setHideKeyboardViews looks up the root id, so it must be called after setContentView.
 */
package com.lormevio.accounting.jz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.lormevio.accounting.utils.Logger;
import com.lormevio.accounting.utils.ToastUtils;

/**
 * Base of every screen: a logger, the subscriptions disposed with the screen, toasts, a loading
 * dialog and the toolbar's back button.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * getClass() is the runtime subclass, so each screen logs under its own simple name, such as
     * "ChargeImageActivity".
     */
    protected Logger log = new Logger(getClass().getSimpleName());

    private final CompositeDisposable disposables = new CompositeDisposable();
    private ProgressDialog loadingDialog;
    private boolean dialogCancelable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag exists only from KitKat on; older devices skip it.
        if (isTransparentStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // With a null toolbar the action bar is still set, but no back arrow or click listener is
        // wired.
        if (toolbar != null && shouldShowBackButton()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    protected boolean shouldShowBackButton() {
        return true;
    }

    protected boolean isTransparentStatusBar() {
        return false;
    }

    /**
     * No swipe-back gesture is built in; screens say whether they would allow it.
     */
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    protected boolean isStatusBarTranslucent() {
        // Reads the live window flags, so this reports the flag however it was set, not only by
        // onCreate.
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public void showToast(String text) {
        ToastUtils.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToastRes(int textRes) {
        showToast(getString(textRes));
    }

    public void showDialog() {
        // Built on first use and reused afterwards.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("请稍候...");
        }
        // Reapplied on every show so a setDialogCancelable call made before the dialog existed
        // still takes effect.
        loadingDialog.setCancelable(dialogCancelable);
        // Skips showing on a screen that is finishing and avoids a second show when the dialog is
        // already up, so repeated calls are harmless.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void setDialogCancelable(boolean cancelable) {
        // Stored for a dialog built later, and pushed to the live one if it exists.
        dialogCancelable = cancelable;
        if (loadingDialog != null) {
            loadingDialog.setCancelable(cancelable);
        }
    }

    /**
     * Touching the root view or any of the given views hides the soft keyboard.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void setHideKeyboardViews(int rootId, View... views) {
        View.OnTouchListener hideKeyboard = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Returning false lets the touch continue to the view's own handling, so taps on
                // the given views still work.
                return false;
            }
        };
        // rootId must be in the current layout, or findViewById returns null here.
        findViewById(rootId).setOnTouchListener(hideKeyboard);
        for (View view : views) {
            view.setOnTouchListener(hideKeyboard);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and every subscription disposed before the screen is destroyed,
        // so no callback touches views of a dead screen.
        dismissDialog();
        disposables.clear();
        super.onDestroy();
    }
}
