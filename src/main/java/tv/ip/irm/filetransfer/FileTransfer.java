/*
 * Wraps a native reception library and allows only one reception session at a time. A FileTransfer
 * creates its native object on construction. createReceptionSession then gets a native session
 * handle and wraps it in the inner ReceptionSession, which starts unicast or multicast reception,
 * hands in external packets and asks for pending-packet verification through static helpers that
 * pass the handles on. The onReception methods forward progress, lost ranges and completion to the
 * current session's listener, and completion also cancels that session. sessionLock guards the
 * receptionSession slot across creation and cancellation.
 */
package tv.ip.irm.filetransfer;

import android.util.Log;

import java.util.concurrent.locks.ReentrantLock;

public class FileTransfer {

    /**
     * Handle of the native object, passed as handleObject whenever a session is created or
     * destroyed.
     */
    public final long nativeHandle;
    /**
     * Shared instance, created on the first call to instance().
     */
    public static FileTransfer sInstance = null;

    /**
     * Held while the receptionSession slot is checked and filled, and while it is torn down and
     * cleared.
     */
    public final ReentrantLock sessionLock = new ReentrantLock();
    /**
     * The only live session, or null; cancel sets it back to null so a new session can be created.
     */
    public ReceptionSession receptionSession;

    static {
        // Runs once when the class is initialised; every native method below depends on this
        // library being loaded.
        System.loadLibrary("irmfiletransferjni");
    }

    /**
     * Receives the callbacks that the onReception methods forward for the current session.
     */
    public interface Listener {
        void onProgress(float progressTotal, boolean recoverMode);
        void onPacketRangeLost(long firstSequence, long lastSequence);
        void onFinish(boolean success);
    }

    public FileTransfer() {
        super();
        // Each FileTransfer owns one native object, and every session it creates reuses this
        // handle.
        nativeHandle = this.createIrmFileTransferJni();
    }

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static FileTransfer instance() {
        if (sInstance == null) {
            sInstance = new FileTransfer();
        }
        return sInstance;
    }

    private native long createIrmFileTransferJni();

    public native String getVersion();

    /**
     * Creates a new FileTransfer session.
     *
     * @param listener The callback interface
     * @return Returns a handle to the session
     * @throws Exception if a session already exists
     */
    public ReceptionSession createReceptionSession(Listener listener) throws Exception {
        try {
            sessionLock.lock();

            // A second call before cancel has cleared the slot throws, and the existing session
            // stays in place.
            if (receptionSession != null) {
                // Only allow 1 active session
                throw new Exception("Only one session can exist");
            }

            long handleSession;

            // The native session is created under the object handle, then stored together with the
            // listener in the slot until cancel runs.
            handleSession = this.createReceptionSessionJni(nativeHandle);
            receptionSession = new ReceptionSession(handleSession, listener);

        } finally {
            sessionLock.unlock();
        }

        return receptionSession;
    }

    /**
     * Non-static inner class, so it can reach the enclosing sessionLock, nativeHandle and
     * receptionSession slot.
     */
    public class ReceptionSession {

        /**
         * Native session handle; cancel sets it to 0 after destroying the session.
         */
        public long handle;
        public Listener listener;

        /**
         * Together with cancelLock, lets only the first cancel call run the teardown; any later
         * call just logs and returns.
         */
        public boolean cancelled = false;
        public final ReentrantLock cancelLock = new ReentrantLock();

        public ReceptionSession(long id, Listener listener) {
            handle = id;
            this.listener = listener;
        }

        public Listener getListener() {
            return listener;
        }

        public boolean startUnicast(SessionData data) {
            boolean result = true;

            try {
                // The file path goes to native code as UTF-8 bytes. Any exception, such as a
                // failed encoding or a null field in data, makes the method return false.
                result = FileTransfer.startUnicastReception(FileTransfer.this, handle,
                        data.mediaId,
                        data.file.getAbsolutePath().getBytes("UTF-8"),
                        data.fileSize, data.packetSize);

            } catch (Exception e) {
                result = false;
            }

            return result;
        }

        public boolean startMulticast(SessionData data) {
            boolean result = true;

            try {
                // In addition to the unicast arguments, this passes the remote address and port,
                // the local address and the address family, with the addresses as UTF-8 bytes.
                result = FileTransfer.startMulticastReception(FileTransfer.this, handle,
                        data.mediaId,
                        data.remoteAddress.getBytes("UTF-8"), data.port,
                        data.localAddress.getBytes("UTF-8"), data.addressFamily,
                        data.file.getAbsolutePath().getBytes("UTF-8"),
                        data.fileSize, data.packetSize);

            } catch (Exception e) {
                result = false;
            }

            return result;
        }

        public long getId() {
            return handle;
        }

