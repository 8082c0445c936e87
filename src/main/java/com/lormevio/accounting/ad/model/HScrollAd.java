package com.lormevio.accounting.ad.model;

/**
 * Cell of a horizontally scrolled row.
 */
public class HScrollAd extends AdModelBase {
}
