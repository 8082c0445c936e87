package com.lormevio.accounting.ad.model;

/**
 * Text link (its image, if any, shows before the text).
 */
public class LinkAd extends AdModelBase {
}
