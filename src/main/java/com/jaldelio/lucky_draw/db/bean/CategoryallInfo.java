/*
 * AppCategoriesFragment turns each "classList" entry into one of these with fastjson's toJavaList,
 * which fills the fields through the setters that match the keys "name" and "childClasses".
 */
package com.jaldelio.lucky_draw.db.bean;

import java.util.List;

/**
 * A top app category with its child categories; filled by fastjson.
 */
public class CategoryallInfo {
	private String name;
	private List<CategoryInfo1> childClasses;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CategoryInfo1> getChildClasses() {
		return childClasses;
	}

	public void setChildClasses(List<CategoryInfo1> childClasses) {
		this.childClasses = childClasses;
	}
}
