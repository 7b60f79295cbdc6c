/*
 * Carries an API failure's message, status code and raw body in public fields; getMessage returns
 * the message field.
 */
package tv.ip.my.controller;

public final class ApiException extends Exception
{
    public ApiException(String message)
    {
        super(message);
    }

    public ApiException(Throwable cause)
    {
        super(cause);
    }

    public String message;

    public int code;

    public Object body;

    @Override
    public final String getMessage()
    {
        return message;
    }
}
