// Stand-in for Google Play services: status codes and their names.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;

    public static String getStatusCodeString(int statusCode) {
        return statusCode == SUCCESS ? "SUCCESS" : "unknown status code: " + statusCode;
    }
}
