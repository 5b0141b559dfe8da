// Stand-in for the old WeChat SDK's BaseReq (com.tencent.mm.sdk). Nothing external.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
