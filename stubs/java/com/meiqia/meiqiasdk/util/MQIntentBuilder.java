// Stand-in for the Meiqia customer-service SDK's MQIntentBuilder: builds a plain VIEW intent carrying
// the client info as extras (there is no chat screen here). Contacts nothing.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class MQIntentBuilder {

    private final Intent intent = new Intent(Intent.ACTION_VIEW);

    public MQIntentBuilder(Context context) {
    }

    public MQIntentBuilder setClientInfo(HashMap<String, String> clientInfo) {
        for (Map.Entry<String, String> e : clientInfo.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        return this;
    }

    public Intent build() {
        return intent;
    }
}
