/*
 * Holds one request's outcome; error starts as NETWORK_ERROR and HttpUtil.request replaces it with
 * the server's code, filling dataList, data or soJsonString by request type.
 */
package com.alnovio.gaitsdk.net;

import java.io.Serializable;
import java.util.List;

/**
 * 请求结果
 */
public final class Result implements Serializable {
	private static final long serialVersionUID = 5685436363626302889L;
	public static final int   NETWORK_ERROR     = -1;
	/** 错误标识位 */
	public int                error             = NETWORK_ERROR;
	/** 错误描述信息 */
	public String             message;
	/* 序列化的Json串 */
	public String soJsonString;
	/* 序列化dataList数组 */
	public List         dataList;
	/* 序列化data对象 */
	public Object       data;
}
