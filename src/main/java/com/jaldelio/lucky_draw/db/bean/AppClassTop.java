/*
 * Turns a fastjson array of category objects into AppClassTop entries, one per element in order.
 * Each element's "name" is read as a string, and its "appList" array is handed to
 * AppInfo.parseJson.
 */
package com.jaldelio.lucky_draw.db.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One app category of the top list: its name and its top apps.
 */
public class AppClassTop {
	private String name;
	private List<AppInfo> appList;

	/**
	 * An empty array yields an empty list. Element order is kept, so the first category in the
	 * JSON is first in the result.
	 */
	public static List<AppClassTop> parseJson(JSONArray array) {
		List<AppClassTop> list = new ArrayList<AppClassTop>();
		for (int i = 0; i < array.size(); i++) {
			JSONObject object = array.getJSONObject(i);
			AppClassTop top = new AppClassTop();
			top.name = object.getString("name");
			top.appList = AppInfo.parseJson(object.getJSONArray("appList"));
			list.add(top);
		}
		return list;
	}

	public String getName() {
		return name;
	}

	public List<AppInfo> getAppList() {
		return appList;
	}
}
