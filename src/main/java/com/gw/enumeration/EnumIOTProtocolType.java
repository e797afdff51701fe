/*
 * Maps each protocol constant to the string that getMethods returns.
 */
package com.gw.enumeration;

public enum EnumIOTProtocolType {

    MQTT协议("MQTT"),
    LWM2M协议("LWM2M"),
    GWProtocol("GWProtocol"),
    GB26875("GB26875"),
    电信OC平台("ChinacomOC"),
    /**
     * Carries the same string as the constant above, so getMethods alone cannot tell these two
     * apart.
     */
    电信AEP平台("ChinacomOC");

    private final String methods;

    EnumIOTProtocolType(String methods){
        this.methods = methods;
    }

    public String getMethods() {
        return methods;
    }
}
