package com.cyteno.neo.comm;

import android.os.AsyncTask;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.senaneomotorcycles.FragmentMainWifiAccessory;
import com.cyteno.senaneomotorcycles.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One request of the given type to the Wi-Fi accessory: a plain HTTP GET of
 * http://<host>:<wa_request_port>/?type=<type>[&a=<strArg1>][&b=<strArg2>], whose body is the reply.
 * The host is the selected accessory's ipAddress, or the hotspot address (wa_ap_host) while none is
 * selected. The reply, or null on any failure, goes to FragmentMainWifiAccessory.triggerHandler(type, reply).
 */
public class AsyncTaskWARequest extends AsyncTask<URL, Void, String> {
    private static FragmentMainWifiAccessory fragment;

    int type;
    public String strArg1;
    public String strArg2;

    public static void setFragment(FragmentMainWifiAccessory fragmentMainWifiAccessory) {
        fragment = fragmentMainWifiAccessory;
    }

    /**
     * Address the discovery request is sent to (setting wa_broadcast_address).
     */
    public static InetAddress getBroadcastAddress() throws Exception {
        return InetAddress.getByName(SenaNeoData.getData().getContext().getResources().getString(R.string.wa_broadcast_address));
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected String doInBackground(URL... urls) {
        try {
            SenaNeoData data = SenaNeoData.getData();
            String host;
            if (data.waWifiModeSelectedIndex > -1 && data.waWifiModeSelectedIndex < data.waWifiModes.size()) {
                host = data.waWifiModes.get(data.waWifiModeSelectedIndex).ipAddress;
            }
            else {
                host = data.getContext().getResources().getString(R.string.wa_ap_host);
            }
            String query = "type=" + type;
            if (strArg1 != null) query += "&a=" + URLEncoder.encode(strArg1, "UTF-8");
            if (strArg2 != null) query += "&b=" + URLEncoder.encode(strArg2, "UTF-8");
            URL url = new URL("http://" + host + ":" + data.getContext().getResources().getString(R.string.wa_request_port) + "/?" + query);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Short timeouts: the callers retry every second.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    body.write(buffer, 0, length);
                }
                return body.toString("UTF-8");
            }
            finally {
                connection.disconnect();
            }
        }
        catch (Exception exception) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (fragment != null) {
            fragment.triggerHandler(type, result);
        }
    }
}
