/*
 * Checks the client-side script InputCheck generates for form f: the null, equality and format
 * checks, the custom script at the end, and whether a format check lets a blank field pass.
 */
package com.branevia.web.tools;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputCheckTest {

	@Test
	public void buildsTheCheckFunction() {
		InputCheck check = new InputCheck();
		check.setFormName("f");
		check.CheckNull("name", "姓名");
		check.CheckEqual("pwd", "pwd2", "两次密码不同");
		// With nullAllowed true the format test skips a blank field; the second test shows that
		// false drops this exemption.
		check.CheckFormat("mobile", InputCheck.MobieFormat, true, "手机号错误");
		check.setCustomScript("return true;");
		String js = check.getCheckScript();
		assertTrue(js.startsWith("<script ID=clientEventHandlersJS language=javascript>\n<!--\nfunction InputCheck() {\n"));
		assertTrue(js.contains(" if(regExp.test(document.f.name.value)) {\n    alert(\"姓名不可为空.请输入姓名\");"));
		assertTrue(js.contains(" if(document.f.pwd.value != document.f.pwd2.value) {\n alert(\"两次密码不同.\");\n document.f.pwd.focus();"));
		assertTrue(js.contains(" var regExp=/^\\s*0?13[\\d]{9}\\s*$/g;"));
		assertTrue(js.contains("if(!regExp.test(oInput.value)&&!/^\\s*$/g.test(oInput.value)) {"));
		assertTrue(js.endsWith("return true;\n}\n\n-->\n</script>\n"));
	}

	@Test
	public void formatWithoutNullAllowed() {
		InputCheck check = new InputCheck();
		check.setFormName("f");
		check.CheckFormat("day", InputCheck.DateFormat, false, "日期错误");
		assertTrue(check.getCheckScript().contains("  if(!regExp.test(oInput.value)) {"));
	}
}
