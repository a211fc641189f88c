/*
 * Four string properties with paired getters and setters and only the default constructor, the
 * shape a bean mapper needs to fill it by property name. Any property absent from the source stays
 * null.
 */
package com.jaldelio.lucky_draw.db.bean;

/**
 * A child app category: id, name, picture and logo; filled by fastjson.
 */
public class CategoryInfo1 {
	private String id;
	private String name;
	private String picUrl;
	private String logoUrl;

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

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
}
