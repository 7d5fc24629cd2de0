/*
 * Builds markup for a tree widget from the rows of a SQL query. loadData runs the query with [ID]
 * replaced by the quoted root id and turns each row into a TreeNode. It also sets the leaf flags
 * and builds the node tag templates. getTreeHtml and getSubTree then walk the flat list
 * recursively by parent id and fill the [ID], [FID], [T] and [V] placeholders for each node.
 * Setters must be called before the first loadData, because the templates are built once per
 * instance. In dynamic mode only one level is written, and non-leaf tags carry a src URL so they
 * can load their children later.
 */
package com.branevia.web.tools.tree;

import com.branevia.common.Config;
import com.branevia.jdbc.DbConnectionManager;
import com.branevia.utils.StrScript;
import com.branevia.utils.StringUtils;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

public final class TreeFactory {

	/**
	 * The trailing space lets attributes follow the tag name directly, and the same string is used
	 * to close tags.
	 */
	private static String treeTag = "aero:tree ";

	private String treeSql = null;

	private String rootid = "0";

	/**
	 * getNodeHtml replaces [ID] and [T] in this template for each node.
	 */
	private String nodeTmpt = "value='[ID]' text='[T]'";

	/**
	 * If this is still null when loadData runs, it falls back to nodeTmpt.
	 */
	private String leafNodeTmpt = null;

	private String rootNodeTmpt = null;

	private ArrayList dataList = null;

	private int listsize = 0;

	private TreeNode rootNode = null;

	private String IDField = "id";

	private String fatherIDField = "fid";

	private String textField = "text";

	private String valueField = null;

	private String leafField = null;

	private boolean dynaLoad = false;

	private HttpServletRequest request = null;
	/**
	 * Creates a new instance of TreeFactory
	 */
	public TreeFactory() {
	}

	private String strNode = null;

	private String strLeafNode = null;

	String nodeJsp = Config
			.getString("tree.nodeJsp", "/jsp/common/treenode.jsp");
   /**
	* 设置节点模版
	* @param tmpt String
	*/
	public void setNodeTmpt(String tmpt) {
		nodeTmpt = tmpt;
	}

	/**
	 * 设置 叶子 节点模版
	 * @param tmpt String
	 */
	public void setLeafNodeTmpt(String tmpt) {
		leafNodeTmpt = tmpt;
	}
    /**
	 * 设置 根 节点模版
     * @param tmpt String
     */
    public void setRootNodeTmpt(String tmpt) {
		rootNodeTmpt = tmpt;
	}

	/**
	 * 设置 查询SQL
	 * @param sql String
	 */
	public void setQuerySQL(String sql) {
		treeSql = sql;
	}

    /**
	 * 设置树的根节点ID
     * @param rootid String
     */
    public void setRootID(String rootid) {
		this.rootid = rootid;

	}

	public void setFatherIDField(String strFatherIDField) {
		fatherIDField = strFatherIDField;
	}

	public void setTextField(String strNodeNameField) {
		textField = strNodeNameField;
	}

	public void setIDField(String strNodeIDField) {
		IDField = strNodeIDField;
	}

	public void setValueField(String strValueField) {
		valueField = strValueField;
	}

    /**
	 * 设置根节点文字
     * @param rootname String
     */
    public void setRootText(String rootname) {
		// This replaces any root template, so getTreeHtml writes a fixed, non-selectable root and
		// lists the children of rootid under it.
		rootNodeTmpt = "id='treeview' text='" + rootname + "' selectable=false";

	}

	/**
	 * 设置 叶子字段，如果 叶子/非叶子字段等于0，则定义为非叶子节点
	 * @param strLeafField String
	 */
	public void setLeafField(String strLeafField) {
		leafField = strLeafField;
	}

	/**
	 * 延后加载
	 * @param dynaLoad boolean
	 */
	public void setDynaLoad(boolean dynaLoad) {

		this.dynaLoad = dynaLoad;
	}

