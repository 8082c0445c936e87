package com.lormevio.accounting.ad.model;

/**
 * Scratch-card ad: one large image with its title.
 */
public class ScratchAd extends AdModelBase {
}
