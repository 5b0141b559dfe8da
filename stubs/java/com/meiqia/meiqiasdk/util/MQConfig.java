// Stand-in for the Meiqia customer-service SDK's MQConfig: the chat service cannot be reached from here,
// so init always reports failure (the app then offers its phone-call dialog). Contacts nothing.
package com.meiqia.meiqiasdk.util;

import android.content.Context;

import com.meiqia.core.callback.OnInitCallback;

public class MQConfig {

    public static void init(Context context, String appKey, OnInitCallback callback) {
        if (callback != null) {
            callback.onFailure(-1, "no service");
        }
    }
}
