package com.tencent.wework.api;

import android.content.Context;

import com.tencent.wework.api.model.WWAuthMessage;

/**
 * Plain stand-in for the WeCom SDK and app, a sign-in service that can't be had here. Its API hands
 * the handler an answer to each sign-in request: cancelled, unless a test's own call has set
 * nextAnswer for the next request.
 */
public final class WWAPIFactory {
    public static WWAuthMessage.Resp nextAnswer;

    private WWAPIFactory() {
    }

    public static IWWAPI createWWAPI(Context context) {
        // Replies within sendMessage, needing no WeCom app; the real SDK opens the app and answers
        // later.
        return (message, handler) -> {
            if (!(message instanceof WWAuthMessage.Req)) return false;
            WWAuthMessage.Resp answer = nextAnswer;
            nextAnswer = null;
            if (answer == null) {
                answer = new WWAuthMessage.Resp();
                answer.errCode = 1;
                answer.state = ((WWAuthMessage.Req) message).state;
            }
            handler.handleResp(answer);
            return true;
        };
    }
}
