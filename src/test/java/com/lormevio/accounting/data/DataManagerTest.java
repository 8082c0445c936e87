/*
 * Runs DataManager's services against the app's SQLite database under Robolectric, seeding rows
 * directly with DataService.exec and reading them back through the services. The current user from
 * JZApp owns every seeded row, and setUp maps that user's fund names to ids so that records and
 * charges can name funds such as 储蓄卡. Helpers build loan or owed records, charges and linked
 * charge pairs dated in whole days from today. The tests check what ending, deleting and listing
 * records does to charges, how related charges are found, how fixed products accrue interest, and
 * how images are listed.
 */
package com.lormevio.accounting.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lormevio.accounting.AppTestRule;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.FixedFinanceProduct;
import com.lormevio.accounting.db.FundAccount;
import com.lormevio.accounting.db.LoanOwed;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.db.UserBillType;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.db.UserImages;
import com.lormevio.accounting.jz.JZApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Rule
    public AppTestRule app = new AppTestRule();

    private final DataManager dm = DataManager.getInstance();
    private Context ctx;
    private String user;
    /**
     * Maps fund name to fund id for the current user and is filled in setUp; a name missing from
     * it gives a null fundId.
     */
    private final Map<String, String> fund = new HashMap<>();
    /**
     * Counter behind the lo, c and p ids, so each row inserted within one test gets a distinct
     * key.
     */
    private int seq;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        user = JZApp.getCurrentUser().getUserId();
        for (FundAccount f : dm.getFundAccountService().getFundAccounts(ctx, user).blockingGet()) {
            fund.put(f.getAccountName(), f.getFundId());
        }
    }

    private SQLiteDatabase db() {
        return DBHelper.getInstance(ctx).getWritableDatabase();
    }

    /**
     * Local midnight today, moved by offset days: day(0) is today's midnight and day(-1)
     * yesterday's. Adding to DAY_OF_YEAR rolls into the previous or next year when needed.
     */
    private static long day(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, offset);
        return c.getTimeInMillis();
    }

    /** A loan (type 0) or owed record on the default loan / owed fund, opened from 储蓄卡. */
    private String record(int type, double money, int day, int isInterest, double rate, int isEnd) {
        // isEnd 1 also stamps today as endDate and 储蓄卡 as the settlement fund; with isEnd 0 both
        // stay null.
        String id = "lo" + ++seq;
        DataService.exec(db(), "INSERT INTO loan_owed (loanId, userId, type, lenderOrBorrower, loanOwedMoney, loanOwedDate,"
                        + " endDate, rate, isInterest, isEnd, thisFundId, targetFundId, eTargetFundId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                id, user, type, "Li", money, day(day), isEnd == 1 ? day(0) : null, rate, isInterest, isEnd,
                fund.get(type == 0 ? "借出款" : "欠款"), fund.get("储蓄卡"), isEnd == 1 ? fund.get("储蓄卡") : null);
        return id;
    }

    /**
     * Inserts one charge row for the current user; loanId, productId and relatedId may each be
     * null.
     */
    private String charge(String bill, double money, int day, String fundName, String loanId, String productId, String relatedId) {
        String id = "c" + ++seq;
        DataService.exec(db(), "INSERT INTO charges (chargeId, userId, billId, money, date, fundId, loanId, productId, relatedId)"
                + " VALUES (?,?,?,?,?,?,?,?,?)", id, user, bill, money, day(day), fund.get(fundName), loanId, productId, relatedId);
        return id;
    }

    /** Two charges pointing at each other; returns their ids. */
    private String[] pair(String bill1, String fund1, String bill2, String fund2, double money, int day, String loanId) {
        String a = charge(bill1, money, day, fund1, loanId, null, null);
        String b = charge(bill2, money, day, fund2, loanId, null, a);
        // a was inserted before b existed, so its relatedId is set afterwards to close the link.
        DataService.exec(db(), "UPDATE charges SET relatedId = ? WHERE chargeId = ?", b, a);
        return new String[]{a, b};
    }

    private LoanOwed loanOwed(String id) {
        // Fails if no record has this id.
        return dm.getLoanOwedService().getLoanOwedById(ctx, id).blockingGet().get();
    }

    private List<String> ids(List<UserCharge> charges) {
        List<String> ids = new ArrayList<>();
        for (UserCharge c : charges) {
            ids.add(c.getChargeId());
        }
        return ids;
    }

    /** bill@fund money, for each charge of the record, oldest first. */
    private List<String> written(String loanId) {
        List<String> rows = new ArrayList<>();
        for (UserCharge c : dm.getLoanOwedService().getLoanOwedCharges(ctx, user, loanOwed(loanId)).blockingGet()) {
            // Money prints as a double, for example 500.0; a charge with no fund account would
            // fail here.
            rows.add(c.getBillId() + "@" + c.getFundAccount().getAccountName() + " " + c.getMoney());
        }
        return rows;
    }

    private String related(String chargeId) {
        // Follows the charge's own relatedId and fails if it finds no charge.
        return dm.getUserChargeService().getRelatedCharge(ctx, chargeId).blockingGet().get().getChargeId();
    }

    @Test
    public void newUserGetsBookFundsAndBillTypesFromTheDataFile() {
        User current = JZApp.getCurrentUser();
        assertEquals(user, current.getUserId());
        String books = current.getUserExtra().getAccountBook().getBooksId();
        // A new user gets the six default funds back in this fixed order.
        assertEquals(Arrays.asList("现金", "储蓄卡", "信用卡", "支付宝", "借出款", "欠款"), new ArrayList<>(namesOfFunds(user)));
        List<String> expense = new ArrayList<>();
        for (UserBillType t : dm.getUserBillTypeService().getBillTypes(ctx, user, books, 1).blockingGet()) {
            expense.add(t.getName());
        }
        assertEquals(Arrays.asList("餐饮", "交通", "购物", "居家", "娱乐", "医疗"), expense);
        // Bill type kind 1 gives the six expense types above, while kind 0 gives three.
        assertEquals(3, dm.getUserBillTypeService().getBillTypes(ctx, user, books, 0).blockingGet().size());

        UserService users = dm.getUserService();
        // Logging in as u2 switches JZApp's current user and gives u2 its own book and six funds.
        User other = users.login(ctx, "u2", "13800000000");
        assertEquals("u2", JZApp.getCurrentUser().getUserId());
        assertEquals("13800000000", other.getMobileNo());
        assertFalse(books.equals(other.getUserExtra().getAccountBook().getBooksId()));
        assertEquals(6, namesOfFunds("u2").size());
        // logging back in keeps the first user's data as it was
        assertEquals(books, users.login(ctx, user, null).getUserExtra().getAccountBook().getBooksId());
        assertEquals(6, namesOfFunds(user).size());
    }

    private List<String> namesOfFunds(String userId) {
        List<String> names = new ArrayList<>();
        for (FundAccount f : dm.getFundAccountService().getFundAccounts(ctx, userId).blockingGet()) {
            names.add(f.getAccountName());
        }
        return names;
    }

    @Test
    public void endLoanOwedBillsFollowTypeAndInterest() {
        // An owed record (type 1) of 500 opened 30 days ago with interest, ended yesterday into 现金
        // with 500 repaid and 20 of interest.
        LoanOwed owed = loanOwed(record(1, 500, -30, 1, 0.1, 0));
        owed.setEndDate(new java.util.Date(day(-1)));
        owed.seteTargetFund(dm.getFundAccountService().getFundAccountById(ctx, user, fund.get("现金")).blockingGet().get());
        // 4 = the record plus three charges: bill 3 on 欠款 and bill 4 on 现金 for the principal, and
        // bill 6 on 现金 for the interest.
        assertEquals(4, (int) dm.getLoanOwedService().endLoanOwed(ctx, user, owed, 500, 20).blockingGet());
        assertEquals(Arrays.asList("3@欠款 500.0", "4@现金 500.0", "6@现金 20.0"), written(owed.getLoanId()));
        // the pair points at each other, the interest at the account's side
        List<String> charges = ids(dm.getLoanOwedService().getLoanOwedCharges(ctx, user, owed).blockingGet());
        assertEquals(charges.get(1), related(charges.get(0)));
        assertEquals(charges.get(0), related(charges.get(1)));
        assertEquals(charges.get(1), related(charges.get(2)));
        // The chosen settlement fund and the end date are stored on the record.
        assertEquals("现金", loanOwed(owed.getLoanId()).geteTargetFund().getAccountName());
        assertEquals(day(-1), loanOwed(owed.getLoanId()).getEndDate().getTime());

        // no interest: only the record and the pair; no settlement account chosen: the opening one
        LoanOwed loan = loanOwed(record(0, 300, -30, 0, 0, 0));
        loan.setEndDate(new java.util.Date(day(0)));
        // For a loan the bills swap sides compared with the owed case: bill 4 on 借出款 and bill 3 on
        // the settlement fund.
        assertEquals(3, (int) dm.getLoanOwedService().endLoanOwed(ctx, user, loan, 300, 0).blockingGet());
        assertEquals(Arrays.asList("4@借出款 300.0", "3@储蓄卡 300.0"), written(loan.getLoanId()));
    }

    @Test
    public void deleteChangeChargeSignFollowsTypeBillAndSide() {
        // type, opened bill, opened charge on the record's own fund, money after deleting 100
        Object[][] cases = {{0, "9", true, 900.0}, {0, "10", true, 1100.0}, {0, "10", false, 900.0},
                {1, "9", true, 1100.0}, {1, "9", false, 900.0}, {1, "10", true, 900.0}};
        // The sign depends on which bill sits on the record's own fund, not on which charge is
        // opened. For a loan, an own-side bill 9 takes 100 off and bill 10 adds it; for owed it is
        // the reverse. For example, {0, "10", false} puts bill 9 on 借出款, so 1000 − 100 = 900.
        for (Object[] c : cases) {
            int type = (Integer) c[0];
            String own = type == 0 ? "借出款" : "欠款";
            String other = "9".equals(c[1]) ? "10" : "9";
            String id = record(type, 1000, -30, 0, 0, 0);
            String[] ids = (Boolean) c[2] ? pair((String) c[1], own, other, "现金", 100, -3, id)
                    : pair(other, own, (String) c[1], "现金", 100, -3, id);
            UserCharge opened = dm.getUserChargeService().getUserCharge(ctx, (Boolean) c[2] ? ids[0] : ids[1]).blockingGet().get();
            // 3 = the record updated plus both charges of the pair deleted, which leaves the
            // record with no charges.
            assertEquals(3, (int) dm.getLoanOwedService().deleteChangeCharge(ctx, opened, loanOwed(id)).blockingGet());
            assertEquals(Arrays.toString(c), (Double) c[3], loanOwed(id).getLoanOwedMoney(), 1e-9);
            assertTrue(written(id).isEmpty());
        }
    }

    @Test
    public void deleteLoanOwedTakesAllItsChargesAndNoOthers() {
        // An ended loan with interest: an opening pair, an ending pair, and a bill 5 charge tied
        // to the ending pair's 储蓄卡 side.
        String id = record(0, 1000, -30, 1, 0.1, 1);
        pair("3", "借出款", "4", "储蓄卡", 1000, -30, id);
        String[] end = pair("4", "借出款", "3", "储蓄卡", 1000, 0, id);
        charge("5", 8, 0, "储蓄卡", id, null, end[1]);
        // A second record whose charge must survive the delete.
        String otherLoan = record(0, 50, -3, 0, 0, 0);
        charge("3", 50, -3, "借出款", otherLoan, null, null);
        // 6 = the record plus its five charges; the other record's charge is not counted.
        assertEquals(6, (int) dm.getLoanOwedService().deleteLoanOwed(ctx, loanOwed(id)).blockingGet());
        // The record stays readable with operationType 2, which the lists then skip, as they do
        // for the deleted charge in the next test.
        assertEquals(2, loanOwed(id).getOperationType());
        assertTrue(written(id).isEmpty());
        assertEquals(1, written(otherLoan).size());
    }

    @Test
    public void chargeListsOrderByDateThenWriteOrderAndSkipDeleted() {
        // Dates: the opening pair at −30, added at −20, repaid and repaidAgain both at −10, and
        // gone at −5 but marked deleted; the last charge belongs to another record.
        String id = record(0, 1000, -30, 0, 0, 0);
        String[] open = pair("3", "借出款", "4", "储蓄卡", 1000, -30, id);
        String repaid = charge("8", 100, -10, "现金", id, null, null);
        String added = charge("7", 300, -20, "现金", id, null, null);
        String repaidAgain = charge("8", 100, -10, "现金", id, null, null);
        String gone = charge("8", 5, -5, "现金", id, null, null);
        DataService.exec(db(), "UPDATE charges SET operationType = 2 WHERE chargeId = ?", gone);
        charge("8", 5, -1, "现金", record(0, 1, -2, 0, 0, 0), null, null);

        LoanOwedService service = dm.getLoanOwedService();
        // The change list is newest first and, on equal dates, last written first, so repaidAgain
        // precedes repaid and the opening pair comes last with b before a. The charge list is the
        // exact reverse.
        assertEquals(Arrays.asList(repaidAgain, repaid, added, open[1], open[0]), ids(service.getChangeUcList(ctx, user, loanOwed(id)).blockingGet()));
        assertEquals(Arrays.asList(open[0], open[1], added, repaid, repaidAgain), ids(service.getLoanOwedCharges(ctx, user, loanOwed(id)).blockingGet()));
    }

    @Test
    public void relatedChargeOfInterestIsTheChargeItCameWith() {
        String id = record(1, 1000, -30, 1, 0.1, 0);
        String repay = charge("7", 100, -2, "现金", id, null, null);
        // The interest charge points at the repayment, but the repayment's own relatedId stays
        // null.
        String interest = charge("6", 3, -2, "现金", id, null, repay);
        ChargeQueryService charges = dm.getUserChargeService();
        assertEquals(repay, related(interest));
        UserCharge interestCharge = charges.getUserCharge(ctx, interest).blockingGet().get();
        assertEquals(repay, charges.getRelatedCharge(ctx, user, interestCharge, true).blockingGet().get().getChargeId());
        // Lookup only follows a charge's own relatedId, so the repayment finds nothing even though
        // the interest charge names it.
        assertFalse(charges.getRelatedCharge(ctx, repay).blockingGet().isPresent());
        // A null charge gives an empty result rather than a failure.
        assertFalse(charges.getRelatedCharge(ctx, user, null, true).blockingGet().isPresent());
    }

    /**
     * Inserts a product on 储蓄卡 for the current user, with interestType 0 and starting startDay
     * days from today, then reads it back through the repository.
     */
    private FixedFinanceProduct product(double money, double rate, int rateType, int startDay, int time, int timeType) {
        String id = "p" + ++seq;
        DataService.exec(db(), "INSERT INTO fixed_products (productId, userId, name, money, rate, rateType, interestType, startDate,"
                        + " time, timeType, thisFundId) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
                id, user, "定期", money, rate, rateType, 0, day(startDay), time, timeType, fund.get("储蓄卡"));
        return dm.getFinProductRepository().getProduct(ctx, id).blockingGet().get();
    }

    @Test
    public void generatedInterestFollowsThePrincipalAsChangesMoveIt() {
        // rateType 2 spreads 0.0365 over 365 days, which is 0.0001 a day, and a term of time 1
        // with timeType 2 outlasts these 60 days, so interest runs up to today.
        FixedFinanceProduct p = product(10000, 0.0365, 2, -60, 1, 2);
        // Bill 15 adds principal and bill 16 takes it out: 10000 until day −40, 15000 until −10,
        // then 12000, giving 20 + 45 + 12 = 77.
        charge("15", 5000, -40, "储蓄卡", null, p.getProductId(), null);
        charge("16", 3000, -10, "储蓄卡", null, p.getProductId(), null);
        // 10000 for 20 days, 15000 for 30, 12000 for 10, at 0.0001 a day
        assertEquals(77, dm.getFinProductRepository().getGeneratedInterest(ctx, p).blockingGet(), 1e-9);
    }

    @Test
    public void generatedInterestStopsAtMaturityAndFollowsRateType() {
        FinProductRepository repo = dm.getFinProductRepository();
        // rateType 0 is a daily rate, so 1000 × 0.001 = 1 a day, but the 30-day term with timeType
        // 0 stops it at 30 even though 60 days passed.
        assertEquals(30, repo.getGeneratedInterest(ctx, product(1000, 0.001, 0, -60, 30, 0)).blockingGet(), 1e-9);
        // rateType 1 works out here to the rate over 30 days: 1000 × 0.03 / 30 = 1 a day, and 10
        // days give 10.
        assertEquals(10, repo.getGeneratedInterest(ctx, product(1000, 0.03, 1, -10, 1, 2)).blockingGet(), 1e-9);
        // A product starting five days ahead has accrued nothing.
        assertEquals(0, repo.getGeneratedInterest(ctx, product(1000, 0.03, 1, 5, 1, 2)).blockingGet(), 1e-9);
    }

    @Test
    public void productChargesPageNewestFirstAndChangesOldestFirst() {
        FixedFinanceProduct p = product(1000, 0.01, 2, -60, 1, 2);
        String pid = p.getProductId();
        // Opening bill 3 at −60, added bill 15 at −50 and −40, and redeemed bill 16 at −10; the
        // fifth charge belongs to another product.
        String open = charge("3", 1000, -60, "储蓄卡", null, pid, null);
        String later = charge("15", 100, -40, "储蓄卡", null, pid, null);
        String redeem = charge("16", 50, -10, "储蓄卡", null, pid, null);
        String earlier = charge("15", 100, -50, "储蓄卡", null, pid, null);
        charge("15", 100, -50, "储蓄卡", null, product(1, 0, 0, -1, 1, 0).getProductId(), null);

        FinProductRepository repo = dm.getFinProductRepository();
        // Only the bill 15 and bill 16 changes, oldest first.
        assertEquals(Arrays.asList(earlier, later, redeem), ids(repo.getChangedCharges(ctx, p).blockingGet()));
        // Newest first, the list is redeem, later, earlier, open. Arguments 1 and 2 take two
        // charges starting at index 1, and first holds the total of 4.
        android.util.Pair<Integer, List<UserCharge>> page = repo.getCharges(ctx, p, 1, 2).blockingGet();
        assertEquals(4, (int) page.first);
        assertEquals(Arrays.asList(later, earlier), ids(page.second));
        // From index 3 only open remains, though 20 were asked for.
        assertEquals(Arrays.asList(open), ids(repo.getCharges(ctx, p, 3, 20).blockingGet().second));
    }

    @Test
    public void addedImagesAreListedForTheirRecord() {
        List<UserImages> images = new ArrayList<>();
        for (String id : new String[]{"lo_1", "lo_2", "x_1"}) {
            UserImages image = new UserImages(id, user);
            // pid is the text before the underscore: lo, lo and x.
            image.setPid(id.substring(0, id.indexOf('_')));
            image.setImageUrl(id + ".webp");
            images.add(image);
        }
        UserImagesManager manager = dm.getUserImagesService();
        // 3 is the number of images added.
        assertEquals(3, (int) manager.addUserImages(ctx, images).blockingGet());
        List<String> urls = new ArrayList<>();
        // Only images whose pid is lo come back, in the order they were added.
        for (UserImages image : manager.getUserImages(ctx, "lo").blockingGet()) {
            urls.add(image.getImageUrl());
        }
        assertEquals(Arrays.asList("lo_1.webp", "lo_2.webp"), urls);
    }
}
