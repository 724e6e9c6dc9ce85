package br.com.daltanor.mobyslite.pojos;

/**
 * Whether the printer can print, and the message that tells the user its state.
 */
public class PrinterStatus {

    private boolean online;
    private String statusMessage;

    public PrinterStatus(boolean online, String statusMessage) {
        this.online = online;
        this.statusMessage = statusMessage;
    }

    public boolean isOnline() {
        return online;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
