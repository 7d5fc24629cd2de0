/*
 * Sets up a shared memcached socket pool once, when the class loads, from the "memcached" section
 * of Config. It exposes one static MemCachedClient through thin static wrappers for set, get,
 * delete, counters, multi-get, flush and stats. Every wrapper uses that same client, so the pool
 * settings apply to all callers. Overloads that take an int pass it to the client as an explicit
 * hash code, instead of one derived from the key.
 */
package com.branevia.utils;

import com.danga.MemCached.MemCachedClient;
import com.danga.MemCached.SockIOPool;
import com.branevia.common.Config;
import com.branevia.test.Cr_content;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;

public class MemCachedClientUtils{

	protected static MemCachedClient mcc = new MemCachedClient();

	static{

		Configuration config = Config.subset("memcached");
		
		// Addresses come from servers1..serversN, where N is serverscount; serverscount and
		// weightscount have no default.
		String[] servers = new String[config.getInt("serverscount")];
		for(int i=0;i<servers.length;i++) servers[i] = config.getString("servers"+(i+1));
		
		Integer[] weights = new Integer[config.getInt("weightscount")];
		// A missing weightsN entry defaults to 1.
		for(int i=0;i<weights.length;i++) weights[i] = config.getInteger("weights"+(i+1),1); 
		
		SockIOPool pool = SockIOPool.getInstance();

		pool.setServers(servers);
		pool.setWeights(weights);
		pool.setInitConn(config.getInt("initconn",5));
		pool.setMinConn(config.getInt("minconn",5));
		pool.setMaxConn(config.getInt("maxconn",250));
		// The default idle time is six hours in milliseconds: 1000*60*60*6 = 21,600,000.
		pool.setMaxIdle(config.getInt("maxidle",1000 * 60 * 60 * 6));

		pool.setMaintSleep(config.getInt("maintsleep",250));

		pool.setNagle(config.getBoolean("nagle",false));
		pool.setSocketTO(config.getInt("socketto",3000));
		pool.setSocketConnectTO(config.getInt("socketconnectto",0));

		pool.initialize();


		mcc.setCompressEnable(config.getBoolean("compressenable",true));
		// When compression is enabled, values larger than the threshold are compressed; the
		// default is 64*1024 = 65,536 bytes.
		mcc.setCompressThreshold(config.getInt("compressthreshold",64 * 1024));

	}

	public static MemCachedClient getMcc(){
		return mcc;
	}

	public static void add(String key,Object value){
		// Uses set, so an existing entry under the key is overwritten.
		mcc.set(key,value);
	}

	public static void add(String key,Object value,int hash){
		mcc.set(key,value,new Integer(hash));
	}

	public static void delete(String key){
		mcc.delete(key);
	}

	public static void delete(String key,int hash){
		// Passes the current time as the delete's date argument along with the hash.
		mcc.delete(key,new Integer(hash),new Date());
	}

	public static boolean storeCounter(String key,long counter){
		return mcc.storeCounter(key,counter);
	}

	public static boolean storeCounter(String key,Long counter){
		return mcc.storeCounter(key,counter);
	}

	public static boolean storeCounter(String key,Long counter,int hashCode){
		return mcc.storeCounter(key,counter,new Integer(hashCode));
	}

	public static Object get(String key){
		return mcc.get(key);
	}

	public static Object get(String key,int hash){
		return mcc.get(key,Integer.valueOf(hash));
	}

	public static Map<String,Object> getMulti(String[] key){
		return mcc.getMulti(key);
	}

	public static Map<String,Object> getMulti(String[] key,Integer[] hashes){
		return mcc.getMulti(key,hashes);
	}

	public static void flushAll(){
		mcc.flushAll();
	}

	public static Map status(){
		return mcc.stats();
	}

	public static void main(String[] args){

		try{

			Integer hash =  new Integer(45);
			mcc.stats();
			// Reads a cached list under "test" with hash 45 and prints its first id; a missing
			// entry raises an exception that is caught and printed.
			List<Cr_content> list = (List<Cr_content>)mcc.get("test",hash);
			System.out.println(list.get(0).getId());
		}catch(Exception e){
			e.printStackTrace();
		}

	}

}
