package com.lormevio.accounting.ad.model;

/**
 * Cell of a grid.
 */
public class GridAd extends AdModelBase {
}
