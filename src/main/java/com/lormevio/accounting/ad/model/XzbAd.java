package com.lormevio.accounting.ad.model;

/**
 * Row of a product list.
 */
public class XzbAd extends AdModelBase {
}
