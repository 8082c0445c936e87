/*
 * The payload of the phone lookup and login replies, with the user nested under a user field.
 */
package com.lormevio.accounting.net.data;

import java.io.Serializable;

public class SimpleUserData {
    private SimpleUser user;

    public SimpleUser getUser() {
        return user;
    }

    /**
     * This class is Serializable, so it can go into Java serialization streams such as Intent and
     * Bundle extras.
     */
    public static class SimpleUser implements Serializable {
        private String userId;
        private String mobileNo;

        public String getUserId() {
            return userId;
        }

        public String getMobileNo() {
            return mobileNo;
        }
    }
}