	/**
	 * 返回树 Html串
	 * @return String
	 * @throws Exception
	 */
	public String getTreeHtml() throws Exception {
		StringBuffer tree = new StringBuffer();

		loadData();
		tree.append("<table><tr><td>\n");

		// A root template is opened here and closed by the final append; otherwise the queried
		// root row, if present, becomes the outer tag.
		if (rootNodeTmpt != null) {
			tree.append("<" + treeTag + rootNodeTmpt + ">");
			tree.append(getSubTree(rootid));
		} else {
			if (rootNode != null) {
				String sRoot = getNodeHtml(rootNode);
				// The root tag is cut before src= so it is not lazily loaded; otherwise only its
				// '>' is dropped. Example: "<aero:tree value='5' text='A' >" becomes "<aero:tree
				// value='5' text='A'  id=treeview>".
				if (dynaLoad && sRoot.indexOf("src=") > 0) {
					sRoot = sRoot.substring(0, sRoot.indexOf("src=")) + " id=treeview>";
				} else {
					sRoot = sRoot.substring(0, sRoot.length() - 1) + " id=treeview>";
				}
				tree.append(sRoot);
				tree.append(getSubTree(rootNode.getId()));
			}
		}
		tree.append("\n</" + treeTag + ">");

		tree.append("\n</td></tr></table>");
		return tree.toString();

	}

	/**
	 * 返回指定节点下的子树 Html串
	 * @param rootid String
	 * @return String
	 */
	public String getSubTree(String rootid) {
		StringBuffer strTree = new StringBuffer();

		TreeNode node = null;

		// Each call scans the whole list, so a full tree costs O(n²). Each match is opened,
		// recursed into unless it is a leaf or dynamic mode is on, and then closed.
		for (int i = 0; i < listsize; i++) {
			node = (TreeNode) dataList.get(i);
			if (node.getParentId().equals(rootid)) {
				strTree.append("\n");
				strTree.append(getNodeHtml(node));
				if (!node.isLeaf() && !dynaLoad) {
					strTree.append(getSubTree(node.getId()));
				}
				strTree.append("</" + treeTag + ">");

			}
		}
		return strTree.toString();
	}

	/**
	 * 返回下级所有节点
	 * @param rootid String
	 * @return String[]
	 */
	public String[] getSubNodes(String rootid) {
		ArrayList list = new ArrayList();
		list.add(rootid);

		TreeNode node = null;

		for (int i = 0; i < listsize; i++) {
			node = (TreeNode) dataList.get(i);
			if (node.getParentId().equals(rootid)) {
				list.add(node.getId());
				if (!node.isLeaf()) {

					String[] sub = getSubNodes(node.getId());
					// Each recursive result starts with the child's own id, which was already
					// added at 217, so index 0 is skipped. Example: root 0, child 1, grandchild 2
					// gives [0,1,2].
					for (int j = 1; j < sub.length; j++) {

						list.add(sub[j]);
					}

				}
			}
		}
		String[] ret = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ret[i] = (String) list.get(i);
		}

