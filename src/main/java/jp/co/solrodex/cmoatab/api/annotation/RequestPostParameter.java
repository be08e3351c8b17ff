/*
 * Marks a request-object field as a POST parameter: value is the form key, and fields are placed
 * in ascending order in the POST map AbstractApiAccessor builds.
 */
package jp.co.solrodex.cmoatab.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * APIリクエストハンドリング アノテーション 送信POSTパラメータ名
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RequestPostParameter {
    
    public String value();
    public int order();
}
