package com.google.firebase.crashlytics.internal.metadata;

import java.util.ArrayList;

/**
 * Error of a cloud-stream request, filled by CloudController.parseError: a is the "error" flag,
 * b the message, c the cause of the first detail and d the list of ErrorDetail.
 */
public class k {
    public boolean a;
    public Object b = "";
    public Object c = "";
    public Object d = new ArrayList();

    public k() {
    }
}
