/*
 * Exception that carries an HTTP status code, a message and an optional raw response for a failed
 * request.
 */
package tv.ip.my.controller;

public class ResponseError extends Exception {
    private String message;
    private int code;
    private Object response;

    public ResponseError(int code, String message) {
        super(message);
        this.message = message;
        this.code = code;
    }

    public ResponseError(int code, String message, Object response) {
        super(message);
        this.message = message;
        this.code = code;
        this.response = response;
    }

    /**
     * Wraps a transport failure. The code stays 0, the response stays null, and getMessage returns
     * the wrapped exception's message.
     */
    public ResponseError(Exception exception) {
        super(exception);
        this.message = exception.getMessage();
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public Object getResponse() {
        return response;
    }
}
