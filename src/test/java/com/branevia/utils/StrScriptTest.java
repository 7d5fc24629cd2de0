/*
 * Tests StrScript: IF/END blocks kept or dropped by their conditions, the comparison rules of
 * match, ${n} and request placeholders, and compile, which runs every directive in one pass.
 */
package com.branevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class StrScriptTest {

	@Test
	public void sampleOfMainKeepsTheBranchesThatHold() throws Exception {
		assertEquals("图文菜单3", StrScript.executeIF(
				"IF(2>8){图文菜单2}ENDIF(2<8){IF(2>3){图文菜单1}END}ENDIF(2<3){图文菜单3}ENDIF(2= 3|| 8){图文菜单4}END"));
		// Nested blocks whose conditions hold leave only their inner text; a condition that can't
		// be evaluated, such as x>1, leaves the whole block untouched.
		assertEquals("a-in-b", StrScript.executeIF("a-IF(1=1){IF(2>1){in}END}END-b"));
		assertEquals("a-IF(x>1){in}END-b", StrScript.executeIF("a-IF(x>1){in}END-b"));
	}

	@Test
	public void matchComparesWithEachOperator() throws Exception {
		assertTrue(StrScript.match("b=a||b"));
		assertFalse(StrScript.match("c=a||b"));
		assertTrue(StrScript.match("a<>b"));
		// a<>A is false, so comparison ignores case; 10>9 and 2<10 hold, so digits compare as
		// numbers, not text.
		assertFalse(StrScript.match("a<>A"));
		assertTrue(StrScript.match("10>9"));
		assertTrue(StrScript.match("2<10"));
		assertFalse(StrScript.match("2<2"));
		// An empty left side matches the word null but no other text.
		assertTrue(StrScript.match("=null"));
		assertFalse(StrScript.match("=a"));
		try {
			StrScript.match("a!b");
			fail("no operator");
		} catch (Exception e) {
			assertTrue(e.getMessage().indexOf("a!b") > 0);
		}
	}

	@Test
	public void fillVarAndMatchExp() {
		// The value goes in literally, $ and backslash kept, and a null value leaves its
		// placeholder as it was.
		assertEquals("x=$1\\, y=${1}", StrScript.fillVar("x=${0}, y=${1}", new String[] { "$1\\", null }));
		assertEquals("a||b", StrScript.getMatchExp(new String[] { "a", "b" }));
	}

	@Test
	public void fillParamsTakesRequestSessionAndAttributes() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("name", "O'Neil $1");
		request.getSession().setAttribute("user", "u1");
		request.setAttribute("dept", "d1");
		// Quotes in parameters are doubled, a missing parameter becomes empty, and $S and $A read
		// session and request attributes.
		assertEquals("n='O''Neil $1' u=u1 d=d1 m=",
				StrScript.fillParams("n='$P[name]' u=$S[user] d=$A[dept] m=$P[missing]", request));
	}

	@Test
	public void compileRunsEachDirective() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		String out = StrScript.compile("u=$URL(中 文) m=$MD5(abc) r=$RAND(1) IF(1=1){yes}END$$PRINT(p)$$SET(k,v1)", request);
		assertEquals("u=%D6%D0+%CE%C4 m=900150983cd24fb0d6963f7d28e17f72 r=0 yes", out);
		assertEquals("v1", request.getSession().getAttribute("k"));
	}
}
