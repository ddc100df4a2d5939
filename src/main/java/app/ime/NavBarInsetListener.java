package app.ime;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.galnovio.damaomaotype.GalnovioImeService;

/**
 * 键盘布局变化时计算导航栏占用的高度。
 * 先取视图自身的窗口内边距，取不到时再按窗口位置与屏幕底部估算，
 * 大于 0 时交给服务调整底部留白。
 */
public final class NavBarInsetListener implements View.OnLayoutChangeListener {

    public final View view;
    public final GalnovioImeService service;

    public NavBarInsetListener(View view, GalnovioImeService service) {
        this.view = view;
        this.service = service;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v != this.view) return;

        int insetFromNavBar = 0;
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        if (insets != null) {
            insetFromNavBar = Math.max(insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom,
                    insets.getInsets(WindowInsetsCompat.Type.mandatorySystemGestures()).bottom);
        }
        GalnovioImeService svc = service;
        int actualNavH = insetFromNavBar;

        if (actualNavH <= 0) {
            Dialog dialog = svc.getWindow();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    View dv = window.getDecorView();
                    if (dv.isAttachedToWindow()) {
                        int[] loc = new int[2];
                        dv.getLocationOnScreen(loc);
                        int dvBottom = loc[1] + dv.getHeight();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            WindowManager wm = window.getWindowManager();
                            if (wm != null) {
                                WindowMetrics metrics = wm.getCurrentWindowMetrics();
                                if (metrics != null) {
                                    WindowInsets wi = metrics.getWindowInsets();
                                    int navBottom = wi.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()).bottom;
                                    if (navBottom > 0) {
                                        Rect bounds = metrics.getBounds();
                                        int screenBottom = bounds.bottom;
                                        if (dvBottom > screenBottom - navBottom + 1) {
                                            actualNavH = navBottom;
                                        }
                                    }
                                }
                            }
                        } else {
                            int resId = svc.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                            if (resId != 0) {
                                int legacyNavH = svc.getResources().getDimensionPixelSize(resId);
                                if (legacyNavH > 0) {
                                    int displayH = svc.getResources().getDisplayMetrics().heightPixels;
                                    if (dvBottom > displayH - legacyNavH + 1) {
                                        actualNavH = legacyNavH;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (actualNavH > 0) {
            svc.applyPadding(view, actualNavH);
        }
    }
}
