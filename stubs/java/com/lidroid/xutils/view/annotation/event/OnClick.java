// Stand-in for xUtils 2's com.lidroid.xutils.view.annotation.event.OnClick (the library is not served).
// Nothing external.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The method (taking the clicked View) handles clicks on the views with these ids; bound by ViewUtils.inject. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    int[] value();
}
