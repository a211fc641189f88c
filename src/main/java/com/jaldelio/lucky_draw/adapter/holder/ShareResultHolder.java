/*
 * Turns a JSON array of share results into string maps, then shows each map in a row as a phone
 * number with its status.
 */
package com.jaldelio.lucky_draw.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareResultHolder
{
	public TextView tvNumber;
	public TextView tvStatus;

	public ShareResultHolder(View convertView)
	{
		tvNumber = (TextView) convertView.findViewById(R.id.number_share_item);
		tvStatus = (TextView) convertView.findViewById(R.id.status_share_item);
	}
	public void setData(Context context, Map<String, String> map)
	{
		// The status text comes from the errInfo field, which parseJson stores under the key
		// status.
		tvStatus.setText(map.get("status"));
		tvNumber.setText(map.get("phone"));
	}	
	 
	
	/**
	 * Each object becomes a map with the keys status, phone, message and canShared, and setData
	 * reads only the first two. A null or empty array returns an empty list rather than null.
	 */
	public static List<Map<String, String>> parseJson(JSONArray jsonArray)
	{

		List<Map<String, String>> shareList = new ArrayList<Map<String, String>>();
		if (jsonArray != null && jsonArray.size() > 0)
		{

			for (int i = 0; i < jsonArray.size(); i++)
			{
				JSONObject obj = jsonArray.getJSONObject(i);
				Map<String, String> shareInfo = new HashMap<String, String>();
				shareInfo.put("status", obj.getString("errInfo"));
			
				shareInfo.put("phone", obj.getString("phone"));
				shareInfo.put("message", obj.getString("shareMessage"));
				shareInfo.put("canShared", obj.getString("canShared"));
		 
				shareList.add(shareInfo);
			}

		}
		return shareList;
	}
}
