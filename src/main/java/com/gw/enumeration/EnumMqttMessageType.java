/*
 * Gives the four MQTT message kinds codes 0 to 3, equal to their ordinals.
 */
package com.gw.enumeration;

public enum EnumMqttMessageType {

    客户端消息(0),
    客户端连接(1),
    客户端断开(2),
    下发数据(3);

    private final int status;

    EnumMqttMessageType(int status){
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
