/*
 * Turns a JSON array of web site entries into maps and binds one map to a row showing the site's
 * name and image. parseJson is static and needs no holder; setData reads the "name" and "img" keys
 * from the maps it builds.
 */
package com.jaldelio.lucky_draw.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebSiteHolder {
	private ImageView img;
	private TextView name;
	
	public WebSiteHolder(View view){
		img = (ImageView) view.findViewById(R.id.im_websites);
		name = (TextView) view.findViewById(R.id.tv_websites_type);
	}
	
	public void setData(Context context,Map<String,String> map){
		name.setText(map.get("name"));
		CTGameImageLoader.loadImage(context, map.get("img"), img);
	}
	
	/**
	 * Returns an empty list, not null, for a null or empty array. Each object becomes a map with
	 * img, name and url keys, and a missing key gives a null value through fastjson's getString.
	 */
	public static List<Map<String,String>> parseJson(JSONArray jary){
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		if(jary != null && jary.size()>0){
			for(int i=0;i<jary.size();i++){
				JSONObject jobj = jary.getJSONObject(i);
				Map<String,String> map = new HashMap<String, String>();
				map.put("img",jobj.getString("img"));
				map.put("name",jobj.getString("name") );
				// url is stored for callers even though setData does not read it.
				map.put("url", jobj.getString("url"));
				list.add(map);
			}
		}
		return list;
	}
}
