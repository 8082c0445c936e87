/*
 * Holds one eagerly created instance of each data service in a process-wide singleton, so all
 * callers share the same service objects. The getters only return those fields.
 */
package com.lormevio.accounting.data;

/**
 * Entry point to the data services. Each service call returns a Single that runs its query when
 * subscribed, on the subscribing thread.
 */
public class DataManager {

    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private static final DataManager INSTANCE = new DataManager();

    private final LoanOwedService loanOwedService = new LoanOwedService();
    private final FundAccountService fundAccountService = new FundAccountService();
    private final ChargeQueryService chargeQueryService = new ChargeQueryService();
    private final RemindService remindService = new RemindService();
    private final UserBillTypeService userBillTypeService = new UserBillTypeService();
    private final UserImagesManager userImagesManager = new UserImagesManager();
    private final ImageUploader imageUploader = new ImageUploader();
    private final FinProductRepository finProductRepository = new FinProductRepository();
    private final UserService userService = new UserService();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public LoanOwedService getLoanOwedService() { return loanOwedService; }
    public FundAccountService getFundAccountService() { return fundAccountService; }
    /**
     * Returns the ChargeQueryService, despite the getter's name.
     */
    public ChargeQueryService getUserChargeService() { return chargeQueryService; }
    public RemindService getRemindService() { return remindService; }
    public UserBillTypeService getUserBillTypeService() { return userBillTypeService; }
    /**
     * Returns the UserImagesManager field.
     */
    public UserImagesManager getUserImagesService() { return userImagesManager; }
    /**
     * Returns the ImageUploader field.
     */
    public ImageUploader getImageService() { return imageUploader; }
    public FinProductRepository getFinProductRepository() { return finProductRepository; }
    public UserService getUserService() { return userService; }
}
