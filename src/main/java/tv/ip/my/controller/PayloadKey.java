package tv.ip.my.controller;

/**
 * The media type of the JSON request bodies: the one BaseApiClient sends.
 */
public final class PayloadKey {

    private PayloadKey() {
    }

    public static okhttp3.MediaType get() {
        return BaseApiClient.jsonMediaType();
    }
}
