package com.lormevio.accounting.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.lormevio.accounting.R;
import com.lormevio.accounting.jz.JZApp;
import com.skin.manager.SkinManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Money text, sizes, colours and other small helpers the screens share.
 */
public class CommonUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Two decimals: 1234.5 gives "1234.50".
     */
    public static String formatMoney(double money) {
        return String.format(Locale.CHINA, "%.2f", money);
    }

    /**
     * The colour of a colour resource, taken from the skin when it has one of that name.
     */
    public static int getColor(Context context, int colorRes) {
        String name = context.getResources().getResourceEntryName(colorRes);
        int color = SkinManager.getInstance().getResourceManager().getColor(name);
        return color == -1 ? ContextCompat.getColor(context, colorRes) : color;
    }

    public static int parseColor(String color) {
        return Color.parseColor(color);
    }

    /**
     * The address of an image on the server; a full address is kept and an empty path gives null.
     */
    public static String toImageUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("http")) {
            return path;
        }
        return JZApp.getAppContext().getString(R.string.server_url) + "images/" + path;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Lets the field take at most two decimals.
     */
    public static void setMoneyInputFilter(EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                int dot = text.indexOf('.');
                if (dot >= 0 && (text.length() - dot - 1 > 2 || text.indexOf('.', dot + 1) >= 0)) {
                    return "";
                }
                return null;
            }
        }});
    }

    /**
     * MD5 of the text as hex, upper case when asked.
     */
    public static String hashString(String text, boolean upperCase) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the chat app's link for joining the group with this key; false when no app takes it.
     */
    public static boolean joinQQGroup(Context context, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url="
                + Uri.encode("http://qm.qq.com/cgi-bin/qm/qr?from=app&p=android&k=" + key)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
