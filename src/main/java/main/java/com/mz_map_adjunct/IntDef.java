package main.java.com.mz_map_adjunct;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * IntDef
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.ANNOTATION_TYPE})
@interface IntDef {
    /**
     * value
     *
     * @return {}
     */
    long[] value() default {};

    /**
     * flag
     *
     * @return false
     */
    boolean flag() default false;
}
