package main.java.com.mz_map_adjunct;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * StrDef 字符串值支持
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.ANNOTATION_TYPE})
@interface StrDef {
    /**
     * 返回使用注释的字符串常量
     *
     * @return {}
     */
    String[] value() default {};

    /**
     * flag
     *
     * @return [false]
     */
    boolean flag() default false;
}
