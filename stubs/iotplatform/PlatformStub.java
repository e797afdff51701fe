/*
 * Stand-in for the IoT platform's REST API, which cannot be had here; it is not the platform.
 * It serves one account, keeps devices and their commands in memory, and computes each
 * answer from what it is sent, so that IOTDeviceAction and HttpClientUtil run for real.
 */
package iotplatform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;

public class PlatformStub
{
	private final String appId, secretKey, account, password;
	private final Map<String, JSONObject> devices = new LinkedHashMap<>();
	private HttpServer server;

	private PlatformStub(String appId, String secretKey, String account, String password)
	{
		this.appId = appId;
		this.secretKey = secretKey;
		this.account = account;
		this.password = DigestUtils.md5Hex(password);
	}

	/** Starts the stand-in on localhost; port 0 takes a free port. */
	public static PlatformStub start(int port, String appId, String secretKey, String account, String password)
			throws IOException
	{
		PlatformStub stub = new PlatformStub(appId, secretKey, account, password);
		stub.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		stub.server.createContext("/", stub::handle);
		stub.server.start();
		return stub;
	}

	public String url()
	{
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	/** Arguments: port appid secretkey account password. */
	public static void main(String[] args) throws IOException
	{
		String[] a = {"8080", "demo-app", "demo-secret", "demo", "demo-password"};
		System.arraycopy(args, 0, a, 0, Math.min(args.length, a.length));
		PlatformStub stub = start(Integer.parseInt(a[0]), a[1], a[2], a[3], a[4]);
		System.out.println("IoT platform stand-in at " + stub.url() + " for appid " + a[1] + ", account " + a[3]);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String method = exchange.getRequestMethod();
			String[] path = exchange.getRequestURI().getPath().split("/");
			if (!signed(exchange.getRequestHeaders(), method.equals("GET") && path.length == 2))
			{
				exchange.sendResponseHeaders(401, -1);
				return;
			}
			String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
					.lines().collect(Collectors.joining("\n"));
			JSONObject answer = answer(method, path, exchange.getRequestHeaders(), JSON.parseObject(body));
			if (answer == null)
			{
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(bytes);
			}
		}
		finally
		{
			exchange.close();
		}
	}

	/** The account must match, and the signature too: the paged list signs its paging headers as well. */
	private boolean signed(Headers h, boolean pagedList)
	{
		String paging = pagedList ? h.getFirst("orderby") + h.getFirst("order") + h.getFirst("pageindex")
				+ h.getFirst("pagesize") : "";
		String signature = DigestUtils.md5Hex(account + appId + paging + password + secretKey + h.getFirst("timestamp"));
		return appId.equals(h.getFirst("appid")) && secretKey.equals(h.getFirst("secretkey"))
				&& account.equals(h.getFirst("account")) && password.equals(h.getFirst("password"))
				&& signature.equals(h.getFirst("signature"));
	}

	/** The answer to a request, or null for a path the platform does not serve. */
	private JSONObject answer(String method, String[] path, Headers h, JSONObject body)
	{
		String route = method + " " + (path.length > 1 ? path[1] : "") + " " + path.length;
		switch (route)
		{
		case "POST Device 2":
			String key = body.getString("productid") + "/" + body.getString("devicename");
			if (devices.containsKey(key))
			{
				return result(409, "device " + key + " exists already", null);
			}
			devices.put(key, body);
			return result(200, "added", body);
		case "GET Device 2":
			Comparator<JSONObject> order = Comparator.comparing(d -> String.valueOf(d.get(h.getFirst("orderby"))));
			int index = Integer.parseInt(h.getFirst("pageindex")), size = Integer.parseInt(h.getFirst("pagesize"));
			return result(200, "ok", devices.values().stream()
					.sorted("desc".equalsIgnoreCase(h.getFirst("order")) ? order.reversed() : order)
					.skip((long) (index - 1) * size).limit(size).collect(Collectors.toList()));
		case "GET Device 4":
		case "PUT Device 4":
		case "DELETE Device 4":
			return device(method, path[2] + "/" + path[3], body);
		case "POST Command 3":
			JSONObject device = devices.get(body.getString("ProductId") + "/" + body.getString("IMEI"));
			if (device == null)
			{
				return result(404, "no such device", null);
			}
			body.put("protocol", path[2]);
			device.put("command", body);
			return result(200, "command sent", body);
		case "POST Data 3":
			JSONObject record = new JSONObject();
			record.put("protocol", path[2]);
			record.put("data", body);
			return result(200, "data received", record);
		default:
			return null;
		}
	}

	private JSONObject device(String method, String key, JSONObject body)
	{
		JSONObject device = devices.get(key);
		if (device == null)
		{
			return result(404, "no such device: " + key, null);
		}
		if (method.equals("PUT"))
		{
			device.putAll(body);
		}
		else if (method.equals("DELETE"))
		{
			devices.remove(key);
		}
		return result(200, "ok", device);
	}

	private static JSONObject result(int code, String msg, Object data)
	{
		JSONObject result = new JSONObject();
		result.put("code", code);
		result.put("msg", msg);
		result.put("data", data);
		return result;
	}
}
