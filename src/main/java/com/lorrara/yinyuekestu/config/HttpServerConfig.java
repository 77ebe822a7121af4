/*
 * Names the text encoding, utf-8, as a string for charset parameters.
 */
package com.lorrara.yinyuekestu.config;

public class HttpServerConfig {

	/**
	 * 编码
	 */
	public static final String ENCODE = "utf-8";
}
