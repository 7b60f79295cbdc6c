package tv.ip.irm.filetransfer;

public final class R {
}
