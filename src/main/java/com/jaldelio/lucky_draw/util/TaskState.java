/*
 * Maps each download-task state code to the label on its action button and picks the button
 * background for it. The label map is built once, on first use, and the same map is handed back
 * after that.
 */
package com.jaldelio.lucky_draw.util;

import android.content.Context;
import android.widget.Button;

import com.jaldelio.lucky_draw.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The states of a download task (AppInfo.getState, the "state" of the DownloadTask broadcasts and of
 * the download service's intents), with the label and look of the button that acts on each.
 * 1-7 and 13 are the tasks of the app store (wifi), 22-24 those of the "get chances" list (3G).
 */
public class TaskState {
	private static final int STATE_WAITING = 1;// 等待下载
	private static final int STATE_DOWNLOADING = 2;// 下载中
	private static final int STATE_PAUSED = 3;// 已暂停(或出错停止)
	private static final int STATE_DOWNLOADED = 4;// 下载完成，待安装
	private static final int STATE_INSTALLING = 5;// 安装中
	private static final int STATE_INSTALLED = 6;// 已安装
	private static final int STATE_ACTIVATED = 7;// 已试玩
	private static final int STATE_FAILED = 13;// 下载失败
	private static final int STATE_NEW_TASK = 14;// 新增任务
	private static final int STATE_CTASK_DOWNLOADING = 22;// 下载中(3G)
	private static final int STATE_CTASK_PAUSED = 23;// 暂停中(3G)
	private static final int STATE_CTASK_COMPLETE = 24;// 下载完成(3G)

	/**
	 * Filled lazily by getTaskStateMap. Callers get this shared map itself, so an edit by one
	 * caller is seen by all.
	 */
	private static Map<Integer, String> taskStateMap;

	/** 各状态下操作按钮上的文字 */
	public static Map<Integer, String> getTaskStateMap() {
		if (taskStateMap == null) {
			taskStateMap = new HashMap<Integer, String>();
			taskStateMap.put(STATE_WAITING, "等待");
			taskStateMap.put(STATE_DOWNLOADING, "暂停");
			taskStateMap.put(STATE_PAUSED, "继续");
			taskStateMap.put(STATE_DOWNLOADED, "安装");
			taskStateMap.put(STATE_INSTALLING, "安装中");
			taskStateMap.put(STATE_INSTALLED, "打开");
			taskStateMap.put(STATE_ACTIVATED, "打开");
			taskStateMap.put(STATE_FAILED, "重新下载");
			// A new task shows the same label as a waiting one, and the 3G states reuse the labels
			// of their wifi counterparts.
			taskStateMap.put(STATE_NEW_TASK, "等待");
			taskStateMap.put(STATE_CTASK_DOWNLOADING, "暂停");
			taskStateMap.put(STATE_CTASK_PAUSED, "继续");
			taskStateMap.put(STATE_CTASK_COMPLETE, "安装");
		}
		return taskStateMap;
	}

	/** 按状态设置按钮的背景：安装、打开为绿色，安装中为灰色，其余为橙色 */
	public static void setButtonView(int state, Context context, Button button) {
		// States with no case here (waiting, downloading, paused, failed and new) get the orange
		// background, as does any unknown code.
		switch (state) {
		case STATE_DOWNLOADED:
		case STATE_INSTALLED:
		case STATE_ACTIVATED:
		case STATE_CTASK_COMPLETE:
			button.setBackgroundResource(R.drawable.button_green);
			break;
		case STATE_INSTALLING:
			button.setBackgroundResource(R.drawable.button_grey);
			break;
		default:
			button.setBackgroundResource(R.drawable.button_orange);
			break;
		}
	}
}
