package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

/** Stand-in for the WeCom SDK's response handler. */
public interface IWWAPIEventHandler {
    void handleResp(BaseMessage message);
}
