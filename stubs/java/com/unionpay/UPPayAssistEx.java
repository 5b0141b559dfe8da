// Stand-in for UnionPay's UPPayAssistEx: the payment plugin is not installed here, so nothing is paid.
// Contacts nothing.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

    /** -1: the payment plugin is not installed. */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        return -1;
    }
}
