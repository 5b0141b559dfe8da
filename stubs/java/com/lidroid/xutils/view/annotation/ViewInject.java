// Stand-in for xUtils 2's com.lidroid.xutils.view.annotation.ViewInject (the library is not served).
// Nothing external.
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The field is set to the view with this id by ViewUtils.inject. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int value();
}
