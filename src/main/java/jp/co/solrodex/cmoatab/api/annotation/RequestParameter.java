/*
 * Marks a request-object field as a GET parameter: value is the query key, and fields are placed
 * in ascending order by AbstractApiAccessor.
 */
package jp.co.solrodex.cmoatab.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * APIリクエストハンドリング アノテーション 送信パラメータ名
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RequestParameter {
    
    public String value();
    public int order();
}
