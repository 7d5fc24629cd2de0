/*
 * Exercises MemCachedClientUtils against a live memcached: storing and reading single and multiple
 * keys, deletes, counters, flushing, the server status and the console output of main. All tests
 * share one server, so keys left by one test stay visible to the others until flushAll clears
 * them.
 */
package com.branevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branevia.test.Cr_content;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/**
 * Against the memcached at memcached.servers1 (.ci/run starts it).
 */
public class MemCachedClientUtilsTest {

	@Test
	public void mainPrintsTheFirstIdOfTheList() throws Exception {
		ArrayList list = new ArrayList();
		list.add(new Cr_content("42"));
		list.add(new Cr_content("43"));
		// main is expected to read back this entry and print the id of its first element, 42.
		MemCachedClientUtils.add("test", list, 45);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush is on so each println reaches the buffer; the finally block puts the real
		// stream back even if main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			MemCachedClientUtils.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// other threads of the test run may print too
		assertTrue(Arrays.asList(buf.toString().split("\n")).contains("42"));
	}

	@Test
	public void storesReadsAndDeletes() {
		MemCachedClientUtils.add("k1", "v1");
		MemCachedClientUtils.add("k2", "v2", 7);
		assertEquals("v1", MemCachedClientUtils.get("k1"));
		// A key stored with the extra integer argument is read back, and later deleted, by passing
		// the same integer.
		assertEquals("v2", MemCachedClientUtils.get("k2", 7));
		Map multi = MemCachedClientUtils.getMulti(new String[] { "k1", "k2" });
		assertEquals("v2", multi.get("k2"));
		multi = MemCachedClientUtils.getMulti(new String[] { "k2" }, new Integer[] { 7 });
		assertEquals("v2", multi.get("k2"));
		MemCachedClientUtils.delete("k1");
		assertNull(MemCachedClientUtils.get("k1"));
		MemCachedClientUtils.delete("k2", 7);
		assertNull(MemCachedClientUtils.get("k2", 7));
	}

	@Test
	public void countersFlushAndStatus() {
		assertTrue(MemCachedClientUtils.storeCounter("c1", 5L));
		assertTrue(MemCachedClientUtils.storeCounter("c2", Long.valueOf(6), 3));
		assertEquals(5L, MemCachedClientUtils.get("c1"));
		assertEquals(6L, MemCachedClientUtils.get("c2", 3));
		assertFalse(MemCachedClientUtils.status().isEmpty());
		MemCachedClientUtils.flushAll();
		assertNull(MemCachedClientUtils.get("c1"));
	}
}
