/*
 * Calls notifyCallState on the shared ChatController when run; every kind does the same, so kind
 * does not change the result.
 */
package tv.ip.my.controller;

public final class CallStateNotifier implements Runnable {
    public final int kind;

    public CallStateNotifier(int kind) { this.kind = kind; }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ChatController.instance.notifyCallState();
                break;
            default:
                ChatController.instance.notifyCallState();
                break;
        }
    }
}