        /**
         * sizeBytes gives how many bytes of data are valid packet content.
         */
        public boolean saveExternalPackets(byte[] data, int sizeBytes) {
            return FileTransfer.saveExternalPackets2(FileTransfer.this, handle, data, sizeBytes);
        }

        public boolean verifyPendingPackets() {
            return FileTransfer.verifyPendingPackets2(FileTransfer.this, handle);
        }

        public void cancel() {
            Log.i("IrmFileTransfer", "Cancelling reception session...");

            // Check-and-set under cancelLock, so two concurrent callers cannot both get past this
            // point.
            cancelLock.lock();

            if (cancelled) {
                cancelLock.unlock();
                return;
            }

            cancelled = true;
            cancelLock.unlock();

            try {
                // Holding sessionLock stops createReceptionSession from seeing the slot while the
                // native session is destroyed and the slot cleared.
                sessionLock.lock();

                // A zero handle skips the native destroy. The exception thrown here is caught and
                // ignored, and the finally block still clears the state.
                if (handle != 0) {
                    destroyReceptionSession(FileTransfer.this, nativeHandle, handle);
                } else {
                    throw new Exception();
                }

            } catch (Exception e) {

            } finally {
                // Clearing the slot lets createReceptionSession succeed again. Afterwards getId
                // returns 0 and getListener returns null.
                receptionSession = null;

                handle = 0;
                listener = null;
                sessionLock.unlock();
            }
        }
    }

    private native boolean startUnicastReceptionJni(long handleSession,
                                                    long mediaId,
                                                    byte[] file, long fileSize, int packetSize);

    private native boolean startMulticastReceptionJni(long handleSession,
                                                      long mediaId,
                                                      byte[] remoteAddress, int remotePort,
                                                      byte[] localAddress, int addressFamily,
                                                      byte[] file, long fileSize, int packetSize);

    /**
     * Saves external packet to the native session in order to do the full recover
     *
     * @param handleSession JNI session handle
     * @param data          The array with the packet data
     * @param sizeBytes     Number of bytes in data
     * @return Returns whether was successful or not
     */
    private native boolean saveExternalPacketsJni(long handleSession,
                                                  byte[] data, int sizeBytes);

    private native boolean verifyPendingPacketsJni(long handleSession);

    /**
     * The static helpers take the FileTransfer explicitly, which is how the inner session reaches
     * these private native methods.
     */
    public static boolean saveExternalPackets2(FileTransfer object, long handleSession,
                                               byte[] data, int sizeBytes) {
        return object.saveExternalPacketsJni(handleSession, data, sizeBytes);
    }

    public static boolean verifyPendingPackets2(FileTransfer object, long handleSession) {
        return object.verifyPendingPacketsJni(handleSession);
    }

    private native long createReceptionSessionJni(long handleObject);

    private native void destroyReceptionSessionJni(long handleObject, long handleSession);

    public static void destroyReceptionSession(FileTransfer object, long handleObject, long handleSession) {
        object.destroyReceptionSessionJni(handleObject, handleSession);
    }

    public static boolean startUnicastReception(FileTransfer object, long handleSession,
                                                long mediaId, byte[] file, long fileSize, int packetSize) {
        return object.startUnicastReceptionJni(handleSession,
                mediaId, file, fileSize, packetSize);
    }

    public static boolean startMulticastReception(FileTransfer object, long handleSession,
                                                  long mediaId,
                                                  byte[] remoteAddress, int remotePort,
                                                  byte[] localAddress, int addressFamily,
                                                  byte[] file, long fileSize, int packetSize) {
        return object.startMulticastReceptionJni(handleSession,
                mediaId,
                remoteAddress, remotePort, localAddress, addressFamily, file, fileSize, packetSize);
    }

    /**
     * If there is no session or no listener, the resulting exception is caught, so the callback is
     * dropped silently.
     */
    public void onReceptionProgress(float progressTotal, boolean recoverMode) {
        try {
            receptionSession.getListener().onProgress(progressTotal, recoverMode);

        } catch (Exception e) {
        }
    }

    public void onReceptionPacketRangeLost(long firstSequence, long lastSequence) {
        try {
            receptionSession.getListener().onPacketRangeLost(firstSequence, lastSequence);

        } catch (Exception e) {
        }
    }

    /**
     * The listener is told the outcome first, then the current session is cancelled, which frees
     * its native session and the slot.
     */
    public void onReceptionFinish(boolean success) {
        try {
            receptionSession.getListener().onFinish(success);

        } catch (Exception e) {
        }

        // Calling run() rather than start() runs the body on the calling thread before this method
        // returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Copies the slot into a local once, so the null check and the cancel call act on
                // the same session.
                ReceptionSession session = receptionSession;
                if (session != null) {
                    session.cancel();
                }
            }
        }).run();
    }


}
