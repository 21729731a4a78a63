/*
 * Thin wrappers over fastjson that bind a JSON object to a class or a JSON array to a list of that
 * class.
 */
package com.pelredor.bdp.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonUtil {

	public static <T> T convertJsonToObject(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	public static <T> List<T> convertJsonToList(String json, Class<T> clazz) {
		return JSON.parseArray(json, clazz);
	}
}
