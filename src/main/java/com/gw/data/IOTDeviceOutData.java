package com.gw.data;

import lombok.Data;

import java.io.Serializable;

/**
 * 平台返回数据
 */
@Data
public class IOTDeviceOutData implements Serializable {

    /**
     * 返回码
     */
    private int code;

    /**
     * 返回信息
     */
    private String msg;

    /**
     * 返回数据
     */
    private Object data;
}
