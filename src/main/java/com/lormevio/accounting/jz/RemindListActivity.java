/*
 * Shows the current user's reminders in a list and keeps it in sync with the app event bus.
 * onCreate builds the views, loads once, then reloads on every bill or remind change event. Each
 * load fetches reminders from the remind service and drops those with operation type 2. The
 * remaining list either fills the adapter or, if empty, is replaced by a placeholder view. The add
 * button opens AddRemindActivity for a new reminder, and tapping a row opens it in edit mode for
 * that reminder.
 */
package com.lormevio.accounting.jz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.lormevio.accounting.R;
import com.lormevio.accounting.adapter.RemindAdapter;
import com.lormevio.accounting.adapter.ViewUtils;
import com.lormevio.accounting.data.DataManager;
import com.lormevio.accounting.event.BillChangeEvent;
import com.lormevio.accounting.event.RemindChangeEvent;
import com.lormevio.accounting.db.Remind;
import com.lormevio.accounting.utils.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class RemindListActivity extends BaseActivity {

    /**
     * Created once in initViews; both the click handler and showReminds read and write its data,
     * so initViews must run before any load result arrives.
     */
    private RemindAdapter remindAdapter;

    /**
     * Root of the inflated layout, used by showReminds to look up the list and the placeholder
     * view.
     */
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_list);
        initViews();
        loadReminds();
        // Both event types trigger the same full reload, and the subscription is handed to
        // addDisposable alongside the load subscriptions.
        addDisposable(JZApp.getEBus()
                .toObservable().subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object event) throws Exception {
                        if (event instanceof BillChangeEvent) {
                            loadReminds();
                        } else if (event instanceof RemindChangeEvent) {
                            loadReminds();
                        }
                    }
                }));
    }

    private void initViews() {
        rootView = findViewById(R.id.rootView);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.remind_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AddRemindActivity.class));
                EventTracker.onEvent(JZApp.getAppContext(), "add_remind", "添加提醒");
            }
        });
        ListView remindList = (ListView) findViewById(R.id.remind_list);
        remindAdapter = new RemindAdapter(this);
        remindList.setAdapter(remindAdapter);
        remindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the adapter's data size are ignored, e.g. with 3 loaded
                // reminders a click reported at position 3 opens nothing.
                if (position >= remindAdapter.getAllData().size()) {
                    return;
                }
                Remind remind = remindAdapter.getAllData().get(position);
                // The editor gets the Remind object taken from the adapter at the clicked
                // position.
                startActivity(AddRemindActivity.createEditIntent(getContext(), remind));
                EventTracker.onEvent(JZApp.getAppContext(), "remind_detail", "提醒详情");
            }
        });
    }


    private void loadReminds() {
        // Each call starts a new subscription, so repeated events can each trigger their own query
        // for the current user's id.
        addDisposable(DataManager.getInstance()
                .getRemindService().getReminds(this, JZApp.getCurrentUser().getUserId())
                .map(new Function<List<Remind>, List<Remind>>() {
                    @Override
                    public List<Remind> apply(List<Remind> reminds) throws Exception {
                        return excludeDeleted(reminds);
                    }

                    /**
                     * 过滤掉操作类型为 2 的提醒
                     */
                    public List<Remind> excludeDeleted(List<Remind> reminds) {
                        if (reminds == null) {
                            return null;
                        }
                        // Presized to the input size, which is an upper bound; the loop keeps the
                        // input order.
                        List<Remind> filterReminds = new ArrayList<>(reminds.size());
                        for (Remind re : reminds) {
                            // Only operation type 2 is dropped; every other value, including 0, is
                            // kept.
                            if (re.getOperationType() != 2) {
                                filterReminds.add(re);
                            }
                        }
                        return filterReminds;
                    }
                })
                .compose(JZApp.workerSThreadChange())
                .subscribe(new Consumer<List<Remind>>() {

                    @Override
                    public void accept(List<Remind> reminds) throws Exception {
                        showReminds(reminds);
                    }

                    /**
                     * 如果提醒列表不为空，显示列表，隐藏提示信息；否则显示提示信息，隐藏列表
                     */
                    public void showReminds(List<Remind> reminds) throws Exception {
                        // In the empty branch the adapter is not updated, so earlier rows stay in
                        // it while the list is hidden.
                        if (reminds != null && reminds.size() > 0) {
                            ViewUtils.findView(rootView, R.id.remind_list_none).setVisibility(View.GONE);
                            ViewUtils.findView(rootView, R.id.remind_list).setVisibility(View.VISIBLE);
                            // The second argument to updateData is false on every load here.
                            remindAdapter.updateData(reminds, false);
                        } else {
                            ViewUtils.findView(rootView, R.id.remind_list_none).setVisibility(View.VISIBLE);
                            ViewUtils.findView(rootView, R.id.remind_list).setVisibility(View.GONE);
                        }
                    }
                }));
    }

}
