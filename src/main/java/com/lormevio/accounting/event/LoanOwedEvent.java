package com.lormevio.accounting.event;

import com.lormevio.accounting.db.LoanOwed;

/**
 * Posted on the app bus when a loan/owed record changes: type 1 for a change, type 2 for a deletion.
 */
public class LoanOwedEvent {

    public final int type;
    public final LoanOwed loanOwed;

    public LoanOwedEvent(int type, LoanOwed loanOwed) {
        this.type = type;
        this.loanOwed = loanOwed;
    }
}
