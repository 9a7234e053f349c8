package com.jiubang.commerce.ad;

/**
 * Stand-in for the ad-mediation SDK's log helper: names a load's failure status.
 */
public class AdSdkLogUtils {

    public static String getFailStatusDescription(int status) {
        return "status " + status;
    }
}
