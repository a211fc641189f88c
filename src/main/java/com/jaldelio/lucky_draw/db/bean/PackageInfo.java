/*
 * Builds read-only package records from a JSON array; AppCollectionFragment shows url as the grid
 * picture and passes all three fields to PackageDetailActivity.
 */
package com.jaldelio.lucky_draw.db.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An app package (专题): id, name and picture URL.
 */
public class PackageInfo {
	private String id;
	private String name;
	private String url;

	/**
	 * Makes one record per element, in array order; a null array throws NullPointerException,
	 * which the caller's catch turns into a retry toast.
	 */
	public static List<PackageInfo> parseJson(JSONArray array) {
		List<PackageInfo> list = new ArrayList<PackageInfo>();
		for (int i = 0; i < array.size(); i++) {
			JSONObject object = array.getJSONObject(i);
			PackageInfo pack = new PackageInfo();
			pack.id = object.getString("id");
			pack.name = object.getString("name");
			pack.url = object.getString("url");
			list.add(pack);
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
