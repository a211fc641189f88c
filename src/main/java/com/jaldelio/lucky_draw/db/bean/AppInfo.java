/*
 * Holds an app's store data together with its local download state, and builds instances from
 * fastjson objects. parseJson(JSONObject) reads the store fields through the long constructor and
 * the rest through setters. The array overloads loop over elements, and parseJsonToPack branches
 * on each element's type. The parsers leave state, filePath, tempFilePath, progress and
 * hasDownloaded at their defaults and isComplete at -1; these change only through setters. Being
 * Serializable lets an instance travel whole in an Intent extra, as IndexAppInfoAdapter sends it.
 */
package com.jaldelio.lucky_draw.db.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One app of the store and of the download tasks. The server's app lists carry the fields under
 * the names used here; the local app table (DBOpenHelper) keeps them in columns of the same names.
 */
public class AppInfo implements Serializable {
	private String appId;
	private String appLogoUrl;
	private String appName;
	private long appSize;// 字节
	private int luckyBeansNum;
	private float lotteryNum;// 下载可获得的抽奖机会
	private int luckyBeans;// 试玩可获得的幸运豆
	private float lottery;
	private String appDesc;
	private String appUrl;
	private String version;
	private String MD5;
	private String appPicUrls;// 截图地址，以";"分隔
	private String activationStatus;// NONE, TODAY, TOMORROW, INVALID
	private int mode;
	private int state;// 下载状态，见TaskState
	private boolean hasDownloaded;
	private String taskId;
	/**
	 * Starts at -1 rather than 0, so an instance whose completion was never set can be told apart
	 * from one explicitly set to 0.
	 */
	private int isComplete = -1;
	private String filePath;
	private String tempFilePath;
	private int awardCount;
	private int hasAwardCount;
	private int minimumActivationTime;// 试玩时长，秒
	private String systemRequirement;
	private String tips;
	private String appPackageName;
	private boolean hasActivationAwarded;
	private int progress;// 下载进度，百分比
	private String type;// 搜索结果：APP 或 PACK

	public AppInfo() {
	}

	/**
	 * Short form used by parseJsonToPack for packs. Every other field keeps its default: 0, false
	 * or null, and -1 for isComplete.
	 */
	public AppInfo(String appId, String appLogoUrl, String appName, String appUrl) {
		this.appId = appId;
		this.appLogoUrl = appLogoUrl;
		this.appName = appName;
		this.appUrl = appUrl;
	}

	public AppInfo(String appId, String appLogoUrl, String appName, long appSize, int luckyBeansNum,
			float lotteryNum, int luckyBeans, float lottery, String appDesc, String appUrl, String version,
			String MD5, String appPicUrls, String activationStatus) {
		this.appId = appId;
		this.appLogoUrl = appLogoUrl;
		this.appName = appName;
		this.appSize = appSize;
		this.luckyBeansNum = luckyBeansNum;
		this.lotteryNum = lotteryNum;
		this.luckyBeans = luckyBeans;
		this.lottery = lottery;
		this.appDesc = appDesc;
		this.appUrl = appUrl;
		this.version = version;
		this.MD5 = MD5;
		this.appPicUrls = appPicUrls;
		this.activationStatus = activationStatus;
	}

	/**
	 * 解析一个app
	 */
	public static AppInfo parseJson(JSONObject object) {
		// fastjson's get*Value methods give 0 or false for a missing key, while getString gives
		// null. A sparse object therefore yields zeros for numbers and nulls for text instead of
		// failing.
		AppInfo app = new AppInfo(object.getString("appId"), object.getString("appLogoUrl"),
				object.getString("appName"), object.getLongValue("appSize"), object.getIntValue("luckyBeansNum"),
				object.getFloatValue("lotteryNum"), object.getIntValue("luckyBeans"), object.getFloatValue("lottery"),
				object.getString("appDesc"), object.getString("appUrl"), object.getString("version"),
				object.getString("MD5"), object.getString("appPicUrls"), object.getString("activationStatus"));
		// Fields beyond the constructor's fourteen are filled one by one here; a new JSON field
		// needs both a setter call here and a field above.
		app.setMode(object.getIntValue("mode"));
		app.setTaskId(object.getString("taskId"));
		app.setAwardCount(object.getIntValue("awardCount"));
		app.setHasAwardCount(object.getIntValue("hasAwardCount"));
		app.setMinimumActivationTime(object.getIntValue("minimumActivationTime"));
		app.setSystemRequirement(object.getString("systemRequirement"));
		app.setTips(object.getString("tips"));
		app.setAppPackageName(object.getString("appPackageName"));
		app.setHasActivationAwarded(object.getBooleanValue("hasActivationAwarded"));
		return app;
	}

