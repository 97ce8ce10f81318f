// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), which cannot be had here.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);
}
