/*
 * Kind 8 asks shouldRefresh first and calls refresh only when it returns true.
 */
package view;

/** A view's controller that DispatchTask kind 8 refreshes when it should. */
public interface ViewController {
    boolean shouldRefresh();

    void refresh();
}
