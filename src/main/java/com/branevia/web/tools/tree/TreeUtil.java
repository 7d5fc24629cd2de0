package com.branevia.web.tools.tree;

/**
 * <p>Title: 树工具</p>
 *
 * <p>Description: 树工具，根据父ID获得下级所有ID</p>
 */
public class TreeUtil {

    public TreeUtil() {
    }

    /**
     * 取指定跟节点下级所有ID
     * @param treeSql String 树查询SQL，该SQL必须包含id、fid、text字段
     * @param rootid String 根节点ID
     * @return String[] 树下级ID（包括根节点本身）
     * @throws Exception
     */
    public static String[] getSubTreeIDS(String treeSql,String rootid)throws Exception{
    	TreeFactory tree=new TreeFactory();
        tree.setQuerySQL(treeSql);
        tree.loadData();
        String[] values=tree.getSubNodes(rootid);
        return values;
    }

    public static void main(String args[]){
    	String[] treeValue = null;
		String sql = "select * from sys_module";
		try {
			treeValue = TreeUtil.getSubTreeIDS(sql,"0");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }

}
