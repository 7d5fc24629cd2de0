package com.branevia.dao;

/**
 * 主键生成: a random UUID as 32 hex digits.
 */
public class UUID {

	public static String create() {
		return java.util.UUID.randomUUID().toString().replace("-", "");
	}
}
