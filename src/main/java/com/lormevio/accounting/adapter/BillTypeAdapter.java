package com.lormevio.accounting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.db.UserBillType;
import com.lormevio.accounting.event.EditModeEvent;
import com.lormevio.accounting.jz.JZApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Bill type rows with a check mark; a tap on a row toggles it. The choice is a string: "all" when
 * every type is chosen, else the chosen ids joined with ",". An EditModeEvent is posted whenever
 * the choice becomes all or stops being all, and on every setSelected.
 */
public class BillTypeAdapter extends RecyclerView.Adapter<BillTypeAdapter.BillTypeHolder> {

    public static final String ALL = "all";
    public static final String SEPARATOR = ",";

    private final LayoutInflater inflater;
    private final List<UserBillType> billTypes = new ArrayList<>();
    private final Set<String> selectedIds = new HashSet<>();
    private boolean allSelected;

    public BillTypeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setBillTypes(List<UserBillType> list) {
        billTypes.clear();
        billTypes.addAll(list);
        notifyDataSetChanged();
        postAllState(false);
    }

    /**
     * "all" chooses every type, null or "" none, anything else the ids it joins.
     */
    public void setSelected(String selected) {
        selectedIds.clear();
        if (ALL.equals(selected)) {
            for (UserBillType type : billTypes) {
                selectedIds.add(type.getId());
            }
        } else if (!TextUtils.isEmpty(selected)) {
            selectedIds.addAll(Arrays.asList(selected.split(SEPARATOR)));
        }
        notifyDataSetChanged();
        // The choice is set anew, so its state is posted even when it stays all or not all.
        postAllState(true);
    }

    /**
     * "all" when every listed type is chosen, else the chosen ids in list order ("" for none).
     */
    public String getSelected() {
        if (isAll()) {
            return ALL;
        }
        List<String> ids = new ArrayList<>();
        for (UserBillType type : billTypes) {
            if (selectedIds.contains(type.getId())) {
                ids.add(type.getId());
            }
        }
        return TextUtils.join(SEPARATOR, ids);
    }

    /**
     * A newly created type joins the list already chosen.
     */
    public void addBillType(UserBillType type) {
        billTypes.add(type);
        selectedIds.add(type.getId());
        notifyItemInserted(billTypes.size() - 1);
        postAllState(false);
    }

    private boolean isAll() {
        if (billTypes.isEmpty()) {
            return false;
        }
        for (UserBillType type : billTypes) {
            if (!selectedIds.contains(type.getId())) {
                return false;
            }
        }
        return true;
    }

    private void postAllState(boolean always) {
        boolean all = isAll();
        if (always || all != allSelected) {
            allSelected = all;
            JZApp.getEBus().post(new EditModeEvent(all));
        }
    }

    @Override
    public BillTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BillTypeHolder holder = new BillTypeHolder(inflater.inflate(R.layout.item_bill_type, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                String id = billTypes.get(position).getId();
                if (!selectedIds.remove(id)) {
                    selectedIds.add(id);
                }
                notifyItemChanged(position);
                postAllState(false);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BillTypeHolder holder, int position) {
        UserBillType type = billTypes.get(position);
        holder.name.setText(type.getName());
        holder.check.setImageResource(selectedIds.contains(type.getId())
                ? R.drawable.ic_book_edit_sel : R.drawable.ic_book_edit_nol);
    }

    @Override
    public int getItemCount() {
        return billTypes.size();
    }

    static class BillTypeHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView check;

        BillTypeHolder(View itemView) {
            super(itemView);
            name = ViewUtils.findView(itemView, R.id.bill_type_name);
            check = ViewUtils.findView(itemView, R.id.bill_type_check);
        }
    }
}
