/*
 * Holds one notification row. ChatArrayAdapter reads its public fields, using left to pick the row
 * layout and notification_header to choose the displayed texts.
 */
package com.elralor.s1508.xyidagriculturalapp;

public class ChatMessage {
    public boolean left;
    public String message;
    public String device_name;
    public String notification_header,notification,date_time;

    public ChatMessage(boolean left,String dev_name, String message,String notification_header,String notification,String date_time) {
        super();
        this.left = left;
        this.device_name=dev_name;
        this.message = message;
        this.notification_header=notification_header;
        this.notification=notification;
        this.date_time=date_time;
    }
}
