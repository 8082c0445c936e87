/*
 * Shows a single-choice list of fund account names. setAccounts stores the list and a default
 * choice. show builds the names and checks the row whose fundId matches the current choice. A
 * click passes the picked account to setSelectedAccount, which records it and calls the listener.
 */
package com.lormevio.accounting.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.lormevio.accounting.db.FundAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the fund accounts; the chosen one goes to the listener.
 */
public class AccountSelectDialog {

    public interface OnAccountSelectListener {
        void onAccountSelected(FundAccount account);
    }

    private final Context context;
    private final OnAccountSelectListener listener;
    /**
     * Starts empty, so show before setAccounts lists nothing.
     */
    private List<FundAccount> accounts = new ArrayList<>();
    /**
     * Null means no row is checked.
     */
    private FundAccount selected;

    public AccountSelectDialog(Context context, OnAccountSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Sets the accounts to choose from; defaultAccount is marked until another is selected. */
    public void setAccounts(List<FundAccount> accounts, FundAccount defaultAccount) {
        // The list itself is kept, not copied, so later changes to it appear at the next show.
        this.accounts = accounts;
        selected = defaultAccount;
    }

    /** Marks the account as chosen and tells the listener. */
    public void setSelectedAccount(FundAccount account) {
        selected = account;
        listener.onAccountSelected(account);
    }

    public void show() {
        String[] names = new String[accounts.size()];
        // Stays -1 when nothing matches, which AlertDialog takes as no checked item.
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            FundAccount account = accounts.get(i);
            names[i] = account.getAccountName();
            // Matching by fundId lets an equal account from another list still be found; for
            // example, a selected account with fundId "a" checks whichever row has "a".
            if (selected != null && account.getFundId().equals(selected.getFundId())) {
                checked = i;
            }
        }
        new AlertDialog.Builder(context)
                .setTitle("选择账户")
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is looked up in the list at click time.
                        setSelectedAccount(accounts.get(which));
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
