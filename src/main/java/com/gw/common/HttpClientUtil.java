/*
 * Sends signed HTTP requests to the IoT service and maps JSON replies onto IOTDeviceOutData. Every
 * helper appends its path to the base URL from RequestHeaderData and attaches authentication
 * headers. It executes on a client created for that call alone and closed in a finally block, and
 * it parses the body only when the status is 200. All helpers but the paged GET take their headers
 * from dealHeader, which recomputes the timestamp and signature each time. The paged GET builds
 * its own headers because its signature also covers paging and sort values.
 */
package com.gw.common;

import com.alibaba.fastjson.JSONObject;
import com.gw.data.IOTDeviceOutData;
import com.gw.data.RequestHeaderData;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientUtil
{
	private static Logger log = LoggerFactory.getLogger(HttpClientUtil.class);

	/**
	 * A status other than 200 is logged and yields an empty IOTDeviceOutData rather than an
	 * exception, while transport failures still throw IOException.
	 */
	public static IOTDeviceOutData NicoShenIOTGet(String url, RequestHeaderData requestHeaderData)
			throws ClientProtocolException, IOException
	{

		// A new client per call means no connections are reused between requests; finally closes
		// it even when execute throws.
		CloseableHttpClient httpclient = HttpClients.createDefault();
		try
		{
			// 获得Http客户端(可以理解为:你得先有一个浏览器;注意:实际上HttpClient与浏览器是不一样的)
			IOTDeviceOutData data = new IOTDeviceOutData();
			// 创建Get请求
			HttpGet httpGet = new HttpGet(requestHeaderData.getUrl()+url);

			// 设置 header信息
			Map<String, String> headers = dealHeader(requestHeaderData);
			for (Map.Entry<String, String> entry : headers.entrySet())
			{
				httpGet.addHeader(entry.getKey(), entry.getValue());
			}
			HttpResponse response = httpclient.execute(httpGet);
			// 判断状态码是否为200
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK)
			{
				String conResult = EntityUtils.toString(response.getEntity());
				log.info("NicoShenIOTPost conResult:" + conResult);
				// fastjson maps reply fields by name onto IOTDeviceOutData.
				data = JSONObject.parseObject(conResult, IOTDeviceOutData.class);
			}
			else
			{
				log.error("doPost(String url, String body) error" + statusCode);
			}
			return data;
		}
		finally
		{
			httpclient.close();
		}
	}

	/**
	 * Signed POST with a JSON body; status handling matches the GET.
	 */
	public static IOTDeviceOutData NicoShenIOTPost(String url,RequestHeaderData requestHeaderData, JSONObject jsonParam)
			throws ClientProtocolException, IOException
	{

		CloseableHttpClient httpclient = HttpClients.createDefault();
		try
		{
			IOTDeviceOutData data = new IOTDeviceOutData();
			HttpPost httppost = new HttpPost(requestHeaderData.getUrl()+url);
			Map<String, String> headers = dealHeader(requestHeaderData);
			for (Map.Entry<String, String> entry : headers.entrySet())
			{
				httppost.addHeader(entry.getKey(), entry.getValue());
			}
		
			// The JSON text is encoded as UTF-8 bytes so non-ASCII content arrives intact.
			StringEntity entity = new StringEntity(jsonParam.toString(), "utf-8");
			//解决中文乱码问题    
			entity.setContentEncoding("UTF-8");    
			entity.setContentType("application/json");
			httppost.setEntity(entity);
			HttpResponse response = httpclient.execute(httppost);
			// 判断状态码是否为200
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK)
			{
				String conResult = EntityUtils.toString(response.getEntity());
				log.info("NicoShenIOTPost conResult:" + conResult);
				data = JSONObject.parseObject(conResult, IOTDeviceOutData.class);
			}
			else
			{
				log.error("doPost(String url, String body) error" + statusCode);
			}
			return data;
		}
		finally
		{
			httpclient.close();
		}
	}

	/**
	 * Same flow as the POST using PUT, but the reply body is not logged.
	 */
	public static IOTDeviceOutData NicoShenIOTPut(String url, RequestHeaderData requestHeaderData, JSONObject jsonParam)
			throws IOException
	{
		IOTDeviceOutData data = new IOTDeviceOutData();

		CloseableHttpClient httpClient = HttpClients.createDefault();
		try
		{
			HttpPut httpPut = new HttpPut(requestHeaderData.getUrl()+url);
			Map<String, String> headers = dealHeader(requestHeaderData);
			for (Map.Entry<String, String> entry : headers.entrySet())
			{
				httpPut.addHeader(entry.getKey(), entry.getValue());
			}
		
			StringEntity entity = new StringEntity(jsonParam.toString(), "utf-8");
			//解决中文乱码问题    
			entity.setContentEncoding("UTF-8");    
			entity.setContentType("application/json");
			httpPut.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPut);
			// 判断状态码是否为200
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK)
			{
				String conResult = EntityUtils.toString(response.getEntity());
				data = JSONObject.parseObject(conResult, IOTDeviceOutData.class);
			}
			else
			{
				log.error("doPost(String url, String body) error" + statusCode);
			}
			return data;
		}
		finally
		{
			httpClient.close();
		}
	}

	/**
	 * Signed DELETE without a body; the path alone names the target.
	 */
	public static IOTDeviceOutData NicoShenIOTDelete(String url, RequestHeaderData requestHeaderData)
			throws IOException
	{
		IOTDeviceOutData data = new IOTDeviceOutData();

		CloseableHttpClient httpClient = HttpClients.createDefault();
		try
		{
			HttpDelete httpDelete = new HttpDelete(requestHeaderData.getUrl()+url);
			Map<String, String> headers = dealHeader(requestHeaderData);
			for (Map.Entry<String, String> entry : headers.entrySet())
			{
				httpDelete.addHeader(entry.getKey(), entry.getValue());
			}
			HttpResponse response = httpClient.execute(httpDelete);
			// 判断状态码是否为200
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK)
			{
				String conResult = EntityUtils.toString(response.getEntity());
				data = JSONObject.parseObject(conResult, IOTDeviceOutData.class);
			}
			else
			{
				log.error("doPost(String url, String body) error" + statusCode);
			}
			return data;
		}
		finally
		{
			httpClient.close();
		}
	}

	/**
	 * Paging and sort options travel as headers and enter the signature, so the headers are set
	 * here directly instead of through dealHeader.
	 */
	public static IOTDeviceOutData NicoShenIOTGet(String url, RequestHeaderData requestHeaderData, String pageIndex,
			String pageSize, String orderBy, String order) throws ClientProtocolException, IOException
	{

		CloseableHttpClient httpclient = HttpClients.createDefault();
		try
		{
			// 获得Http客户端(可以理解为:你得先有一个浏览器;注意:实际上HttpClient与浏览器是不一样的)
			IOTDeviceOutData data = new IOTDeviceOutData();
			// 创建Get请求
			HttpGet httpGet = new HttpGet(requestHeaderData.getUrl()+url);
		
	        httpGet.addHeader("Content-type","application/json");  
	        httpGet.addHeader("account", requestHeaderData.getAccount());  
	        httpGet.addHeader("appid", requestHeaderData.getAppId());  
	        httpGet.addHeader("orderby", orderBy);  
	        httpGet.addHeader("order", order);
	        httpGet.addHeader("password", requestHeaderData.getPassword());  
	        // Whole seconds by integer division, e.g. 1234567 ms gives "1234"; it is computed once
	        // so the header and the signature carry the same value.
	        String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis()/1000);
	        httpGet.addHeader("pageindex", pageIndex);//当前页数
	        httpGet.addHeader("pagesize", pageSize);//分页记录条数
	        httpGet.addHeader("secretkey", requestHeaderData.getSecretKey());    
	        httpGet.addHeader("timestamp", timestamp);
	        // Parts are joined without separators in this fixed order, e.g. account a, appId b,
	        // orderBy c, order d, pages 1 and 10, password e, secretKey f, timestamp 99 give
	        // "abcd110ef99"; reordering any part changes the MD5 digest.
	        String signature = requestHeaderData.getAccount()+requestHeaderData.getAppId()+orderBy+order+pageIndex+pageSize+requestHeaderData.getPassword()+requestHeaderData.getSecretKey()+timestamp;
	        httpGet.addHeader("signature", DigestUtils.md5Hex(signature));    
			HttpResponse response = httpclient.execute(httpGet);
			// 判断状态码是否为200
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK)
			{
				String conResult = EntityUtils.toString(response.getEntity());
				log.info("NicoShenIOTPost conResult:" + conResult);
				data = JSONObject.parseObject(conResult, IOTDeviceOutData.class);
			}
			else
			{
				log.error("doPost(String url, String body) error" + statusCode);
			}
			return data;
		}
		finally
		{
			httpclient.close();
		}
	}
	/**
	 * Builds headers for the unpaged requests: JSON content type, the credentials, a timestamp in
	 * whole seconds and an MD5 hex signature. Because the timestamp is read here, each call gets a
	 * fresh signature.
	 */
	private static Map<String,String> dealHeader(RequestHeaderData requestHeaderData)
	{
		// HashMap fixes no header order, which does not matter because the signature is computed
		// from the field values.
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-type","application/json");//指定报文头部
		headers.put("account", requestHeaderData.getAccount());  
		headers.put("appid", requestHeaderData.getAppId());  
		headers.put("password", requestHeaderData.getPassword());  
        String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis()/1000);
		headers.put("secretkey", requestHeaderData.getSecretKey());    
		headers.put("timestamp", timestamp);
        // Account, appId, password, secretKey and timestamp are concatenated in that order, e.g.
        // a, b, c, d and 99 hash the string "abcd99".
        String signature = requestHeaderData.getAccount()+requestHeaderData.getAppId()+requestHeaderData.getPassword()+requestHeaderData.getSecretKey()+timestamp;
		headers.put("signature", DigestUtils.md5Hex(signature));

		return headers;
	}

}
