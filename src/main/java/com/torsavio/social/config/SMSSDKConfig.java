/*
 * Constants that configure the SMS verification SDK: the app key, the app secret and the phone
 * country code.
 */
package com.torsavio.social.config;

/**
 * 短信验证SDK配置
 */
public class SMSSDKConfig {
    // 占位的应用key与密钥
    public static final String APPKEY = "sms_app_key_placeholder";
    public static final String APPSECRET = "sms_app_secret_placeholder";
    // 国家代码，中国为86
    public static final String COUNTRY = "86";
}
