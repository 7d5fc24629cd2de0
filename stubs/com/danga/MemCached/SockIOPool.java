/*
 * Stand-in for the memcached client 2.x (com.danga.MemCached): the connection pool settings that
 * MemCachedClientUtils makes, handed on to the served 3.x pool (com.whalin.MemCached) of the same
 * name.
 */
package com.danga.MemCached;

public class SockIOPool {

	private static SockIOPool instance = new SockIOPool();

	private com.whalin.MemCached.SockIOPool pool = com.whalin.MemCached.SockIOPool.getInstance();

	public static SockIOPool getInstance() {
		return instance;
	}

	public void setServers(String[] servers) {
		pool.setServers(servers);
	}

	public void setWeights(Integer[] weights) {
		pool.setWeights(weights);
	}

	public void setInitConn(int initConn) {
		pool.setInitConn(initConn);
	}

	public void setMinConn(int minConn) {
		pool.setMinConn(minConn);
	}

	public void setMaxConn(int maxConn) {
		pool.setMaxConn(maxConn);
	}

	public void setMaxIdle(int maxIdle) {
		pool.setMaxIdle(maxIdle);
	}

	public void setMaintSleep(long maintSleep) {
		pool.setMaintSleep(maintSleep);
	}

	public void setNagle(boolean nagle) {
		pool.setNagle(nagle);
	}

	public void setSocketTO(int socketTO) {
		pool.setSocketTO(socketTO);
	}

	public void setSocketConnectTO(int socketConnectTO) {
		pool.setSocketConnectTO(socketConnectTO);
	}

	public void initialize() {
		pool.initialize();
	}
}
