package com.braroto.tpvmobile.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkService {

    public Connection isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return Connection.DISCONECTED;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? Connection.WIFI : Connection.MOBILE;
    }

    public enum Connection {
        DISCONECTED, WIFI, MOBILE
    }
}
