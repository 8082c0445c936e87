/*
 * Feeds a ListView of reminders from an internal list. updateData appends or replaces rows and
 * refreshes the list, and getView inflates item_remind only when no recycled row is given, then
 * fills in the name, the formatted start date and a state label. getAllData hands out the live
 * list itself, so edits made through it skip notifyDataSetChanged.
 */
package com.lormevio.accounting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.db.Remind;
import com.lormevio.accounting.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reminder rows for a ListView: name, start date and whether the reminder is on.
 */
public class RemindAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<Remind> reminds = new ArrayList<>();

    public RemindAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public List<Remind> getAllData() {
        // Returns the internal list, not a copy.
        return reminds;
    }

    /**
     * Appends the list when append is true; otherwise it replaces the rows.
     */
    public void updateData(List<Remind> list, boolean append) {
        if (!append) {
            reminds.clear();
        }
        reminds.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return reminds.size();
    }

    @Override
    public Object getItem(int position) {
        return reminds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when rows are added or removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a missing one is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_remind, parent, false);
        }
        // State 0 shows the closed label; any other value shows the open label.
        Remind remind = reminds.get(position);
        ((TextView) ViewUtils.findView(convertView, R.id.remind_name)).setText(remind.getName());
        ((TextView) ViewUtils.findView(convertView, R.id.remind_date)).setText(DateUtils.formatDate(remind.getStartDate()));
        ((TextView) ViewUtils.findView(convertView, R.id.remind_state)).setText(remind.getState() == 0 ? "已关闭" : "已开启");
        return convertView;
    }
}
