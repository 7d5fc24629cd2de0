/*
 * Tests TreeUtil and TreeFactory on sys_module, created from /sys_module.sql with rows of id,
 * parent id and text, and t_leaf with an extra leaf column. It checks subtree id lists, the nested
 * aero:tree markup with root, leaf template and escaping, dynamic loading of children, and leaves
 * chosen by a field.
 */
package com.branevia.web.tools.tree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branevia.jdbc.DbConnectionManager;
import com.branevia.utils.StringUtils;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

public class TreeTest {

	@BeforeClass
	public static void createModules() throws Exception {
		Connection con = DbConnectionManager.getConnection();
		Statement s = con.createStatement();
		s.execute("drop table if exists sys_module");
		s.execute(StringUtils.getFileTxt(TreeTest.class.getResource("/sys_module.sql").getPath()));
		// Under parent 0, module 1 has child 11, which has child 111; module 2 has no children.
		s.execute("insert into sys_module values ('1','0','One'),('11','1','Eleven'),('111','11','A<B'),('2','0','Two')");
		s.execute("drop table if exists t_leaf");
		s.execute("create table t_leaf (id varchar(10), fid varchar(10), text varchar(20), leaf int)");
		s.execute("insert into t_leaf values ('1','0','One',0),('2','0','Two',1)");
		DbConnectionManager.returnConnection(con);
	}

	@Test
	public void subTreeIdsHoldEachIdOnce() throws Exception {
		assertArrayEquals(new String[] { "1", "11", "111" }, TreeUtil.getSubTreeIDS("select * from sys_module", "1"));
		// The start id itself leads the list, followed by its descendants, each id once.
		assertArrayEquals(new String[] { "0", "1", "11", "111", "2" }, TreeUtil.getSubTreeIDS("select * from sys_module", "0"));
		TreeUtil.main(new String[0]);
	}

	@Test
	public void treeHtmlWithRootTextAndLeafTemplate() throws Exception {
		TreeFactory tree = new TreeFactory();
		tree.setQuerySQL("select * from sys_module order by id");
		tree.setRootText("Modules");
		// Nodes without children, here 111 and 2, use the leaf template, with [ID] and [T] filled
		// from the row; text is HTML-escaped.
		tree.setLeafNodeTmpt("value='[ID]' text='[T]' leaf");
		String html = tree.getTreeHtml();
		assertEquals("<table><tr><td>\n<aero:tree id='treeview' text='Modules' selectable=false>"
				+ "\n<aero:tree value='1' text='One' >"
				+ "\n<aero:tree value='11' text='Eleven' >"
				+ "\n<aero:tree value='111' text='A&lt;B' leaf ></aero:tree ></aero:tree ></aero:tree >"
				+ "\n<aero:tree value='2' text='Two' leaf ></aero:tree >"
				+ "\n</aero:tree >\n</td></tr></table>", html);
	}

	@Test
	public void dynamicLoadingLeavesChildrenToTheNodePage() throws Exception {
		TreeFactory tree = new TreeFactory();
		tree.setQuerySQL("select * from sys_module");
		tree.setRootText("Modules");
		tree.setDynaLoad(true);
		String html = tree.getTreeHtml();
		// With dynaLoad only the top level is written; each node's src points at treenode.jsp with
		// its id and the URL-encoded query, and children such as 11 are left out.
		assertTrue(html.contains("<aero:tree value='1' text='One' src=\"/jsp/common/treenode.jsp?id=1&sq=select+*+from+sys_module&node="));
		assertFalse(html.contains("value='11'"));
	}

	@Test
	public void leafFieldDecidesLeaves() throws Exception {
		TreeFactory tree = new TreeFactory();
		tree.setQuerySQL("select * from t_leaf");
		tree.setLeafField("leaf");
		tree.setRootText("R");
		tree.setLeafNodeTmpt("value='[ID]' leaf");
		String html = tree.getTreeHtml();
		assertTrue(html.contains("<aero:tree value='1' text='One' >"));
		// Row 2 has leaf 1, so it takes the leaf template, which has no text; row 1 has leaf 0 and
		// keeps the plain form.
		assertTrue(html.contains("<aero:tree value='2' leaf >"));
		assertArrayEquals(new String[] { "0", "1", "2" }, tree.getSubNodes("0"));
	}
}
