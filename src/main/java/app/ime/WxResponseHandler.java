/*
 * Posts each response message to the main looper inside a DispatchTask built from 13 and the
 * message, so nothing is handled inline.
 */
package app.ime;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.DispatchTask;

import com.tencent.wework.api.IWWAPIEventHandler;
import com.tencent.wework.api.model.BaseMessage;

public final class WxResponseHandler implements IWWAPIEventHandler {
    @Override
    public final void handleResp(BaseMessage msg) {
        new Handler(Looper.getMainLooper())
                .post(new DispatchTask(13, msg));
    }
}
