package com.garrirel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A store category with its second-level categories in child. The "all" entries use the ids
 * "-999999" (first level), "-999" (no category filter) and "-9999" (the whole first level).
 */
public class CategoryModel {

	private String id;

	private String name;

	/**
	 * Starts empty and stays so when the reply has no child key, since the parser skips missing
	 * keys. getChild returns this same list.
	 */
	private List<CategoryModel> child = new ArrayList<CategoryModel>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CategoryModel> getChild() {
		return child;
	}
}
