/*
 * Runs on the main looper to report how a media download ended. TransferCallback posts it with
 * kind 1 after a file is saved, kind 0 after a failure and kind 2 after a non-200 response. Kind 1
 * calls onMediaDownloaded, and every other kind calls onMediaDownloadFailed. Each pass first
 * notifies the owner's ClientListeners while holding the list as a lock, then the web chat manager
 * (on success only), and finally the engine holder when the transfer has an explicit local target.
 */
package tv.ip.my.controller;

import tv.ip.my.webchat.WebChatManager;

import java.util.List;

public final class CallbackTask implements Runnable {
    public final TransferCallback callback;
    /**
     * Selects the notification in run: 1 means success, and 0 or any other value means failure.
     */
    public final int kind;

    public CallbackTask(TransferCallback callback, int i) {
        this.kind = i;
        this.callback = callback;
    }

    private void notifyComplete() {
        // listeners 전파
        synchronized (this.callback.owner.listeners) {
            List<ClientListener> listenerList = this.callback.owner.listeners;
            if (listenerList != null && !listenerList.isEmpty()) {
                for (ClientListener clientListener : this.callback.owner.listeners) {
                    // Null entries are skipped rather than ending the loop.
                    if (clientListener != null) {
                        clientListener.onMediaDownloadFailed(this.callback.transfer);
                    }
                }
            }
        }

        // 로컬 전송 통지
        try {
            // Exceptions from the engine holder are swallowed so a failing receiver cannot break
            // the posted task.
            if (this.callback.transfer.hasExplicitTarget && this.callback.owner.engineHolder != null) {
                // Only transfers whose target passes ChatController.isLocalTarget reach the engine
                // holder.
                if (ChatController.isLocalTarget(this.callback.transfer.target)) {
                    this.callback.owner.engineHolder.onMediaDownloadFailed(this.callback.transfer);
                }
            }
        } catch (Exception exception) {
        }
    }

    private void notifyProgress() {
        // listeners 전파
        synchronized (this.callback.owner.listeners) {
            List<ClientListener> listenerList = this.callback.owner.listeners;
            if (listenerList != null && !listenerList.isEmpty()) {
                for (ClientListener clientListener : this.callback.owner.listeners) {
                    if (clientListener != null) {
                        clientListener.onMediaDownloaded(this.callback.transfer);
                    }
                }
            }
        }

        // 웹챗 전송 통지
        try {
            // Each receiver has its own try block, so an exception from the web chat manager does
            // not stop the engine holder from being notified.
            if (this.callback.owner.webChat != null) {
                this.callback.owner.webChat.onMediaDownloaded(this.callback.transfer);
            }
        } catch (Exception exception) {
        }

        // 로컬 전송 통지
        try {
            if (this.callback.transfer.hasExplicitTarget && this.callback.owner.engineHolder != null) {
                if (ChatController.isLocalTarget(this.callback.transfer.target)) {
                    this.callback.owner.engineHolder.onMediaDownloaded(this.callback.transfer);
                }
            }
        } catch (Exception exception) {
        }
    }

    @Override
    public final void run() {
        // Kind 2, posted for non-200 responses, falls into the default branch and gets the same
        // failure notifications as kind 0.
        switch (this.kind) {
            default: {
                // listeners 전파
                synchronized (this.callback.owner.listeners) {
                    List<ClientListener> listenerList = this.callback.owner.listeners;
                    if (listenerList != null && !listenerList.isEmpty()) {
                        for (ClientListener clientListener : this.callback.owner.listeners) {
                            if (clientListener != null) {
                                clientListener.onMediaDownloadFailed(this.callback.transfer);
                            }
                        }
                    }
                }

                try {
                    WebChatManager webChat = this.callback.owner.webChat;
                } catch (Exception exception) {
                }

                // 로컬 전송 통지
                try {
                    if (this.callback.transfer.hasExplicitTarget && this.callback.owner.engineHolder != null) {
                        if (ChatController.isLocalTarget(this.callback.transfer.target)) {
                            this.callback.owner.engineHolder.onMediaDownloadFailed(this.callback.transfer);
                        }
                    }
                } catch (Exception exception) {
                }
                break;
            }
            case 1: {
                this.notifyProgress();
                break;
            }
            case 0: {
                this.notifyComplete();
                break;
            }
        }
    }
}
