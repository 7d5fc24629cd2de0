package com.branevia.web.tools.tree;

public class TreeNode {
	/**节点ID**/
	String id;
	/**父节点ID**/
	String parentId;
	/**树节点名称 文字显示部分**/
	String text;
	/**节点值**/
	String value;
	/**是否叶子节点**/
	boolean leaf;
	/**
	 * Creates a new instance of TreeNode
	 */
	public TreeNode() {
	}


	public TreeNode(String id,String parentid,String value,String text,boolean leaf) {
		this.id = id;
		this.parentId = parentid;
		this.text=text;
		this.value=value;
		this.leaf=leaf;
	}


	/** 节点ID*/
	public String getId() {
		return id;
	}

	/** 父节点ID**/
	public String getParentId() {
		return parentId;
	}


	/** 树节点名称 文字显示部分*/
	public String getText() {
		return text;
	}


	/** 节点值*/
	public String getValue() {
		return value;
	}

	/** 是否叶子节点*/
	public boolean isLeaf() {
		return leaf;
	}

	/**节点ID**/
	public void setId(String id) {
		this.id=id;
	}

	/**父节点ID**/
	public void setParentId(String parentid) {
		this.parentId=parentid;
	}

	/** 树节点名称 文字显示部分*/
	public void setText(String text){
		this.text=text;
	}

	/**节点值**/
	public void setValue(String value) {
		this.value=value;
	}
	/**是否叶子节点**/
	public void setLeaf(boolean leaf) {
		this.leaf=leaf;
	}

}
