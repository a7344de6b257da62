/*
 * Turns ChatMessage objects into list rows. The add and clear methods keep a private list and the
 * ArrayAdapter's own list in step, and getCount and getItem read only the private list. For each
 * message, getView inflates one of two row layouts and fills its text views according to the
 * message's notification header. Only add and clear update both lists, so an item changed through
 * any other ArrayAdapter mutator is not reflected in getCount or getItem.
 */
package com.elralor.s1508.xyidagriculturalapp;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ChatArrayAdapter extends ArrayAdapter<ChatMessage> {

    /**
     * These four view fields are reassigned on every getView call, so they only ever refer to the
     * views of the most recently built row.
     */
    private TextView chatText;
    private TextView chat_devicename;
    private TextView chat_device_location;
    private TextView chat_device_timestamp;
    /**
     * This is the list that getCount and getItem read; add and clear keep it the same as the
     * superclass list.
     */
    private List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>();
    private Context context;
    String hour,min,sec;
    String limit="";
    @Override
    public void add(ChatMessage object) {
        chatMessageList.add(object);
        super.add(object);
    }

    public ChatArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }

    public void clear(){
        chatMessageList.clear();
        super.clear();
    }

    public int getCount() {
        return this.chatMessageList.size();
    }

    public ChatMessage getItem(int index) {
        return this.chatMessageList.get(index);
    }

    /**
     * A fresh row is inflated on every call and convertView is never reused. The message's
     * notification_header must be non-null, because contains and equalsIgnoreCase are called on
     * it.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View row;


        ChatMessage chatMessageObj = getItem(position);
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A left value of true selects R.layout.right and false selects R.layout.left. Both
        // layouts must contain the four ids looked up below.
        if (chatMessageObj.left) {
                row = inflater.inflate(R.layout.right, parent, false);
        } else {
            row = inflater.inflate(R.layout.left, parent, false);
        }

        System.out.println("Hello..........");
        chatText = row.findViewById(R.id.msgr);
        chat_devicename= row.findViewById(R.id.msg_dev_name);
        chat_device_location=row.findViewById(R.id.msg_dev_location);
        chat_device_timestamp=row.findViewById(R.id.msg_dev_datetime);



        // This is a case-sensitive substring match, so a header like "ALERT: DEVICE NOT
        // COMMUNICATING" lands here. It sets a red background on the message text and hides the
        // location line.
        if(chatMessageObj.notification_header.contains("DEVICE NOT COMMUNICATING")) {
            chatText.setBackgroundColor(Color.parseColor("#ff0000"));
            chatText.setText("DEVICE NOT COMMUNICATING");
            chat_devicename.setText("Device name: "+chatMessageObj.device_name);
            chat_device_location.setText("Email     :"+chatMessageObj.message);
            chat_device_location.setVisibility(View.GONE);
            chat_device_timestamp.setText("Power failed at " + chatMessageObj.date_time);
        }else if(chatMessageObj.notification_header.contains("DEVICE COMMUNICATING"))
        {
            chatText.setBackgroundColor(Color.parseColor("#a8d08d"));
            chatText.setText("DEVICE COMMUNICATING");
            chat_devicename.setText("Device name: "+chatMessageObj.device_name);
            chat_device_location.setVisibility(View.GONE);
            chat_device_timestamp.setText("Power restored at " + chatMessageObj.date_time);
        }


        // This chain is independent of the one above and needs the whole header to equal "no load"
        // or "load", ignoring case. A header that matches neither chain leaves the layout's
        // default texts in place.
        if(chatMessageObj.notification_header.equalsIgnoreCase("no load")){
            chatText.setBackgroundColor(Color.parseColor("#ff0000"));
            chatText.setText("LOAD FAILURE ALERT");
            chat_devicename.setText("Device name: "+chatMessageObj.device_name);
            chat_device_timestamp.setText("Load failed at " + chatMessageObj.date_time);
        }
        else if(chatMessageObj.notification_header.equalsIgnoreCase("load")){
            chatText.setBackgroundColor(Color.parseColor("#a8d08d"));
            chatText.setText("LOAD RESTORE ALERT");
            chat_devicename.setText("Device name: "+chatMessageObj.device_name);
            chat_device_timestamp.setText("Load restored at " + chatMessageObj.date_time);
        }

        return row;
    }

}
