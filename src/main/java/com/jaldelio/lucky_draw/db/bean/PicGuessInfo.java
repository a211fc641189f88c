/*
 * Keeps the picture-guess game's shared state in static fields: result codes for image loading,
 * the question data and a count of loaded images.
 */
package com.jaldelio.lucky_draw.db.bean;

import android.graphics.Bitmap;

//图片竞猜游戏当前图片下载状态
public class PicGuessInfo {
	// 当前游戏所需图片已全部下载完成
	public static final int PIC_ALL_LOADED = 1;
	// 当前加载完成一张图片
	public static final int PIC_ONE_LOADED = 0;
	// 所需图片未完成下载，内存不足异常
	public static final int OUTOf_MEMORY_ERROR = 2;
	//图片加载失败
	 public static final int PIC_LOADED_FAIL = 3;
	
   public static Bitmap[] itemBitmaps = null;
   public static String[] questions = null;
	public static String[][] options = null;
	public static String[] answers = null;
	public static String[] questionsId = null;
	// 当前用户游戏编号 userGameId
	public static String userGameId;
	
	/*当前加载完成图片数量*/
	public static int imageLoaded = 0;
	/**
	 * Synchronized on the class so several loader threads can call it at once without losing
	 * increments.
	 */
	public synchronized static void add() {
	    imageLoaded++;
	}
}
