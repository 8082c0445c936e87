package com.lormevio.accounting.ad;

import java.util.List;

/**
 * A view that shows the ads of one ad position.
 */
public interface AdView2<T> {

    void bindAds(List<T> ads, String pos);

    void setAdPos(String pos);
}
