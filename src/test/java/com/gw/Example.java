/*
 * Runs each IOTDeviceAction call once and prints each answer; with no arguments it targets a local
 * platform on port 8080 with demo credentials.
 */
package com.gw;

import com.gw.action.IOTDeviceAction;
import com.gw.data.IOTDevice;
import com.gw.enumeration.EnumIOTProtocolType;

import java.util.Collections;

/*
 * 示例：参数 url appid secretkey account password，默认为平台替身（stubs/）的账号
 */
public class Example
{
	public static void main(String[] args)
	{
		String[] a = {"http://localhost:8080", "demo-app", "demo-secret", "demo", "demo-password"};
		// Arguments replace the defaults from the front, so two arguments change only url and
		// appid; arguments past the fifth are ignored.
		System.arraycopy(args, 0, a, 0, Math.min(args.length, a.length));
		IOTDeviceAction action = new IOTDeviceAction(a[0], a[1], a[2], a[3], a[4]);

		IOTDevice device = new IOTDevice();
		device.setProductid("p1");
		// One IOTDevice is reused: after the loop its devicename is sensor-1, the device the later
		// edit, get and command calls name.
		for (String name : new String[] {"sensor-2", "sensor-1"})
		{
			device.setDevicename(name);
			System.out.println("add: " + action.addDevice(device));
		}
		// With page size 1 in ascending devicename order, page 1 holds sensor-1 and page 2
		// sensor-2, whatever order they were added in.
		System.out.println("list page 1: " + action.getDevices(1, 1, "devicename", "asc"));
		System.out.println("list page 2: " + action.getDevices(2, 1, "devicename", "asc"));
		System.out.println("get: " + action.getDevices("p1", "sensor-1"));
		System.out.println("edit: " + action.editDevice(device));
		System.out.println("command: " + action.CommandToDevice(EnumIOTProtocolType.MQTT协议, "p1", "sensor-1", "开灯", "ocpara"));
		System.out.println("uplink: " + action.AddData(EnumIOTProtocolType.MQTT协议, Collections.singletonMap("temperature", 21.5)));
		System.out.println("delete: " + action.deleteDevice("p1", "sensor-2"));
	}
}
