/*
 * Turns a JSON array of home-page goods into value objects; there are no setters, so
 * parseJSONArray is the only place the fields get filled.
 */
package com.jaldelio.lucky_draw.db.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A goods item shown on the home page: name, subtitle and picture.
 */
public class IndexGoods {
	private String name;
	private String subname;
	private String pic;

	/**
	 * Keeps the array's order; an empty array gives an empty list, and a key missing from an
	 * element leaves that field null.
	 */
	public static List<IndexGoods> parseJSONArray(JSONArray array) {
		List<IndexGoods> list = new ArrayList<IndexGoods>();
		for (int i = 0; i < array.size(); i++) {
			JSONObject object = array.getJSONObject(i);
			IndexGoods goods = new IndexGoods();
			goods.name = object.getString("name");
			goods.subname = object.getString("subname");
			goods.pic = object.getString("pic");
			list.add(goods);
		}
		return list;
	}

	public String getName() {
		return name;
	}

	public String getSubname() {
		return subname;
	}

	public String getPic() {
		return pic;
	}
}
