/*
 * Lets the user pick one or more bill types, either for a new budget or when changing an existing
 * one's types. onCreate reads the starting selection string from the intent and loads the type
 * list with billType 1. It then reapplies that selection and keeps the "select all" icon in step
 * with EditModeEvent posts. On confirm an empty selection is rejected. In modify mode a changed
 * selection must pass a confirm dialog, and cancelling it reloads the original selection.
 * finishWithResult then either launches AddBudgetActivity, when no starting selection was given,
 * or returns the selection as the activity result.
 */
package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import io.reactivex.functions.Consumer;

import com.lormevio.accounting.R;
import com.lormevio.accounting.adapter.BillTypeAdapter;
import com.lormevio.accounting.data.DataManager;
import com.lormevio.accounting.event.EditModeEvent;
import com.lormevio.accounting.dialog.ConfirmDialog;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.db.UserBillType;

import java.util.List;

public class SelectBillTypeActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_IS_MODIFY = "PARAM_IS_MODIFY";
    /**
     * Selection string meaning every type; applySelection and the toggle pass it to the adapter's
     * setSelected.
     */
    public static final String ALL_TYPES_KEY = "all";
    public static final String EXTRA_BILL_TYPE_LIST = "PARAM_BILL_TYPE_LIST";

    /**
     * An empty or null billTypeList sends the confirmed choice on to AddBudgetActivity instead of
     * back to the caller, as decided in finishWithResult.
     */
    public static Intent createIntent(Context context, String billTypeList, boolean isModify) {
        Intent intent = new Intent(context, SelectBillTypeActivity.class);
        intent.putExtra(EXTRA_BILL_TYPE_LIST, billTypeList);
        intent.putExtra(EXTRA_IS_MODIFY, isModify);
        return intent;
    }

    private BillTypeAdapter billTypeAdapter;

    private ImageView selectAllIcon;
    /**
     * Mirrors the icon state; it is set by the toggle click, by applySelection and by
     * EditModeEvent, and the toggle reads it to decide which way to flip.
     */
    private boolean isAllSelected;
    /**
     * Read once in onCreate; it is compared against the confirmed selection and reused when a
     * modify is cancelled.
     */
    private String originalBillType;

    /**
     * onActivityResult only accepts a result with this code and RESULT_OK, then appends the
     * returned type to the adapter.
     */
    public static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_type);
        initViews();
        originalBillType = getIntent().getStringExtra(EXTRA_BILL_TYPE_LIST);
        // Must follow initViews, because the load callback writes to billTypeAdapter and
        // selectAllIcon.
        loadBillTypes(1, originalBillType);
        addDisposable(JZApp.getEBus().ofType(EditModeEvent.class).subscribe(new Consumer<EditModeEvent>() {
            @Override
            public void accept(EditModeEvent event) throws Exception {
                onEditModeChanged(event);
            }

            /**
             * 根据事件更新全选控件
             */
            public void onEditModeChanged(EditModeEvent editEvent) {
                // The event's selected flag drives both the icon and isAllSelected, so a later
                // toggle click flips from the state the event set.
                if (editEvent.selected) {
                    selectAllIcon.setImageResource(R.drawable.ic_book_edit_sel);
                    isAllSelected = true;
                } else {
                    selectAllIcon.setImageResource(R.drawable.ic_book_edit_nol);
                    isAllSelected = false;
                }

            }
        }));
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        RecyclerView billTypeList = (RecyclerView) findViewById(R.id.bill_type_list);
        billTypeList.setHasFixedSize(true);
        billTypeList.setLayoutManager(new LinearLayoutManager(this));
        billTypeAdapter = new BillTypeAdapter(this);
        billTypeList.setAdapter(billTypeAdapter);
        findViewById(R.id.fl_select_all).setOnClickListener(this);
        findViewById(R.id.select_bill_ok).setOnClickListener(this);
        selectAllIcon = (ImageView) findViewById(R.id.select_all);
    }




    /**
     * 加载账单类型
     */
    private void loadBillTypes(int billType, final String billTypeList) {
        User user = JZApp.getCurrentUser();
        // Needs a current user whose extra data holds an account book, since the chain of getters
        // has no null checks.
        String booksId = user.getUserExtra().getAccountBook().getBooksId();
        addDisposable(DataManager.getInstance()
                .getUserBillTypeService().getBillTypes(this, user.getUserId(), booksId, billType)
                .compose(JZApp.workerSThreadChange())
                .subscribe(new Consumer<List<UserBillType>>() {
                    @Override
                    public void accept(List<UserBillType> userBillTypes) throws Exception {
                        onBillTypesLoaded(userBillTypes);
                    }

                    /**
                     * 加载类型之后的回调
                     */
                    public void onBillTypesLoaded(List<UserBillType> billTypes) {
                        billTypeAdapter.setBillTypes(billTypes);
                        // The selection is applied after setBillTypes so the adapter has the
                        // loaded types when it receives the selection string.
                        applySelection(billTypeList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onLoadError(throwable);
                    }

                    /**
                     * 加载类型失败的回调
                     */
                    public void onLoadError(Throwable throwable) {
                        // On failure the adapter keeps whatever types it had and only a log line
                        // and a toast appear.
                        log.d("loanUserBill failed ->", throwable);
                        showToast("读取类型失败！");
                    }
                }));
    }

    /**
     * select the selected item.
     */
    private void applySelection(String billTypeList) {
        // Only the exact "all" key lights the icon; any other string, including null, clears it
        // while still being passed to the adapter.
        if (ALL_TYPES_KEY.equals(billTypeList)) {
            selectAllIcon.setImageResource(R.drawable.ic_book_edit_sel);
            isAllSelected = true;
        } else {
            selectAllIcon.setImageResource(R.drawable.ic_book_edit_nol);
            isAllSelected = false;
        }
        billTypeAdapter.setSelected(billTypeList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // The new type arrives under the extra "RESULT_USER_BILL".
            UserBillType userBillType = data.getParcelableExtra("RESULT_USER_BILL");
            billTypeAdapter.addBillType(userBillType);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_select_all:
                // Acts as a toggle. Turning "all" off passes null, which clears the adapter
                // selection.
                if (isAllSelected) {
                    isAllSelected = false;
                    selectAllIcon.setImageResource(R.drawable.ic_book_edit_nol);
                    billTypeAdapter.setSelected(null);
                } else {
                    isAllSelected = true;
                    selectAllIcon.setImageResource(R.drawable.ic_book_edit_sel);
                    billTypeAdapter.setSelected(ALL_TYPES_KEY);
                }
                break;
            case R.id.select_bill_ok:
                String selectBillList = billTypeAdapter.getSelected();
                // Both null and "" count as nothing selected, so the activity stays open.
                if (TextUtils.isEmpty(selectBillList)) {
                    showToast("请至少选择一个类别哦");
                    return;
                }
                // Defaults to false when the extra is absent, which skips the confirm dialog
                // entirely.
                boolean isModify = getIntent().getBooleanExtra(EXTRA_IS_MODIFY, false);
                // Example: with isModify true, original "all" and new "all", no dialog is shown;
                // with a differing string the dialog appears. With isModify false it finishes
                // directly whatever the string.
                if (selectBillList.equals(originalBillType) || !isModify) {
                    finishWithResult(selectBillList);
                } else {
                    confirmModify(selectBillList);
                }
                break;
        }
    }

    private void confirmModify(final String selectBillList) {
        new ConfirmDialog(this)
                .setMessage("更改类别后，该预算的历史预算数据将清除重置哦 ")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishWithResult(selectBillList);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling reloads the list and reapplies originalBillType, which discards the
                // user's unconfirmed changes on screen.
                loadBillTypes(1, originalBillType);
                dialog.dismiss();
            }
        }).show();
    }

    private void finishWithResult(String billTypeList) {
        // An empty original selection marks the new-budget path; the selection is forwarded by
        // starting AddBudgetActivity rather than returned as a result. Both paths finish this
        // activity.
        if (TextUtils.isEmpty(originalBillType)) {
            Intent intent = AddBudgetActivity.createIntentWithBillTypes(this, billTypeList);
            startActivity(intent);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_BILL_TYPE_LIST, billTypeList);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
