/*
 * Bean with an integer id and a name, which HibernateUtilsTest saves and queries.
 */
package com.branevia.utils;

/**
 * A mapped row for the Hibernate tests (Item.hbm.xml).
 */
public class Item {

	private Integer id;

	private String name;

	/**
	 * Hibernate needs this no-argument constructor to build loaded rows.
	 */
	public Item() {
	}

	public Item(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
