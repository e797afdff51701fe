/*
 * Tests IOTDeviceAction end to end against PlatformStub, a local in-memory HTTP server that is
 * started on a free port before each test and stopped after it, so no devices carry over between
 * tests. Most tests check the code field of the returned IOTDeviceOutData and the JSON the server
 * echoes in its data. One helper instead answers once from a raw socket, to check that each call
 * closes its connection.
 */
package com.gw.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gw.data.IOTDevice;
import com.gw.data.IOTDeviceOutData;
import com.gw.enumeration.EnumIOTProtocolType;

import iotplatform.PlatformStub;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/*
 * 每个功能一个测试：IOTDeviceAction 对平台替身（stubs/）发送签名请求
 */
class IOTDeviceActionTest
{
	private PlatformStub platform;
	private IOTDeviceAction action;

	@BeforeEach
	void start() throws IOException
	{
		// Port 0 takes a free port; the client must send the same four credentials, since the
		// server checks each header and the signature built from them.
		platform = PlatformStub.start(0, "app1", "secret1", "user1", "pass1");
		action = new IOTDeviceAction(platform.url(), "app1", "secret1", "user1", "pass1");
	}

	@AfterEach
	void stop()
	{
		platform.stop();
	}

	private static IOTDevice device(String productId, String deviceName)
	{
		IOTDevice device = new IOTDevice();
		device.setProductid(productId);
		device.setDevicename(deviceName);
		return device;
	}

	private IOTDeviceOutData add(String productId, String deviceName)
	{
		return action.addDevice(device(productId, deviceName));
	}

	/**
	 * Only valid for answers whose data is a single JSON object; list answers are cast to
	 * JSONArray instead.
	 */
	private static JSONObject data(IOTDeviceOutData out)
	{
		return (JSONObject) out.getData();
	}

	@Test
	void addThenGetAndSecondAddRefused()
	{
		assertEquals(200, add("p1", "d1").getCode());
		// The same product and device name form the same key on the server, so the second add is
		// refused with 409.
		assertEquals(409, add("p1", "d1").getCode());
		IOTDeviceOutData got = action.getDevices("p1", "d1");
		assertEquals(200, got.getCode());
		assertEquals("d1", data(got).getString("devicename"));
	}

	@Test
	void listIsOrderedAndPaged()
	{
		add("p1", "b");
		add("p1", "c");
		add("p1", "a");
		// The adds came in the order b, c, a; ascending with page size 2, page 1 skips 0 and keeps
		// a, b.
		JSONArray page = (JSONArray) action.getDevices(1, 2, "devicename", "asc").getData();
		assertEquals(2, page.size());
		assertEquals("a", page.getJSONObject(0).getString("devicename"));
		assertEquals("b", page.getJSONObject(1).getString("devicename"));
		// Descending gives c, b, a; page 2 skips (2-1)*2 = 2 entries and keeps only a.
		page = (JSONArray) action.getDevices(2, 2, "devicename", "desc").getData();
		assertEquals("a", page.getJSONObject(0).getString("devicename"));
		assertEquals(1, page.size());
	}

	@Test
	void editKnownDeviceOnly()
	{
		add("p1", "d1");
		assertEquals(200, action.editDevice(device("p1", "d1")).getCode());
		// d2 was never added, so the answer carries 404 in its code field.
		assertEquals(404, action.editDevice(device("p1", "d2")).getCode());
	}

	@Test
	void deletedDeviceIsGone()
	{
		add("p1", "d1");
		assertEquals(200, action.deleteDevice("p1", "d1").getCode());
		// The 404 comes in the JSON code field, in an answer that is otherwise normal.
		assertEquals(404, action.getDevices("p1", "d1").getCode());
	}

