/*
 * Holds the settings for one configured table: SQL, database selection, HTML attribute strings for
 * the table, rows and columns, grouping, texts, paging and print flags, plus its Column and Filter
 * lists. DesignReader fills it from table-config.xml, and any field it leaves untouched keeps the
 * default declared here.
 */
package com.branevia.web.tools.table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class TableConfig {

	/**
	 * dbtype and database stay null unless the datatable or common element names them.
	 */
	private String dbtype;
	
	private String database;

	private String sql = "";

	private String head = "";

	private String foot = "";

	private String caption = "";

	private String properties = "";

	private String rowProperties = "";

	private String groupRowProperties = "";

	/**
	 * Unlike the other string settings, these two and groupField default to null rather than the
	 * empty string, so readers must test for null.
	 */
	private String colHeadProperties = null;
	
	private String colBodyProperties = null;

	private String groupField = null;

	private String groupRowText = "";
	
	/**
	 * Default used when blankRowText is configured neither on the datatable nor on common.
	 */
	private String blankRowText = "没有任何记录";
	
	private String pagebarText = "";
	
	private String buttonsText = "";

	/**
	 * pageSize, col and pageCache default to 50, 1 and 1 when neither the datatable nor common
	 * sets them.
	 */
	private int pageSize = 50;

	private int col = 1;

	private boolean showPagebar = false;
	
	private boolean showPrint = false;

	/**
	 * getColumns hands out this live collection, so callers that change it change the config;
	 * setColumns stores the given reference as it is.
	 */
	private Collection columns = new ArrayList();

	private Collection filters = new ArrayList();
	
	private int pageCache=1;

	public TableConfig() {

	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public String getRowProperties() {
		return rowProperties;
	}

	public void setRowProperties(String rowProperties) {
		this.rowProperties = rowProperties;
	}

	public String getGroupRowProperties() {
		return groupRowProperties;
	}

	public void setGroupRowProperties(String groupRowProperties) {
		this.groupRowProperties = groupRowProperties;
	}

	public String getColHeadProperties() {
		return colHeadProperties;
	}

	public void setColHeadProperties(String colHeadProperties) {
		this.colHeadProperties = colHeadProperties;
	}

	public String getColBodyProperties() {
		return colBodyProperties;
	}

	public void setColBodyProperties(String colBodyProperties) {
		this.colBodyProperties = colBodyProperties;
	}

	public String getGroupField() {
		return groupField;
	}

	public void setGroupField(String groupField) {
		this.groupField = groupField;
	}

	public String getGroupRowText() {
		return groupRowText;
	}

	public void setGroupRowText(String groupRowText) {
		this.groupRowText = groupRowText;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isShowPagebar() {
		return showPagebar;
	}

	public void setShowPagebar(boolean showPagebar) {
		this.showPagebar = showPagebar;
	}

	public boolean isShowPrint() {
		return showPrint;
	}

	public void setShowPrint(boolean showPrint) {
		this.showPrint = showPrint;
	}

	public Collection getColumns() {
		return columns;
	}

	public void setColumns(Collection columns) {
		this.columns = columns;
	}

	/**
	 * Removes only the first column whose head equals colHead. Column does not override equals, so
	 * remove matches that same instance. The loop breaks at once because advancing the iterator
	 * after a direct remove could throw ConcurrentModificationException. A null colHead throws
	 * NullPointerException unless the collection is empty.
	 */
	public void removeColumn(String colHead) {
		//如果没有字段就返回
		if (columns.isEmpty())
			return;

		//查询字段
		Column col = null;
		Iterator ite = columns.iterator();
		while (ite.hasNext()) {
			col = (Column) ite.next();
			if (colHead.equals(col.getHead())) {
				columns.remove(col);
				break;
			}
		}
	}

	/**
	 * Appends to whatever collection is currently held, including one supplied through setColumns.
	 */
	public void addColumn(Column col) {
		columns.add(col);
	}

	public Collection getFilters() {
		return filters;
	}

	public void setFilters(Collection filters) {
		this.filters = filters;
	}

	public String getPagebarText() {
		return pagebarText;
	}

	public void setPagebarText(String pagebarText) {
		this.pagebarText = pagebarText;
	}

	public String getButtonsText() {
		return buttonsText;
	}

	public void setButtonsText(String buttonsText) {
		this.buttonsText = buttonsText;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getFoot() {
		return foot;
	}

	public void setFoot(String foot) {
		this.foot = foot;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public int getPageCache() {
		return pageCache;
	}

	public void setPageCache(int pageCache) {
		this.pageCache = pageCache;
	}

	public String getBlankRowText() {
		return blankRowText;
	}

	public void setBlankRowText(String blankRowText) {
		this.blankRowText = blankRowText;
	}

	public String getDbtype() {
		return dbtype;
	}

	public void setDbtype(String dbtype) {
		this.dbtype = dbtype;
	}
}
