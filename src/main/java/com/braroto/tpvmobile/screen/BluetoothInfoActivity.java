package com.braroto.tpvmobile.screen;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.braroto.TpvMobileBraroto.R;

/**
 * Explica como emparejar el PIN pad por Bluetooth.
 */
public class BluetoothInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView info = new TextView(this);
        info.setText(R.string.bluetooth_info);
        setContentView(info);
        setTitle(R.string.action_info);
    }
}
