package app.ime;

/**
 * 带 HTTP 状态、后端错误码与详情的运行时异常。
 */
public final class ImeException extends RuntimeException {
    public final int httpStatus;
    public final String errorCode;
    public final String detail;

    public ImeException(int httpStatus, String errorCode, String detail, String requestId) {
        // The same text goes to super, so getMessage() matches the errorCode field.
        super(errorCode);
        this.httpStatus = httpStatus;
        this.errorCode = errorCode;
        this.detail = detail;
    }
}
