/*
 * Its single method lets a lambda be launched, as DispatchTaskTest does.
 */
package launch;

/** Something that DispatchTask kind 0 launches. */
public interface Launchable {
    void launch();
}
