package com.tencent.wework.api.model;

/** Stand-in for the WeCom SDK's sign-in messages. */
public final class WWAuthMessage {
    private WWAuthMessage() {
    }

    /** The sign-in request that the app sends. */
    public static final class Req extends BaseMessage {
        public String state;
    }

    /** The WeCom app's answer: errCode 0 signed in (with code), 1 cancelled, else failed. */
    public static final class Resp extends BaseMessage {
        public int errCode;
        public String code;
        public String state;
    }
}
