package com.lormevio.accounting.ad.model;

/**
 * Cell of a row of blocks.
 */
public class BlockAd extends AdModelBase {
}
