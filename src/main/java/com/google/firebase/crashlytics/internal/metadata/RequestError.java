package com.google.firebase.crashlytics.internal.metadata;

import java.util.ArrayList;

/**
 * Error of a cloud-stream request, filled by CloudController.parseError: isError is the "error"
 * flag, message the message, cause the cause of the first detail and details the list of
 * ErrorDetail.
 */
public class RequestError {
    public boolean isError;
    public Object message = "";
    public Object cause = "";
    public Object details = new ArrayList();

    public RequestError() {
    }
}
