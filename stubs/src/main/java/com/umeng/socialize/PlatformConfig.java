// Stand-in for the share SDK (not served): platform keys are accepted and ignored.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
        // nothing to configure: no platform is reachable
    }
}
