/*
 * Parses a JSON array of shop items into string maps, then binds each map to a row as a name, a
 * description and a monthly order button.
 */
package com.jaldelio.lucky_draw.adapter.holder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopHolder {
	public TextView shortname,name,detail;
	public Button button;
	public ShopHolder(View convertView)
	{
		shortname = (TextView) convertView.findViewById(R.id.tv_shop_item);
		name = (TextView) convertView.findViewById(R.id.tv_shop_item_name);
		detail = (TextView) convertView.findViewById(R.id.tv_shop_item_detail);
		button = (Button) convertView.findViewById(R.id.btn_shop_item);
	}
	public void setData(final Context context, Map<String, String> map){
		name.setText(map.get("name"));
		// Both text views show the name; the shortname key that parseJson fills is not read here.
		shortname.setText(map.get("name"));
		detail.setText(map.get("detail"));
		// For price "5" the button reads "5元/月|订购".
		button.setText(map.get("price")+"元/月|订购");
	}
	
	/**
	 * JSON keys are renamed on the way in: description becomes detail and propsId becomes id,
	 * while the rest keep their names. A null or empty array returns an empty list.
	 */
	public static List<Map<String, String>> parseJson(JSONArray jsonArray)
	{

		List<Map<String, String>> shopList = new ArrayList<Map<String, String>>();
		if (jsonArray != null && jsonArray.size() > 0)
		{

			for (int i = 0; i < jsonArray.size(); i++)
			{
				JSONObject obj = jsonArray.getJSONObject(i);
				Map<String, String> shopItem = new HashMap<String, String>();
				shopItem.put("status", obj.getString("status"));
				shopItem.put("shortname", obj.getString("shortname"));
				shopItem.put("name", obj.getString("name"));
				shopItem.put("detail", obj.getString("description"));
				shopItem.put("id", obj.getString("propsId"));
				shopItem.put("price", obj.getString("price"));
				shopItem.put("period", obj.getString("period"));
				Log.e("zl","" + obj.getString("name"));
				shopList.add(shopItem);
			}

		}
		return shopList;
	}
}
