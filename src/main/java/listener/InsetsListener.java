/*
 * Applies the navigation bar's bottom inset to the keyboard view through service.applyPadding and
 * returns the insets unchanged, so they still reach the view's children. GalnovioImeServiceTest
 * shows that repeated passes with the same inset do not stack.
 */
package listener;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.galnovio.damaomaotype.GalnovioImeService;

/** 键盘的 window insets 监听（kind 22）：底部留白加上导航栏的高度。 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;
    public final GalnovioImeService service;

    public InsetsListener(int kind, GalnovioImeService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        service.applyPadding(v, insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
        return insets;
    }
}
