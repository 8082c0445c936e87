package com.lormevio.accounting.utils;

import android.text.method.PasswordTransformationMethod;

/**
 * 密码输入框的掩码显示
 */
public class PasswordTransformation extends PasswordTransformationMethod {
}
