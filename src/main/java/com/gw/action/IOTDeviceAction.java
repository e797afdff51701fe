/*
 * Wraps a remote IoT service's REST endpoints for listing, fetching, adding, updating and deleting
 * devices, sending commands and posting simulated uplink data. The constructor fills one
 * RequestHeaderData with the base URL and credentials, and every method hands it to a static
 * HttpClientUtil call that signs and sends the request. Each method starts from an empty
 * IOTDeviceOutData and returns it unchanged when a caught exception occurs. Failed requests and
 * non-200 replies therefore both reach the caller as an empty object.
 */
package com.gw.action;

import com.alibaba.fastjson.JSONObject;
import com.gw.common.HttpClientUtil;
import com.gw.data.DeviceOrderData;
import com.gw.data.IOTDevice;
import com.gw.data.IOTDeviceOutData;
import com.gw.data.RequestHeaderData;
import com.gw.enumeration.EnumIOTProtocolType;

import java.io.IOException;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 设备控制
 */
public class IOTDeviceAction
{
	private static Logger log = LoggerFactory.getLogger(IOTDeviceAction.class);
	/**
	 * Built once in the constructor and shared by every request this instance sends.
	 */
	private RequestHeaderData requestHeaderData;

	public IOTDeviceAction(String url, String appId, String secretKey,
			String account, String password)
	{
		this.requestHeaderData = new RequestHeaderData();
		requestHeaderData.setUrl(url);
		requestHeaderData.setAccount(account);
		requestHeaderData.setAppId(appId);
		requestHeaderData.setSecretKey(secretKey);
		// Only the MD5 hex digest of the password is kept, so the digest is what goes into the
		// password header and into each request signature.
		requestHeaderData.setPassword(DigestUtils.md5Hex(password));
	}

	/*
	 * 获得设备列表
	 */
	public IOTDeviceOutData getDevices(int pageIndex, int pageSize,
			String orderBy, String order)
	{
		IOTDeviceOutData json = new IOTDeviceOutData();
		try
		{
			// The ints become decimal strings (pageIndex 2 becomes "2") because the paged GET
			// sends them as headers and also concatenates them into its signature.
			json = HttpClientUtil.NicoShenIOTGet("/Device", requestHeaderData,
					String.valueOf(pageIndex), String.valueOf(pageSize),
					orderBy, order);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return json;
	}

	/*
	 * 根据产品代码和设备代码来获取指定的设备信息
	 */
	public IOTDeviceOutData getDevices(String productId, String deviceCode)
	{
		IOTDeviceOutData json = new IOTDeviceOutData();
		try
		{
			// Both codes are inserted into the path as given, e.g. P1 and D9 give /Device/P1/D9.
			json = HttpClientUtil
					.NicoShenIOTGet("/Device/" + productId + "/" + deviceCode,
							requestHeaderData);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return json;
	}
	/*
	 * 增加设备
	 */
	public IOTDeviceOutData addDevice(IOTDevice deviceData)
	{
		IOTDeviceOutData json = new IOTDeviceOutData();
		// Only IOException is caught here, so a runtime exception from JSON conversion reaches the
		// caller.
		try
		{
			// Serializing and parsing back turns the bean into the JSONObject body the POST helper
			// takes, using fastjson's field names.
			JSONObject jsonObject = JSONObject
					.parseObject(JSONObject.toJSONString(deviceData));
			log.info("添加设备信息：" + JSONObject.toJSONString(deviceData));
			json = HttpClientUtil.NicoShenIOTPost("/Device", requestHeaderData,
					jsonObject);
			log.info("添加设备返回数据：" + json.toString());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return json;
	}

	/*
	 * 更新设备信息
	 */
	public IOTDeviceOutData editDevice(IOTDevice deviceData)
	{
		IOTDeviceOutData json = new IOTDeviceOutData();
		try
		{
			JSONObject jsonObject = JSONObject
					.parseObject(JSONObject.toJSONString(deviceData));
			log.info("更新设备信息：" + JSONObject.toJSONString(deviceData));
			// The target path comes from the same object's productid and devicename, while the
			// whole object is also sent as the body.
			json = HttpClientUtil.NicoShenIOTPut(
					"/Device/" + deviceData.getProductid() + "/"
							+ deviceData.getDevicename(),
					requestHeaderData, jsonObject);
			log.info("更新设备返回数据：" + json.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return json;
	}

	/*
	 * 删除设备 根据产品代码和设备代码来删除指定的设备
	 */
	public IOTDeviceOutData deleteDevice(String productId, String deviceCode)
	{
		IOTDeviceOutData json = new IOTDeviceOutData();
		try
		{
			// No body is sent; the path alone identifies the device.
			json = HttpClientUtil
					.NicoShenIOTDelete("/Device/" + productId + "/" + deviceCode,
							requestHeaderData);
			log.info("删除设备返回数据：" + json.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return json;
	}
	
	/*
	 * 下发命令到设备
	 */
	public IOTDeviceOutData CommandToDevice(EnumIOTProtocolType protocol,String productId,String deviceCode,String payload,String ocpara)
	{
		IOTDeviceOutData json = new IOTDeviceOutData();
		try
		{
			DeviceOrderData deviceOrderData = new DeviceOrderData();
			deviceOrderData.setProductId(productId);
			// The device code travels in the IMEI field of the order body.
			deviceOrderData.setIMEI(deviceCode);
			deviceOrderData.setPayload(payload);
			deviceOrderData.setOcpara(ocpara);
			
			JSONObject jsonObject = JSONObject
					.parseObject(JSONObject.toJSONString(deviceOrderData));
			log.info("下发设备信息：" + JSONObject.toJSONString(deviceOrderData));
			// The endpoint suffix comes from the protocol enum's getMethods value, so one method
			// serves every listed protocol.
			json = HttpClientUtil.NicoShenIOTPost("/Command/"+protocol.getMethods(), requestHeaderData,
					jsonObject);
			log.info("下发设备命令返回数据：" + json.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return json; 
	}
	/*
	 * 上行数据模拟
	 */
	public IOTDeviceOutData AddData(EnumIOTProtocolType protocol,Object object)
	{
		IOTDeviceOutData json = new IOTDeviceOutData();
		try
		{
			// Any object is accepted; its fastjson serialization is the posted uplink body.
			JSONObject jsonObject = JSONObject
			.parseObject(JSONObject.toJSONString(object));
			log.info("上行数据：" + JSONObject.toJSONString(object));
			json = HttpClientUtil.NicoShenIOTPost("/Data/"+protocol.getMethods(), requestHeaderData,
			jsonObject);
			log.info("上行数据命令返回数据：" + json.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return json;
	}
}
