package com.branevia.web.tools.table;

/**
 * One search filter of a datatable: its label, the field it searches, its type (string, number,
 * date, ldate or datalist) and, for a datalist, its values separated by ';' (text:value each).
 */
public class Filter {

	private String label;

	private String field;

	private String type;

	private String data;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
