package com.lormevio.accounting.event;

/**
 * Posted on the app bus when a bill (charge) was added, changed or removed.
 */
public class BillChangeEvent {
}
