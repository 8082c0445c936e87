/*
 * Holds the build's commit, type, channel and version as mutable public static fields.
 */
package com.lormevio.accounting;

public class BaseBuildInfo {
    public static String commitHash = "1ba786a";
    public static String buildType = "release";
    public static String channel = "lanren";
    public static int versionCode = 105;
    public static String versionName = "3.4.0";
}
