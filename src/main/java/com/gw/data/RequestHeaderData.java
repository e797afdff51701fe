/*
 * Lombok data holder for a request's platform URL, app credentials and account login.
 */
package com.gw.data;

import lombok.Data;

/**
 * 请求头信息
 */
@Data
public class RequestHeaderData {

    private String url;

    private String appId;

    private String secretKey;

    private String account;

    /**
     * 密码的md5值
     */
    private String password;
}
