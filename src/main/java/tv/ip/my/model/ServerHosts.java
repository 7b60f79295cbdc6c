/*
 * Holds the server endpoints as plain mutable values: an IRM host and port, a MAS host and a
 * content host.
 */
package tv.ip.my.model;

public class ServerHosts {
    private String irmHost;
    private int irmPort;
    private String masHost;
    private String contentHost;

    /**
     * Nothing is validated; hosts and port are stored as given, nulls included.
     */
    public ServerHosts(String irmHost, int irmPort, String masHost, String contentHost) {
        this.irmHost = irmHost;
        this.irmPort = irmPort;
        this.masHost = masHost;
        this.contentHost = contentHost;
    }

    /**
     * Copies each field through the getters, so setters called later on either object leave the
     * other unchanged.
     */
    public ServerHosts(ServerHosts serverHosts) {
        this.irmHost = serverHosts.getIrmHost();
        this.irmPort = serverHosts.getIrmPort();
        this.masHost = serverHosts.getMasHost();
        this.contentHost = serverHosts.getContentHost();
    }

    public String getIrmHost() {
        return irmHost;
    }

    public int getIrmPort() {
        return irmPort;
    }

    public void setIrmHost(String irmHost) {
        this.irmHost = irmHost;
    }

    public void setIrmPort(int irmPort) {
        this.irmPort = irmPort;
    }

    public String getMasHost() {
        return masHost;
    }

    public void setMasHost(String masHost) {
        this.masHost = masHost;
    }

    public String getContentHost() {
        return contentHost;
    }

    public void setContentHost(String contentHost) {
        this.contentHost = contentHost;
    }
}
