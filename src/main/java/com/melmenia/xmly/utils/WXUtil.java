package com.melmenia.xmly.utils;

import com.melmenia.aextreme.afinal.utils.TimeUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 微信 APP 支付签名
 */
public class WXUtil {
    //请自己准备应用appId、商户号和商户API密钥
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";
    private static final String API_KEY = "YOUR_WECHAT_API_KEY";
    private static final String PACKAGE_VALUE = "Sign=WXPay";

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private WXUtil() {
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    /**
     * Sign of a PayReq: MD5 of the sorted key=value pairs and "&key=" API key, upper-case hex.
     * The timestamp is now in seconds, as the callers put in req.timeStamp.
     */
    public static String genPayReq(String prepayId, String nonceStr) {
        Map<String, String> params = new TreeMap<>();
        params.put("appid", APP_ID);
        params.put("noncestr", nonceStr);
        params.put("package", PACKAGE_VALUE);
        params.put("partnerid", PARTNER_ID);
        params.put("prepayid", prepayId);
        params.put("timestamp", String.valueOf(TimeUtils.getCurTimeMills() / 1000));

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(API_KEY);
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                out[i * 2] = HEX[(digest[i] >> 4) & 0xF];
                out[i * 2 + 1] = HEX[digest[i] & 0xF];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
