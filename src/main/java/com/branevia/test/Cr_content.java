package com.branevia.test;

import java.io.Serializable;

/**
 * 内容: an element of the list that MemCachedClientUtils.main reads from the cache.
 */
public class Cr_content implements Serializable {

	private String id;

	public Cr_content(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
