/*
 * Holds the settings of one table column as read from a column element, and builds the attribute
 * text for that column's header and body cells. Width and align have no getters; they reach output
 * only by being appended to the strings that getHeadProperties and getBodyProperties return.
 */
package com.branevia.web.tools.table;

public class Column {

	private String body;

	private String head;

	private String width;

	private String align;

	/**
	 * Sorting stays on unless the column element sets allowSort to no.
	 */
	private boolean allowSort = true;

	private String headProperties = null;

	private String bodyProperties = null;

	private int length;
	
	private String more;
	
	public Column() {

	}

	public Column(String head, String body) {
		this.head = head;
		this.body = body;
	}

	public Column(String head, String body, String width) {
		this.head = head;
		this.body = body;
		this.width = width;
	}

	public Column(String head, String body, String width, String align) {
		this.head = head;
		this.body = body;
		this.width = width;
		this.align = align;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public boolean isAllowSort() {
		return allowSort;
	}

	public void setAllowSort(boolean allowSort) {
		this.allowSort = allowSort;
	}

	/**
	 * Starts from headProperties, or the empty string when that is null, and appends only width.
	 * The test is a plain substring search, so any existing width= text wins. With headProperties
	 * null and width 80 the result is " width=80", leading space included.
	 */
	public String getHeadProperties() {
		String ret = headProperties;

		if (ret == null) {
			ret = "";
		}

		if (width != null) {
			if (ret.indexOf("width=") == -1) {
				ret += " width=" + width;
			}
		}

		return ret;
	}

	public void setHeadProperties(String headProperties) {
		this.headProperties = headProperties;
	}

	/**
	 * Same as getHeadProperties, but align is also appended: bodyProperties class=x, width 80 and
	 * align center give "class=x width=80 align=center".
	 */
	public String getBodyProperties() {
		String ret = bodyProperties;

		if (ret == null) {
			ret = "";
		}

		if (width != null) {
			if (ret.indexOf("width=") == -1) {
				ret += " width=" + width;
			}
		}
		if (align != null) {
			if (ret.indexOf("align=") == -1) {
				ret += " align=" + align;
			}
		}

		return ret;
	}

	public void setBodyProperties(String bodyProperties) {
		this.bodyProperties = bodyProperties;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getMore() {
		return more;
	}

	public void setMore(String more) {
		this.more = more;
	}

}
