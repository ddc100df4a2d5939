package com.tencent.wework.api.model;

/** Stand-in for the WeCom SDK's message base class. */
public abstract class BaseMessage {
}
