package com.gw.data;

import lombok.Data;

import java.io.Serializable;

/**
 * 设备信息
 */
@Data
public class IOTDevice implements Serializable {

    /**
     * 产品ID
     */
    private String productid;

    /**
     * 设备代码
     */
    private String devicename;
}
