package com.lormevio.accounting.data;

import android.content.Context;

import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.utils.DataResult;

import io.reactivex.Single;

/**
 * Single charges and the charge written together with one.
 */
public class ChargeQueryService extends DataService {

    public Single<DataResult<UserCharge>> getUserCharge(Context context, String chargeId) {
        return queryFirst(context, CHARGE, CHARGES + "c.chargeId = ?", chargeId);
    }

    /**
     * The charge written together with the given one: the other side of a transfer pair, or for an
     * interest charge the charge it came with (the settlement transfer or the repayment).
     */
    public Single<DataResult<UserCharge>> getRelatedCharge(Context context, String chargeId) {
        return queryFirst(context, CHARGE, CHARGES + "c.chargeId = (SELECT relatedId FROM charges WHERE chargeId = ?)", chargeId);
    }

    /**
     * The same counterpart as {@link #getRelatedCharge(Context, String)}; empty for no charge. A
     * charge has one counterpart, so the flag changes nothing.
     */
    public Single<DataResult<UserCharge>> getRelatedCharge(Context context, String userId, UserCharge charge, boolean flag) {
        return charge == null ? Single.just(DataResult.<UserCharge>empty()) : getRelatedCharge(context, charge.getChargeId());
    }
}
