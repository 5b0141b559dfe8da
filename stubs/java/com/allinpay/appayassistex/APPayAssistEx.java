// Stand-in for Allinpay's APPayAssistEx: there is no payment app here; it starts nothing and pays nothing,
// so no result comes back. Contacts nothing.
package com.allinpay.appayassistex;

import android.app.Activity;

public class APPayAssistEx {

    public static void startPay(Activity activity, String payData, String mode) {
    }
}
