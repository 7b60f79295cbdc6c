/*
 * One entry of an error reply's details array, filled by parseError.
 */
package tv.ip.my.cloudStream;

public final class ErrorDetail {
    public Object value;
    public String cause;

    public ErrorDetail() {
    }
}
