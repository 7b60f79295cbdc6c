package tv.ip.my.util;

/** Names of the IRM chat protocol. */
public class IrmDefs {

    /** CTCP requests; toString() is the request word sent in the CTCP message. */
    public enum CTCPs {
        VERSION,
        PING,
        TIME,
        CLIENTINFO,
        USERINFO,
        FINGER,
        SOURCE,
        ACTION
    }
}
