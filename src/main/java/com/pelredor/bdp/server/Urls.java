/*
 * Holds the server base addresses as constants; TEST_MODE picks between the test pair and the
 * online pair, so HEAD_URL and IMAGE_URL always come from the same pair, fixed at compile time.
 */
package com.pelredor.bdp.server;

public class Urls {
	// 是否是测试模式
	public static final boolean TEST_MODE = false;
	
	// 测试地址
	public static final String TEST_HEAD_URL = "http://203.0.113.10:81/routerjson";
	public static final String TEST_IMAGE_URL = "http://203.0.113.10:81/";
	
	
	// 线上地址
	public static final String ONLINE_HEAD_URL = "http://www.idserver.example:81/routerjson";
	public static final String ONLINE_IMAGE_URL = "http://www.idserver.example:81/";

	public static final String IMAGE_URL = TEST_MODE ? TEST_IMAGE_URL
			: ONLINE_IMAGE_URL;
	
	public static final String HEAD_URL = TEST_MODE ? TEST_HEAD_URL : ONLINE_HEAD_URL;
}