		return ret;
	}

	public void loadData() throws Exception {

        ArrayList datalist = new ArrayList();
		Connection conn = DbConnectionManager.getConnection();
		TreeNode node = null;
		Statement stmt = null;
		// quotes in the root id are doubled so it stays a single SQL literal
		String sql = treeSql.replaceAll("\\[ID\\]",
				Matcher.quoteReplacement("'" + String.valueOf(rootid).replace("'", "''") + "'"));

		try {
			stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(sql);

			while (rs.next()) {
				node = new TreeNode();
				node.setId(rs.getString(IDField));
				node.setParentId(rs.getString(fatherIDField));
				node.setText(rs.getString(textField));

				if (valueField != null) {
					node.setValue(rs.getString(valueField));
				}
				if (leafField != null) {
					// A leaf column value of 0 marks a node with children; any other value marks a
					// leaf.
					if (rs.getInt(leafField) == 0) {
						node.setLeaf(false);
					} else
						node.setLeaf(true);
				}

				// The root row is forced to be a non-leaf so that getTreeHtml emits its children.
				if (rootid.equals(node.getId())) {
					rootNode = node;
					rootNode.setLeaf(false);
				}
				datalist.add(node);
			}
			rs.close();
			stmt.close();
			if (leafField == null) {
				// Leaf flags are derived from parent links only when the leaf template differs
				// from the node template, or in dynamic mode, because leaf status changes the
				// output only then.
				if (!nodeTmpt.equals(leafNodeTmpt) || dynaLoad) {
					checkHasLeaf(datalist);
				}
			}
		} finally {
			DbConnectionManager.returnConnection(conn);
		}

		dataList = datalist;
		listsize = datalist.size();

		// Templates are built on the first load only, so later template setters do not affect this
		// instance.
		if (strNode == null) {
			if (leafNodeTmpt == null) {
				leafNodeTmpt = nodeTmpt;
			}
			if (!dynaLoad) {
				strNode = "<" + treeTag + nodeTmpt + " >";
			} else {
				// Only non-leaf tags get src, so only they can expand lazily.
				strNode = "<" + treeTag + nodeTmpt + getNodeSrc() + " >";
			}

			strLeafNode = "<" + treeTag + leafNodeTmpt + " >";

		}

	}

	/**
	 * Each node is marked as a leaf unless some row's parent id matches its id, ignoring case.
	 */
	private void checkHasLeaf(ArrayList list) {
		int i = 0;
		int j = 0;
		int size = list.size();

		for (i = 0; i < size; i++) {
			TreeNode node = (TreeNode) list.get(i);
			node.setLeaf(true);

			for (j = 0; j < size; j++) {

				if (node.getId().equalsIgnoreCase(
						((TreeNode) list.get(j)).getParentId())) {
					node.setLeaf(false);
					break;
				}
			}

		}

	}

	private String getNodeHtml(TreeNode node) {
		// The local copy keeps the shared template field from being overwritten.
		String strNode = this.strNode;

		if (node.isLeaf()) {
			strNode = strLeafNode;
		}

		// Each value is HTML-escaped and then passed through escapeRepl before it is used as a
		// replaceAll replacement.
		strNode = strNode.replaceAll("\\[ID\\]", StringUtils
				.escapeRepl(StringUtils.escapeHTMLTags(node.getId())));

		strNode = strNode.replaceAll("\\[FID\\]", StringUtils
				.escapeRepl(StringUtils.escapeHTMLTags(node.getParentId())));

		strNode = strNode.replaceAll("\\[T\\]", StringUtils
				.escapeRepl(StringUtils.escapeHTMLTags(node.getText())));

		strNode = strNode.replaceAll("\\[V\\]", StringUtils
				.escapeRepl(StringUtils.escapeHTMLTags(node.getValue())));

		// After substitution, IF( expressions are evaluated; if that fails, the substituted text
		// is returned as it is.
		if (strNode.indexOf("IF(") > -1) {
			try {
				strNode = StrScript.executeIF(strNode);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return strNode;
	}

	private String getNodeSrc() throws Exception {
		String src = " ";
		try {
			// [ID] is left in the URL because this string becomes part of the node template and is
			// filled for each node.
			src = " src=\"" + nodeJsp + "?id=[ID]";

			// With a request, the query goes into the session; without one, it travels URL-encoded
			// in sq. The field names are appended unencoded, so a null field appears as "null".
			if (request != null) {
				request.getSession().setAttribute("treeSql", treeSql);
			} else {
				src = src + "&sq=" + URLEncoder.encode(treeSql, "UTF-8");

			}
			src = src + "&node=" + URLEncoder.encode(nodeTmpt, "UTF-8")
					+ "&leaf=" + URLEncoder.encode(leafNodeTmpt, "UTF-8")
					+ "&idf=" + IDField + "&fidf=" + fatherIDField + "&tf=" + textField
					+ "&vf=" + valueField + "&lf=" + leafField + "\"";

		} catch (Exception e) {
			e.printStackTrace();
		}
		return src;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

}
