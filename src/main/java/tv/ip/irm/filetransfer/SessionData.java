package tv.ip.irm.filetransfer;

import java.io.File;

/**
 * What a reception session needs to start: the media, the target file with its size and packet
 * size, and for multicast the addresses to join. ReceptionSession.startUnicast and startMulticast
 * hand these to the native side.
 */
public class SessionData {
    public long mediaId;
    public String protocol;
    public String remoteAddress;
    public int port;
    public String localAddress;
    public int addressFamily;
    public File file;
    public long fileSize;
    public int packetSize;
}
