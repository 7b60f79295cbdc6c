/*
 * Receives each request's outcome: a kind-dependent result, or an error.
 */
package tv.ip.my.cloudStream;

public interface Callback {
    public void onSuccess(Object result);

    public void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error);
}
