package com.lormevio.accounting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.utils.DateUtils;
import com.lormevio.accounting.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The change list of a loan or owed record: a row per charge with its bill's name, date and money.
 */
public class ChargeChangeAdapter extends BaseAdapter {

    private final Context context;
    private final List<UserCharge> data = new ArrayList<>();
    private int loanOwedType;

    public ChargeChangeAdapter(Context context) {
        this.context = context;
    }

    /** 0 for a loan out, any other value for an owed record; it picks the bills' names. */
    public void setLoanOwedType(int loanOwedType) {
        this.loanOwedType = loanOwedType;
        notifyDataSetChanged();
    }

    /** Shows a copy of the charges, in their order. */
    public void updateData(List<UserCharge> charges) {
        data.clear();
        data.addAll(charges);
        notifyDataSetChanged();
    }

    public List<UserCharge> getAllData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public UserCharge getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_charge_change, parent, false);
        }
        UserCharge charge = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(billName(charge.getBillId()));
        ((TextView) convertView.findViewById(R.id.date)).setText(DateUtils.formatDate(charge.getDate()));
        ((TextView) convertView.findViewById(R.id.money)).setText(CommonUtils.formatMoney(charge.getMoney()));
        return convertView;
    }

    /**
     * The bill's name for the record's type: "3"/"4" are the two sides of a transfer (in/out, both sides of
     * the opening and the settlement are listed); for a loan "7" adds and "8" is received back, for owed
     * "8" adds and "7" repays; "9"/"10" raise or lower the balance as seen from the record's own account.
     */
    private String billName(String billId) {
        boolean loan = loanOwedType == 0;
        switch (billId) {
            case "3":
                return "转入";
            case "4":
                return "转出";
            case "5":
                return "利息收入";
            case "6":
                return "利息支出";
            case "7":
                return loan ? "追加借出" : "还款";
            case "8":
                return loan ? "收款" : "追加欠款";
            case "9":
                return loan ? "余额变更增加" : "余额变更减少";
            case "10":
                return loan ? "余额变更减少" : "余额变更增加";
            default:
                return "";
        }
    }
}
