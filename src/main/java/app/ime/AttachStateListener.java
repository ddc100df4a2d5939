/*
 * Each time the view is attached to a window, asks for window insets to be dispatched again;
 * detaching does nothing.
 */
package app.ime;

import androidx.core.view.ViewCompat;

import android.view.View;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    @Override
    public final void onViewAttachedToWindow(View v) {
        ViewCompat.requestApplyInsets(v);
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
    }
}