	/**
	 * 解析app列表
	 */
	public static List<AppInfo> parseJson(JSONArray array) {
		List<AppInfo> list = new ArrayList<AppInfo>();
		// Each element goes through the single-object parser, so the missing-key defaults apply
		// per app; an empty array gives an empty list.
		for (int i = 0; i < array.size(); i++) {
			list.add(parseJson(array.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * 解析搜索结果：应用(type "APP")按app解析；专题(type "PACK")的id、name、url(图片)
	 * 放进appId、appName、appLogoUrl
	 */
	public static List<AppInfo> parseJsonToPack(JSONArray array) {
		List<AppInfo> list = new ArrayList<AppInfo>();
		for (int i = 0; i < array.size(); i++) {
			JSONObject object = array.getJSONObject(i);
			AppInfo app;
			// Case is ignored here, so "pack" and "Pack" both take this branch. equalsIgnoreCase
			// on a null type returns false, so an element without a type falls through to the full
			// app parse.
			if ("PACK".equalsIgnoreCase(object.getString("type"))) {
				// A pack's id, name and picture URL go into appId, appName and appLogoUrl. For
				// example, id "7", name "Puzzles", url "p.png" gives appId "7", appName "Puzzles",
				// appLogoUrl "p.png", with every store field left at its default.
				app = new AppInfo(object.getString("id"), object.getString("url"), object.getString("name"), "");
			} else {
				app = parseJson(object);
			}
			// Set after either branch and stored as received, so a caller comparing getType to
			// "PACK" exactly may see a differently cased string that still took the pack branch.
			app.type = object.getString("type");
			list.add(app);
		}
		return list;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppLogoUrl() {
		return appLogoUrl;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public long getAppSize() {
		return appSize;
	}

	public int getLuckyBeansNum() {
		return luckyBeansNum;
	}

	public float getLotteryNum() {
		return lotteryNum;
	}

	public int getLuckyBeans() {
		return luckyBeans;
	}

	public float getLottery() {
		return lottery;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public String getVersion() {
		return version;
	}

	public String getMD5() {
		return MD5;
	}

	public String getAppPicUrls() {
		return appPicUrls;
	}

	public String getActivationStatus() {
		return activationStatus;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isHasDownloaded() {
		return hasDownloaded;
	}

	public void setHasDownloaded(boolean hasDownloaded) {
		this.hasDownloaded = hasDownloaded;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public int getIsComplete() {
		return isComplete;
	}

	public void setIsComplete(int isComplete) {
		this.isComplete = isComplete;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getTempFilePath() {
		return tempFilePath;
	}

	public void setTempFilePath(String tempFilePath) {
		this.tempFilePath = tempFilePath;
	}

	public int getAwardCount() {
		return awardCount;
	}

	public void setAwardCount(int awardCount) {
		this.awardCount = awardCount;
	}

	public int getHasAwardCount() {
		return hasAwardCount;
	}

	public void setHasAwardCount(int hasAwardCount) {
		this.hasAwardCount = hasAwardCount;
	}

	public int getMinimumActivationTime() {
		return minimumActivationTime;
	}

	public void setMinimumActivationTime(int minimumActivationTime) {
		this.minimumActivationTime = minimumActivationTime;
	}

	public String getSystemRequirement() {
		return systemRequirement;
	}

	public void setSystemRequirement(String systemRequirement) {
		this.systemRequirement = systemRequirement;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public boolean isHasActivationAwarded() {
		return hasActivationAwarded;
	}

	public void setHasActivationAwarded(boolean hasActivationAwarded) {
		this.hasActivationAwarded = hasActivationAwarded;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * 下载进度(百分比)，与getProgress同一个值
	 */
	public void setRate(int rate) {
		this.progress = rate;
	}

	public String getType() {
		return type;
	}
}
