// Stand-in for the Baidu map SDK's SDKInitializer: there is no map SDK here; it does nothing external.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
