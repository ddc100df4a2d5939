package io.flutter.plugin.common;

/** Stand-in for the Flutter engine's method channel: the types of its handler and of its reply. */
public final class MethodChannel {
    /**
     * Cannot be built, unlike Flutter's, whose channels are created with a messenger and name.
     */
    private MethodChannel() {
    }

    /** Handles the calls that the Dart side makes on a channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The reply to one call. */
    public interface Result {
        void success(Object value);

        void error(String code, String message, Object details);

        void notImplemented();
    }
}
