/*
 * Stand-in for the memcached client 2.x (com.danga.MemCached), which no registry serves. The
 * served 3.x client (com.whalin.MemCached) does the work; its compression setters throw, so this
 * one keeps the two settings itself, and a delete goes without the time that memcached 1.4 and
 * later refuse.
 */
package com.danga.MemCached;

import java.util.Date;

public class MemCachedClient extends com.whalin.MemCached.MemCachedClient {

	private boolean compressEnable = true;

	private long compressThreshold = 64 * 1024;

	public void setCompressEnable(boolean compressEnable) {
		this.compressEnable = compressEnable;
	}

	public void setCompressThreshold(long compressThreshold) {
		this.compressThreshold = compressThreshold;
	}

	public boolean delete(String key, Integer hashCode, Date expiry) {
		return super.delete(key, hashCode, null);
	}
}
