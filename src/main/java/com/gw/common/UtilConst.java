package com.gw.common;

public class UtilConst
{
	
	/**
	 * 请求提示 http client无响应
	 */
	public static final String HTTP_CLIENT_UNRESPONSIVE = "提示：请求无响应！";
	
	/**
	 * 请求提示 http client错误
	 */
	public static final String HTTP_CLIENT_ERROR = "提示：请求出错！";
}
