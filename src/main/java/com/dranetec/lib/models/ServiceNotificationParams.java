package com.dranetec.lib.models;

/**
 * What the tracking notification shows in place of the SDK's own title, text and icon.
 */
public class ServiceNotificationParams {
    private final String contentTitle;
    private final String contentText;
    private final int smallIcon;

    /**
     * @param smallIcon a drawable id, or 0 for the app's icon
     */
    public ServiceNotificationParams(String contentTitle, String contentText, int smallIcon) {
        this.contentTitle = contentTitle;
        this.contentText = contentText;
        this.smallIcon = smallIcon;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentText() {
        return contentText;
    }

    public int getSmallIcon() {
        return smallIcon;
    }
}
