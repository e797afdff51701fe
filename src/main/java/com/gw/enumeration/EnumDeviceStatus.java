/*
 * Maps each device state to a fixed integer code, 0 to 2, read through getStatus.
 */
package com.gw.enumeration;

public enum EnumDeviceStatus {

    未激活(0),
    在线(1),
    离线(2);

    private final int status;

    EnumDeviceStatus(int status){
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
