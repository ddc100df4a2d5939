package r2;

/** Stand-in for the Flutter engine's method result: a() not implemented, b() error, c() success. */
public interface k_2 {
    void a();

    void b(String code, String message, Object details);

    void c(Object value);
}
