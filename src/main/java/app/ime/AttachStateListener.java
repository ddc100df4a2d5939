package app.ime;

import A.u_2;

import android.view.View;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    /**
     * Only attach is acted on; detach does nothing.
     */
    @Override
    public final void onViewAttachedToWindow(View v) {
        u_2.a(v);
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
    }
}
