/*
 * Gives kind 8 the controller to check and refresh.
 */
package view;

/** Holds the controller of a view. */
public class ViewHolderHost {
    public final ViewController controller;

    public ViewHolderHost(ViewController controller) {
        this.controller = controller;
    }
}
