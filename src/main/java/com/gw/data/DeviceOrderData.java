/*
 * Holds the fields of data sent down to one device, serialisable for transport.
 */
package com.gw.data;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

import java.io.Serializable;

/**
 * Lombok generates the accessors; JSONField keeps the capitalised JSON keys, while ocpara has no
 * explicit JSON name.
 */
@Data
public class DeviceOrderData implements Serializable {

    /**
     * 产品ID
     */
    @JSONField(name ="ProductId" )
    private String ProductId;

    /**
     * 设备IMEI
     */
    @JSONField(name ="IMEI" )
    private String IMEI;

    /**
     * 设备下发数据
     */
    @JSONField(name ="Payload" )
    private String Payload;

    /**
     * 电信平台公参字段
     */
    private String ocpara;
}
