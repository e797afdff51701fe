/*
 * Assigns integer codes 0 and 1 to the two message kinds.
 */
package com.gw.enumeration;

public enum EnumIOTMessageType {

    设备状态(0),
    上传数据(1);

    private final int status;

    EnumIOTMessageType(int status){
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
