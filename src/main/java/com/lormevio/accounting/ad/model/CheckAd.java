package com.lormevio.accounting.ad.model;

/**
 * Check-in row.
 */
public class CheckAd extends AdModelBase {
}
