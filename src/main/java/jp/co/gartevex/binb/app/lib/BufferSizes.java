/*
 * Shares one package-wide size, maxBufferSize, of 1 × 1024 × 1024 = 1,048,576 bytes.
 */
package jp.co.gartevex.binb.app.lib;

public abstract class BufferSizes {

	static int maxBufferSize = 1 * 1024 * 1024; 
}