	@Test
	void commandReachesKnownDeviceOnly()
	{
		add("p1", "d1");
		// The server stores the command on the device, so reading the device back shows the fields
		// as sent; protocol comes from the request path.
		IOTDeviceOutData sent = action.CommandToDevice(EnumIOTProtocolType.MQTT协议, "p1", "d1", "开灯", "x");
		assertEquals(200, sent.getCode());
		JSONObject command = data(action.getDevices("p1", "d1")).getJSONObject("command");
		assertEquals("MQTT", command.getString("protocol"));
		assertEquals("开灯", command.getString("Payload"));
		assertEquals("x", command.getString("ocpara"));
		assertEquals(404, action.CommandToDevice(EnumIOTProtocolType.MQTT协议, "p1", "d9", "开灯", "x").getCode());
	}

	@Test
	void uplinkDataIsKeptWithItsProtocol()
	{
		// No device is added first: uplink data needs none, and the answer echoes the map under
		// data together with the protocol.
		IOTDeviceOutData out = action.AddData(EnumIOTProtocolType.LWM2M协议, Collections.singletonMap("temp", 21));
		assertEquals(200, out.getCode());
		assertEquals("LWM2M", data(out).getString("protocol"));
		assertEquals(21, data(out).getJSONObject("data").getIntValue("temp"));
	}

	@Test
	void wrongPasswordGetsEmptyAnswer()
	{
		add("p1", "d1");
		IOTDeviceAction intruder = new IOTDeviceAction(platform.url(), "app1", "secret1", "user1", "wrong");
		IOTDeviceOutData out = intruder.getDevices("p1", "d1");
		// The server refuses with 401 and no body; code 0 is the int default, so the call yields
		// an empty result rather than an exception.
		assertEquals(0, out.getCode());
		assertNull(out.getData());
	}

	/*
	 * 原始套接字上应答一次（200 或 404），再等客户端关闭连接；不关闭则读超时而失败
	 */
	private static void assertConnectionClosed(String status, Consumer<IOTDeviceAction> call) throws Exception
	{
		// Backlog 1 on loopback with a free port; here the client talks to this raw socket, not to
		// PlatformStub.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			IOTDeviceAction client = new IOTDeviceAction("http://localhost:" + server.getLocalPort(), "app1", "secret1", "user1", "pass1");
			// The call blocks until it has an answer, so it runs on its own thread while this
			// thread plays the server.
			Thread caller = new Thread(() -> call.accept(client));
			caller.start();
			try (Socket socket = server.accept())
			{
				socket.setSoTimeout(3000);
				InputStream in = socket.getInputStream();
				// One read is taken as the whole request; its content is not checked.
				in.read(new byte[8192]);
				// Content-Length 12 matches the 12 bytes of {"code":200}, so the client can read
				// the full body.
				String answer = "HTTP/1.1 " + status + "\r\nContent-Type: application/json\r\nContent-Length: 12\r\n\r\n{\"code\":200}";
				socket.getOutputStream().write(answer.getBytes(StandardCharsets.US_ASCII));
				try
				{
					// End of stream comes only when the client closes; if it keeps the connection
					// open, the read times out after 3000 ms and the test fails.
					while (in.read() != -1)
					{
					}
				}
				catch (SocketException reset)
				{
					// 未读完的应答以 RST 关闭，也算关闭
				}
			}
			// Waiting for the caller makes sure its call has finished before the next case opens a
			// new server.
			caller.join();
		}
	}

	@Test
	void everyCallClosesItsConnection() throws Exception
	{
		// Each device call is checked once, and the get is also checked with a 404 answer.
		assertConnectionClosed("200 OK", client -> client.getDevices(1, 10, "devicename", "asc"));
		assertConnectionClosed("404 Not Found", client -> client.getDevices("p1", "d1"));
		assertConnectionClosed("200 OK", client -> client.addDevice(device("p1", "d1")));
		assertConnectionClosed("200 OK", client -> client.editDevice(device("p1", "d1")));
		assertConnectionClosed("200 OK", client -> client.deleteDevice("p1", "d1"));
	}
}
