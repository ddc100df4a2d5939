package io.flutter.plugin.platform;

/** Stand-in for a Flutter platform-view member of the engine, which can't be had here. */
public interface j_2 {
    void g(boolean enabled);
}
