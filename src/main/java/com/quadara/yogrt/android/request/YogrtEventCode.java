/*
 * Maps numeric result codes to readable messages. It holds general and account server codes, small
 * purchase-result codes, and SDK-side events from 100067 upward. Both static helpers scan values()
 * in declaration order and stop at the first match, so if two constants share a code, the one
 * declared earlier wins.
 */
package com.quadara.yogrt.android.request;

import android.content.Context;

import com.quadara.yogrt.android.utils.Tools;

public enum  YogrtEventCode {

    //common
    EVENT_SUCCESS(0,"EVENT_SUCCESS"),
    INTERNAL_SERVER_ERROR(1000,"INTERNAL SERVER ERROR"),
    INVALID_PARAMETER(1001,"INVALID PARAMETER"),

    // users
    ACCOUNT_NOT_FOUND(1101,"ACCOUNT NOT FOUND"),
    ACCOUNT_ALREADY_EXIST(1102,"ACCOUNT ALREADY EXIST"),
    ACCOUNT_PASSWORD_INVALID(1103,"ACCOUNT PASSWORD INVALID"),
    ACCOUNT_AUTHORIZE_FAILED(1104,"ACCOUNT AUTHORIZE FAILED"),
    ACCOUNT_REGISTER_WAITING(1105,"ACCOUNT REGISTER WAITING"),
    ACCOUNT_REGISTER_INVALID_PB(1106,"ACCOUNT REGISTER INVALID RESULT"),
    ACCOUNT_BIND_GOT_YOGRT(1107,"ACCOUNT ALREADY BIND YOGRT"),
    ACCOUNT_BIND_GOT_FACEBOOK(1108,"ACCOUNT ALREADY BIND FACEBOOK"),
    ACCOUNT_BIND_YOGRT_EXIST(1109,"YOGRT ALREADY BIND"),
    ACCOUNT_BIND_FACEBOOK_EXIST(1110,"FACEBOOK ALREADY BIND"),
    // sdk
    APP_UNAUTHORIZED(1201,"APP UNAUTHORIZED"),
    APP_CONFIG_ERROR(1202,"APP_CONFIG_ERROR"),



    // googlePay
    DATA_FORMAT_ERROR(100,"DATA_FORMAT_ERROR"),/*格式不匹配 */
    PRODUCT_NOT_EXIT(10,"PRODUCT_NOT_EXIT"),   /*产品不存在 */
    GOOGLE_ORDER_ERROR(30,"APP GOOGLE_ORDER_ERROR"), /*订单信息处理失败*/

    // SDK
    ERROR_GET_CONFIG_ERROR(100067,"APP GET CONFIG ERROR"),
    ERROR_FACEBOOK_USER_CANCEL(100068,"FACEBOOK USER CANCEL"),
    ERROR_FACEBOOK_ERROR(100069,"FACEBOOK LOGIN ERROR"),
    ERROR_FACEBOOK_PERMISSION_INVALID(100070,"APP FACEBOOK_PERMISSION_INVALID"),
    /**
     * Several SDK codes share the message text "APP UNAUTHORIZED", so callers that need the exact
     * reason should compare codes, not messages.
     */
    ERROR_GOOGLEPAY_FAIL(100071,"APP UNAUTHORIZED"),
    ERROR_GOOGLEPAY_INIT_FAIL(100072,"APP UNAUTHORIZED"),
    ERROR_PRODUCT_INFO_ERROR(100073,"APP UNAUTHORIZED"),
    REQUEST_SMSPERMISSION_FAIL(100074,"APP UNAUTHORIZED"),
    EVENT_CREATE_ORDER_FAIL(100075,"APP CREATE ORDER FAIL"),
    EVENT_ORDER_CREATE_SUCCESS(100076,"PAY ORDER CREATE SUCCESS"),
    EVENT_ORDER_PAY_SUCCESS(100077,"PAY ORDERPAY SUCCESS"),
    EVENT_ORDER_CONSUMPTION_SUCCESS(100078,"PAY ORDER CONSUMPTION SUCCESS"),
    EVENT_ORDER_CANCEL(100079,"PAY ORDER CANCEL"),
    EVENT_ORDER_NOT_EXIST(100081,"PAY ORDER INVALID"),
    EVENT_ORDER_INVALID(100082,"PAY ORDER INVALID"),
    EVENT_LANREVAN_LOGIN_FAIL(100083,"PAY ORDER INVALID"),


    /**
     * The lone semicolon ends the constant list, which lets the list above end with a trailing
     * comma.
     */
    ;

    YogrtEventCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode(){
        return code;
    }

    public String getMessage(){
        return msg;
    }

    /**
     * Package-private, and set once by the constructor.
     */
    int code;

    String msg;


    /**
     * Shows a toast with the matching message and returns true, or shows nothing and returns false
     * for an unknown code. For example, 1103 shows "ACCOUNT PASSWORD INVALID" and returns true.
     */
    public static boolean generalErrorCodeAndToast(Context context, int code) {
        boolean ret = false;
        for(YogrtEventCode mcode : YogrtEventCode.values()) {
            if(mcode.getCode() == code) {
                Tools.showToast(context, mcode.getMessage());
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns null for a code no constant uses, such as 9999, so callers must handle null.
     */
    public static String getErrorString(int code){
        for(YogrtEventCode mcode : YogrtEventCode.values()) {
            if(mcode.getCode() == code) {
                return mcode.getMessage();
            }
        }
        return null;
    }
}
