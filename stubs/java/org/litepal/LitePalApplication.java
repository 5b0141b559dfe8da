// Stand-in for LitePal 1.x's org.litepal.LitePalApplication (the library is not served): keeps the
// application context for DataSupport's database. Contacts nothing outside the app.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    /** As in LitePal 1.x the context is kept by the constructor, so subclasses need not call super.onCreate(). */
    public LitePalApplication() {
        sContext = this;
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("LitePalApplication is not initialized");
        }
        return sContext;
    }
}
