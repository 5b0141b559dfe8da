// Stand-in for LitePal 1.x's org.litepal.annotation.Column (only ignore() is used). Nothing external.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /** A field marked ignore = true gets no column. */
    boolean ignore() default false;
}
