/*
 * Generic callback reporting either a typed result or a CloudStreamError.
 */
package tv.ip.my.cloudStream;

public interface SimpleResponseListener<T> {
    void onSuccess(T data);

    void onError(CloudStreamError cloudStreamError);
}
