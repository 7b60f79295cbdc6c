/*
 * Binder that gives bound clients the service instance it was created with.
 */
package tv.ip.my.controller;

import android.os.Binder;

public final class LocalBinder extends Binder {
    public final MyMainService service;

    public LocalBinder(MyMainService service) {
        this.service = service;
    }
}
