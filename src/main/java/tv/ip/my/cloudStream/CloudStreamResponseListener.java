/*
 * Abstract callback base for cloud-stream requests; each handler receives the originating request,
 * and onTimeOut does nothing unless overridden.
 */
package tv.ip.my.cloudStream;

public abstract class CloudStreamResponseListener<T> {

    public void onResponse(CloudStreamRequest caller, String response) {
        System.currentTimeMillis();
        caller.getTs();
    }

    public void onResponseError(CloudStreamRequest caller, CloudStreamError cloudStreamError) {
        System.currentTimeMillis();
        caller.getTs();
    }

    public void onTimeOut() {
    }
}
