/*
 * Replacement for MobileIMSDK 2.x (not served by Maven Central): one message as sent to the
 * server; handed back by MessageQoSEvent.messagesLost.
 */
package net.openmob.mobileimsdk.server.protocal;

public class Protocal {
    private final int from;
    private final int to;
    private final String dataContent;
    private final String fp;

    public Protocal(int from, int to, String dataContent, String fp) {
        this.from = from;
        this.to = to;
        this.dataContent = dataContent;
        this.fp = fp;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public String getDataContent() {
        return dataContent;
    }

    public String getFp() {
        return fp;
    }
}
