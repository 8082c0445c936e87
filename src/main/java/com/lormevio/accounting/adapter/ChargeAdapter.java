/*
 * Lists a fixed-income product's charges, one row each showing a label chosen by bill id, the
 * formatted date and the formatted money. The caller owns paging: addCharges appends a page and
 * notifies only the inserted range, while clear empties the list before a reload.
 */
package com.lormevio.accounting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.db.FixedFinanceProduct;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.utils.DateUtils;
import com.lormevio.accounting.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The charges of one fixed-income product, a row each: bill name, date and money. Pages are
 * appended with addCharges.
 */
public class ChargeAdapter extends RecyclerView.Adapter<ChargeAdapter.ChargeHolder> {

    /**
     * Keyed by the charge's bill id string; only these six ids have their own label.
     */
    private static final Map<String, String> BILL_NAMES = new HashMap<>();

    static {
        BILL_NAMES.put("3", "转出");
        BILL_NAMES.put("4", "转入");
        BILL_NAMES.put("5", "利息收入");
        BILL_NAMES.put("6", "利息支出");
        BILL_NAMES.put("15", "追加购买");
        BILL_NAMES.put("16", "部分赎回");
    }

    private final LayoutInflater inflater;
    private final List<UserCharge> charges = new ArrayList<>();

    /**
     * The rows need nothing from the product beyond its charges, which are handed in with
     * addCharges.
     */
    public ChargeAdapter(Context context, FixedFinanceProduct product) {
        // The product argument is not kept.
        inflater = LayoutInflater.from(context);
    }

    public void addCharges(List<UserCharge> list) {
        // The old size is where the new page begins; with 10 rows held and 5 added, rows 10 to 14
        // are reported inserted.
        int start = charges.size();
        // The list must not be null; an empty page notifies a zero-length range.
        charges.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void clear() {
        charges.clear();
        // A full refresh, because every row position becomes invalid.
        notifyDataSetChanged();
    }

    @Override
    public ChargeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChargeHolder(inflater.inflate(R.layout.item_fin_product_charge, parent, false));
    }

    @Override
    public void onBindViewHolder(ChargeHolder holder, int position) {
        UserCharge charge = charges.get(position);
        String name = BILL_NAMES.get(charge.getBillId());
        // A bill id missing from the map, null included, shows the fixed fallback label.
        holder.name.setText(name == null ? "其他" : name);
        holder.date.setText(DateUtils.formatDate(charge.getDate()));
        holder.money.setText(CommonUtils.formatMoney(charge.getMoney()));
    }

    @Override
    public int getItemCount() {
        return charges.size();
    }

    static class ChargeHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView date;
        final TextView money;

        ChargeHolder(View itemView) {
            super(itemView);
            name = ViewUtils.findView(itemView, R.id.charge_name);
            date = ViewUtils.findView(itemView, R.id.charge_date);
            money = ViewUtils.findView(itemView, R.id.charge_money);
        }
    }
}
