/*
 * Merge screen opened when the phone number is already registered: getStartIntent packs the found
 * user, the sign, a type and a merge flag as extras, and the screen itself shows only its titled
 * toolbar.
 */
package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;

import com.lormevio.accounting.net.data.SimpleUserData;

/**
 * 手机号已注册: 绑定到已有账户(合并账户)
 */
public class BindMergeActivity extends PlainScreenActivity {

    private static final String KEY_USER = "user";
    private static final String KEY_SIGN = "sign";
    private static final String KEY_TYPE = "type";
    private static final String KEY_MERGE = "merge";

    /**
     * SimpleUser goes in as a parcelable or serializable extra, as putExtra requires.
     */
    public static Intent getStartIntent(Context context, SimpleUserData.SimpleUser user, String sign, int type,
                                        boolean merge) {
        Intent intent = new Intent(context, BindMergeActivity.class);
        intent.putExtra(KEY_USER, user);
        intent.putExtra(KEY_SIGN, sign);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_MERGE, merge);
        return intent;
    }
}
