package com.lormevio.accounting.ad.model;

/**
 * Row of a list.
 */
public class ListAd extends AdModelBase {
}
