package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

/** Stand-in for the WeCom SDK's API (a sign-in service, not here): sends a message to the WeCom app. */
public interface IWWAPI {
    boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler);
}
