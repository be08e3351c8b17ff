package jp.co.solrodex.cmoatab.exception;

/**
 * 情報ファイルのフォーマットが異常な場合に発行する例外。
 */
public class InfoFileFormatException extends NumberFormatException {

}
