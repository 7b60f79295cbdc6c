package androidx.emoji2.text;

/**
 * State holder of the controller. As the quiz API client: a = requests disabled, b = base url,
 * c = mas token, d_2 = the okhttp3.Headers and e_2 = the OkHttpClient of its requests. As the
 * picture-in-picture state: a = on. As the video session state: c = the selected users (List),
 * d_2 = the selected id. As the running connections: a = shutdown queued, e_2 = their client.
 */
public final class StateHolder {
    public boolean a;
    public Object b;
    public Object c;
    public Object d_2;
    public Object e_2;
    /** As the video session state: the items the audience list checks before a click. */
    public Object items = new java.util.ArrayList();

    /** The last focus selection, as {"wf":{"list":[...]}} text, or null for the mosaic view. */
    public static volatile String focusedUsers;

    public StateHolder() {
    }

    public StateHolder(String baseUrl, String masToken, okhttp3.Headers headers, okhttp3.OkHttpClient client) {
        this.b = baseUrl;
        this.c = masToken;
        this.d_2 = headers;
        this.e_2 = client;
    }

    /** Keeps the focus selection of the video layout. */
    public static void setFocusedUsers(String selection) {
        focusedUsers = selection;
    }
}
