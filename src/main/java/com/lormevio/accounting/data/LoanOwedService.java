package com.lormevio.accounting.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lormevio.accounting.db.FundAccount;
import com.lormevio.accounting.db.LoanOwed;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.utils.DataResult;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * Loan-out (type 0) and owed records and their charges (the charges whose loanId is the record).
 */
public class LoanOwedService extends DataService {

    public Single<DataResult<LoanOwed>> getLoanOwedById(final Context context, String loanId) {
        return queryFirst(context, new Function<Cursor, LoanOwed>() {
            @Override
            public LoanOwed apply(Cursor c) {
                LoanOwed lo = new LoanOwed();
                lo.setLoanId(str(c, "loanId"));
                lo.setUserId(str(c, "userId"));
                lo.setType(integer(c, "type"));
                lo.setLenderOrBorrower(str(c, "lenderOrBorrower"));
                lo.setLoanOwedMoney(num(c, "loanOwedMoney"));
                lo.setLoanOwedDate(date(c, "loanOwedDate"));
                lo.setEndDate(date(c, "endDate"));
                lo.setRecoverOrRePayDate(date(c, "recoverOrRePayDate"));
                lo.setRate(num(c, "rate"));
                lo.setIsInterest(integer(c, "isInterest"));
                lo.setInterestType(integer(c, "interestType"));
                lo.setIsEnd(integer(c, "isEnd"));
                lo.setMemo(str(c, "memo"));
                lo.setOperationType(integer(c, "operationType"));
                lo.setRemind(remind(context, str(c, "remindId")));
                lo.setThisFund(fund(context, str(c, "thisFundId")));
                lo.setTargetFund(fund(context, str(c, "targetFundId")));
                lo.seteTargetFund(fund(context, str(c, "eTargetFundId")));
                return lo;
            }
        }, "SELECT * FROM loan_owed WHERE loanId = ?", loanId);
    }

    /**
     * The record's charges, newest first.
     */
    public Single<List<UserCharge>> getChangeUcList(Context context, String userId, LoanOwed loanOwed) {
        return charges(context, userId, loanOwed, "c.date DESC, c.rowid DESC");
    }

    /**
     * The record's charges, oldest first.
     */
    public Single<List<UserCharge>> getLoanOwedCharges(Context context, String userId, LoanOwed loanOwed) {
        return charges(context, userId, loanOwed, "c.date, c.rowid");
    }

    private static Single<List<UserCharge>> charges(Context context, String userId, LoanOwed loanOwed, String order) {
        return query(context, CHARGE, CHARGES + "c.userId = ? AND c.loanId = ? AND c.operationType <> 2 ORDER BY " + order,
                userId, loanOwed.getLoanId());
    }

    /**
     * Settles the record on its end date with its settlement account (eTargetFund, else targetFund):
     * marks it ended, writes the transfer pair ("4" on the record's fund and "3" on the account for a
     * loan out, "3" and "4" for owed) and, when interest > 0, the interest ("5" loan, "6" owed) on the
     * account, linked to the account's side. Emits the number of rows written.
     */
    public Single<Integer> endLoanOwed(Context context, final String userId, final LoanOwed loanOwed, final double money, final double interest) {
        return write(context, new Writer() {
            @Override
            public int write(SQLiteDatabase db) {
                if (loanOwed.geteTargetFund() == null) {
                    loanOwed.seteTargetFund(loanOwed.getTargetFund());
                }
                FundAccount account = loanOwed.geteTargetFund();
                boolean loan = loanOwed.getType() == 0;
                String ownId = newId();
                String accountId = newId();
                int rows = exec(db, "UPDATE loan_owed SET isEnd = 1, endDate = ?, eTargetFundId = ?, loanOwedMoney = ? WHERE loanId = ?",
                        millis(loanOwed.getEndDate()), account.getFundId(), loanOwed.getLoanOwedMoney(), loanOwed.getLoanId());
                rows += addCharge(db, ownId, userId, loan ? "4" : "3", money, loanOwed, loanOwed.getThisFund(), accountId);
                rows += addCharge(db, accountId, userId, loan ? "3" : "4", money, loanOwed, account, ownId);
                if (interest > 0) {
                    rows += addCharge(db, newId(), userId, loan ? "5" : "6", interest, loanOwed, account, accountId);
                }
                return rows;
            }
        });
    }

    private static int addCharge(SQLiteDatabase db, String chargeId, String userId, String billId, double money,
                                 LoanOwed loanOwed, FundAccount fund, String relatedId) {
        return exec(db, "INSERT INTO charges (chargeId, userId, billId, money, date, fundId, loanId, relatedId)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                chargeId, userId, billId, money, millis(loanOwed.getEndDate()), fund.getFundId(), loanOwed.getLoanId(), relatedId);
    }

    /**
     * Deletes a balance change and its counterpart and puts the record's money back: "9" on the
     * record's own fund raised a loan out and lowered owed, "10" the reverse (the other side carries
     * the other bill). Emits the number of rows written.
     */
    public Single<Integer> deleteChangeCharge(Context context, final UserCharge charge, final LoanOwed loanOwed) {
        return write(context, new Writer() {
            @Override
            public int write(SQLiteDatabase db) {
                String relatedId = DatabaseUtils.stringForQuery(db, "SELECT relatedId FROM charges WHERE chargeId = ?",
                        new String[]{charge.getChargeId()});
                boolean ownFund = charge.getFundAccount().getFundId().equals(loanOwed.getThisFund().getFundId());
                boolean raised = ("9".equals(charge.getBillId()) == ownFund) == (loanOwed.getType() == 0);
                loanOwed.setLoanOwedMoney(loanOwed.getLoanOwedMoney() + (raised ? -charge.getMoney() : charge.getMoney()));
                return exec(db, "UPDATE charges SET operationType = 2 WHERE chargeId IN (?, ?)", charge.getChargeId(), relatedId)
                        + exec(db, "UPDATE loan_owed SET loanOwedMoney = ? WHERE loanId = ?",
                        loanOwed.getLoanOwedMoney(), loanOwed.getLoanId());
            }
        });
    }

    /**
     * Deletes the record and all its charges. Emits the number of rows written.
     */
    public Single<Integer> deleteLoanOwed(Context context, final LoanOwed loanOwed) {
        return write(context, new Writer() {
            @Override
            public int write(SQLiteDatabase db) {
                return exec(db, "UPDATE loan_owed SET operationType = 2 WHERE loanId = ?", loanOwed.getLoanId())
                        + exec(db, "UPDATE charges SET operationType = 2 WHERE loanId = ?", loanOwed.getLoanId());
            }
        });
    }
}
