package com.lanrevan.data;

public class ErrorCode {

    // the app may not use the network
    public static final int PERMISSION_DENIED = 401;
    // no connection could be made, or the server did not answer 200
    public static final int CONNECTION_FAILED = 404;
    // the request failed on its way
    public static final int REQUEST_FAILED = 500;

    public static String getMessage(int code) {
        switch (code) {
            case PERMISSION_DENIED:
                return "permission denied";
            case CONNECTION_FAILED:
                return "connection failed";
            case REQUEST_FAILED:
                return "request failed";
            default:
                return "unknown error " + code;
        }
    }

}
