/*
 * Stand-in for the analytics library's configuration (not served; see JMData in stubs/): the
 * ids an app sets up its analytics with.
 */
package com.jdtech.jmdata.config;

public class JMConfiguration {
    public final String cpid;
    public final String gameid;
    public String uploadHost;
    public String puid;

    private JMConfiguration(String cpid, String gameid) {
        this.cpid = cpid;
        this.gameid = gameid;
    }

    public static JMConfiguration init(String cpid, String gameid) {
        return new JMConfiguration(cpid, gameid);
    }

    public void setAnalyticsUploadHost(String host) {
        uploadHost = host;
    }

    public void setPUID(String id) {
        puid = id;
    }
}
