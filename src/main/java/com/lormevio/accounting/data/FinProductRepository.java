/*
 * Reads fixed-income products and their charges, and computes the interest earned so far.
 * getProduct maps a product row and fetches its reminder and fund with further blocking queries.
 * getGeneratedInterest walks the additions and redemptions from getChangedCharges in date order,
 * adding interest on the principal for each span of days. getCharges counts the charges and
 * returns one page. Both charge reads leave out rows with operationType 2.
 */
package com.lormevio.accounting.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.lormevio.accounting.db.FixedFinanceProduct;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.utils.DataResult;
import com.lormevio.accounting.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * Fixed-income products and their charges (the charges whose productId is the product).
 */
public class FinProductRepository extends DataService {

    public Single<DataResult<FixedFinanceProduct>> getProduct(final Context context, String productId) {
        return queryFirst(context, new Function<Cursor, FixedFinanceProduct>() {
            @Override
            public FixedFinanceProduct apply(Cursor c) {
                FixedFinanceProduct p = new FixedFinanceProduct();
                p.setProductId(str(c, "productId"));
                p.setUserId(str(c, "userId"));
                p.setName(str(c, "name"));
                p.setMoney(num(c, "money"));
                p.setRate(num(c, "rate"));
                p.setRateType(integer(c, "rateType"));
                p.setInterestType(integer(c, "interestType"));
                p.setStartDate(date(c, "startDate"));
                p.setTime(integer(c, "time"));
                p.setTimeType(integer(c, "timeType"));
                p.setMemo(str(c, "memo"));
                p.setIsEnd(integer(c, "isEnd"));
                // Each of these runs a separate blocking query from inside the row reader, on the
                // same thread.
                p.setRemind(remind(context, str(c, "remindId")));
                p.setThisFund(fund(context, str(c, "thisFundId")));
                return p;
            }
        }, "SELECT * FROM fixed_products WHERE productId = ?", productId);
    }

    /**
     * The product's additions ("15") and redemptions ("16"), oldest first.
     */
    public Single<List<UserCharge>> getChangedCharges(Context context, FixedFinanceProduct product) {
        // Charges on the same date keep their insert order through rowid, which the interest walk
        // relies on.
        return query(context, CHARGE, CHARGES + "c.productId = ? AND c.billId IN (?, ?) AND c.operationType <> 2"
                + " ORDER BY c.date, c.rowid", product.getProductId(), "15", "16");
    }

    /**
     * The interest accrued from the start date to today, or to maturity when that came first: each
     * day earns the principal of that day times the daily rate (rateType 0 daily, 1 monthly / 30,
     * 2 yearly / 365); the principal starts at the product's money and changes with each addition
     * ("15" adds, other bills take out) from that change's day on.
     */
    public Single<Double> getGeneratedInterest(final Context context, final FixedFinanceProduct product) {
        return Single.fromCallable(new Callable<Double>() {
            @Override
            public Double call() throws Exception {
                // Blocking is possible here because the callable already runs on the subscribing
                // thread.
                List<UserCharge> changes = getChangedCharges(context, product).blockingGet();
                Calendar maturity = Calendar.getInstance();
                maturity.setTime(product.getStartDate());
                int timeType = product.getTimeType();
                // Maturity is the start date plus time days for timeType 0, months for 1, and
                // years for any other value.
                maturity.add(timeType == 0 ? Calendar.DAY_OF_YEAR : timeType == 1 ? Calendar.MONTH : Calendar.YEAR, product.getTime());
                // Interest stops at whichever comes first, maturity or now.
                Date end = maturity.getTime().before(new Date()) ? maturity.getTime() : new Date();
                int rateType = product.getRateType();
                // Any rateType other than 0 or 1 counts as yearly. Example: a yearly rate of
                // 0.0365 gives 0.0001 a day.
                double dailyRate = product.getRate() / (rateType == 0 ? 1 : rateType == 1 ? 30 : 365);

                double principal = product.getMoney();
                double interest = 0;
                Date from = product.getStartDate();
                // Example: money 10000 at 0.0001 a day, an addition of 5000 on day 10, and the end
                // on day 30. The first 10 days earn 10000 × 0.0001 × 10 = 10. The principal
                // becomes 15000, and the last 20 days earn 15000 × 0.0001 × 20 = 30, for a total
                // of 40.
                for (UserCharge change : changes) {
                    // The list is date-ordered, so once one change falls after the end all later
                    // ones do too.
                    if (change.getDate().after(end)) {
                        break;
                    }
                    int days = DateUtils.daysBetween(from, change.getDate());
                    // A change with no days since from adds no interest and leaves from unchanged,
                    // but it still moves the principal.
                    if (days > 0) {
                        interest += principal * dailyRate * days;
                        from = change.getDate();
                    }
                    // Every bill other than "15" lowers the principal.
                    principal += "15".equals(change.getBillId()) ? change.getMoney() : -change.getMoney();
                }
                int days = DateUtils.daysBetween(from, end);
                // Adds the final span from the last change to the end; if that span has no days,
                // the total so far is returned.
                return days > 0 ? interest + principal * dailyRate * days : interest;
            }
        });
    }

    /**
     * The number of the product's charges and one page of them, newest first.
     */
    public Single<Pair<Integer, List<UserCharge>>> getCharges(final Context context, final FixedFinanceProduct product,
                                                              final int offset, final int limit) {
        return Single.fromCallable(new Callable<Pair<Integer, List<UserCharge>>>() {
            @Override
            public Pair<Integer, List<UserCharge>> call() throws Exception {
                SQLiteDatabase db = db(context);
                String id = product.getProductId();
                // Counts on charges alone, with the same filter as the page query, so the total
                // matches the rows that can be paged.
                long total = DatabaseUtils.queryNumEntries(db, "charges", "productId = ? AND operationType <> 2", new String[]{id});
                // Example: offset 20 and limit 10 return the 21st to 30th newest charges. The
                // limit and offset are bound as strings.
                List<UserCharge> page = list(db.rawQuery(CHARGES + "c.productId = ? AND c.operationType <> 2"
                        + " ORDER BY c.date DESC, c.rowid DESC LIMIT ? OFFSET ?", new String[]{id, String.valueOf(limit), String.valueOf(offset)}), CHARGE);
                return Pair.create((int) total, page);
            }
        });
    }
}
