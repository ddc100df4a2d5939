package app.ime;

/**
 * 带错误码、消息与详情的运行时异常。
 */
public final class ImeException extends RuntimeException {
    public final int code;
    public final String message;
    public final String detail;

    public ImeException(int code, String message, String detail, String cause) {
        // The same text goes to super, so getMessage() matches the message field.
        super(message);
        this.code = code;
        this.message = message;
        this.detail = detail;
    }
}
