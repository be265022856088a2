package com.lanrevan.core.pay;

import com.lanrevan.data.Billing;

public class BlueManager {

    // where the payment pages report their outcome
    public static ExecuteCallback mExecuteCallback;

    public interface ExecuteCallback {
        /**
         * @param payType the kind of payment (14: bank page)
         * @param code    the result: 200 paid, 603 cancelled by the user, else the page's status
         * @param detail  extra result detail, 0 when none
         * @param billing the payment it is about
         */
        void onResult(int payType, int code, int detail, Billing billing);
    }

}
