/*
 * Lists notification records fetched from the status server. onCreate builds a request URL from
 * the stored server base, a fixed activation key and a last_data_id. JSONAsyncTask fetches it with
 * a GET, keeps the body in msg_sent, and onPostExecute parses a JSON array into ChatMessage rows
 * added to the list's adapter.
 */
package com.elralor.s1508.xyidagriculturalapp;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification_List extends Activity{
    ListView listView;
    String str;
    private ChatArrayAdapter chatArrayAdapter;
    public static String list_message;
    public static int msg_count1=0, msg_count2=0, list_data_change_flag =0;
    JSONObject jsonobject;
    /**
     * Replaced in onCreate before any request is made.
     */
    String notifications_url="http://broadcast-server.example/html/broadcast_messages/frontend/web/index.php?r=numbers%2Fgetadmin&imei=354919082718217";
    /**
     * Never changed here, so every row is built with false.
     */
    private boolean side = false;
    String msg_sent, activation_key="YOUR_ACTIVATION_KEY";
    String last_data_id="";

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list);

        listView = findViewById(R.id.notification_list_view);
        chatArrayAdapter = new ChatArrayAdapter(getApplicationContext(), R.layout.left);
        listView.setAdapter(chatArrayAdapter);

        // Fixed to "24", so the first branch below is the one that runs.
        last_data_id="24";

        if (last_data_id!=null){
            // The key and id are appended without URL encoding.
            notifications_url =MyStatusService.statusServer(getSharedPreferences("myprefe", MODE_PRIVATE)) + "/OTP/app-notification-data.php?ac_key="+activation_key+"&last_data_id=" +last_data_id;
            new JSONAsyncTask().execute(notifications_url);
        }else{
            notifications_url =MyStatusService.statusServer(getSharedPreferences("myprefe", MODE_PRIVATE)) + "/OTP/app-notification-data.php?ac_key="+activation_key+"&last_data_id=0";
            new JSONAsyncTask().execute(notifications_url);
        }

    }
    class JSONAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                HttpGet httpget = new HttpGet(urls[0]);
                HttpClient httpclient = new DefaultHttpClient();
                HttpParams httpParameters = httpclient.getParams();

                // Connect and read timeouts are 10 000 ms each. A timeout surfaces as an
                // IOException and the task returns false.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
                HttpConnectionParams.setSoTimeout(httpParameters, 10000);
                HttpResponse response = httpclient.execute(httpget);
                System.out.println("Button url............................." + urls[0]);
                // Checking response
                int status = response.getStatusLine().getStatusCode();
                if (response != null) {
                    response.getEntity();
                    // Only a 200 response keeps the body. Any other status leaves msg_sent null,
                    // and onPostExecute then prints the connectivity message.
                    if (status == 200) {
                        String data = EntityUtils.toString(response.getEntity());
                        msg_sent = data;
                        return true;
                    }
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            } catch (HttpHostConnectException e) {
                System.err.println("Unable to connect to the server");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            System.out.println("DATA RESPONSE inside mainactivity.................       "+msg_sent);
            // The Boolean result is not consulted; the branch depends only on msg_sent.
            if (msg_sent!=null && !msg_sent.equalsIgnoreCase("") && !msg_sent.equalsIgnoreCase(null) && !msg_sent.equalsIgnoreCase("null")){
                // A body containing "email" is taken to be the record array, and one containing
                // "result" an error reply. Any other body adds no rows.
                if(msg_sent.contains("email")){
                    Handler refresh = new Handler(Looper.getMainLooper());
                    // onPostExecute already runs on the main thread; posting defers the parse to a
                    // later pass of the main loop.
                    refresh.post(new Runnable() {
                        public void run() {

                            try {
                                JSONArray array=new JSONArray(msg_sent);
                                String arr_val=array.toString();
                                System.out.println("Array values.........." + array.toString() + "   "+arr_val);
                                for(int i=0;i<array.length();i++)
                                {
                                    jsonobject=array.getJSONObject(i);
                                    // optString returns "" for a missing key, so absent fields
                                    // show as empty text.
                                    String dev_name=jsonobject.optString("device_name");
                                    String switch_name=jsonobject.optString("switch_id");
                                    String email=jsonobject.optString("email");
                                    String header=jsonobject.optString("notification_header");
                                    String datetime=jsonobject.optString("date_time");
                                    String message=jsonobject.optString("notification");
                                    System.out.println("dev name "+ dev_name + "  email " );

                                    // The title joins device and switch, so device "Pump" with
                                    // switch "2" shows "Pump (2)".
                                    chatArrayAdapter.add(new ChatMessage(side, dev_name+" ("+switch_name+")", email, header, message, datetime));

                                }
                                listView.setAdapter(chatArrayAdapter);
                                msg_count2=msg_count1;
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }else if(msg_sent.contains("result")){
                    System.out.println("Result is error...........");

                }
            }else {
                System.out.println("Please check your internet connectivity");
            }
        }
    }

}
