/*
 * Marks a response DTO field to be filled through its setter from the JSON key in value by
 * AbstractApiAccessor's jsonToDto helpers.
 */
package jp.co.solrodex.cmoatab.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * APIレスポンスハンドリング アノテーション 取得パラメータ名
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ResponseParameter {
    
    public String value();

}
