// Stand-in for the WeChat SDK's BaseReq (outside SDK that no registry serves).
package com.tencent.mm.sdk.modelbase;

/** 发给微信的请求 */
public abstract class BaseReq {
}
