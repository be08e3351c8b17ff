/*
 * Declares a field annotation holding one string name, kept at run time so reflection can read it.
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
public @interface ParameterName {
	public String value();
}
