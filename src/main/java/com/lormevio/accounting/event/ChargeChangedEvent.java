package com.lormevio.accounting.event;

/**
 * Posted on the app bus when a charge of a fixed-income product was added, changed or removed.
 */
public class ChargeChangedEvent {
    public final String productId;

    public ChargeChangedEvent(String productId) {
        this.productId = productId;
    }
}
