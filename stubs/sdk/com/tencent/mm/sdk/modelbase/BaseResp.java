// Stand-in for the WeChat SDK's BaseResp (outside SDK that no registry serves).
package com.tencent.mm.sdk.modelbase;

/** 微信返回的结果：errCode 0成功，-1失败，-2取消；getType 5为支付 */
public abstract class BaseResp {

	public int errCode;

	public abstract int getType();
}
