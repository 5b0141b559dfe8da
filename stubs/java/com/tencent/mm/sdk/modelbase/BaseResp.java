// Stand-in for the old WeChat SDK's BaseResp (com.tencent.mm.sdk). Nothing external.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 success, -1 error, -2 cancelled by the user. */
    public int errCode;
}
