/*
 * The about-us reply's payload, carrying the key for joining the user group.
 */
package com.lormevio.accounting.net.data;

public class AboutUsData {
    /** 加入用户群的 key */
    private String qqGroupKey;

    public String getQqGroupKey() {
        return qqGroupKey;
    }
}
