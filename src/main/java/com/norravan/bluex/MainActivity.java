package com.norravan.bluex;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.UUID;

/**
 * The app's start. It shows the weight of the scale picked in SearchActivity and opens the other
 * screens. It owns the GATT link: each notification is parsed by ScaleSocket and posted on
 * EventBus as a MessageEvent for whichever screen is showing.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    /**
     * The standard Client Characteristic Configuration descriptor, written to switch notifications
     * on.
     */
    protected static final UUID UUID_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private ScaleSocket mss = ScaleSocket.getInstance();
    private BlecomSocket mbs = BlecomSocket.getInstance();

    private TextView tv_weight;

    /**
     * One notification from the scale, as text.
     */
    public static class MessageEvent {
        public final String message;

        public MessageEvent(String message) {
            this.message = message;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tv_weight = findViewById(R.id.textViewWeight);
        EventBus.getDefault().register(this);
        Log.e(TAG, "onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A device picked in SearchActivity is connected; a paused link is asked again, because
        // SettingActivity may have changed the scale and switched notifications off.
        if (mbs.ble_Statue == SBLE.isConnecting) {
            if (BlecomSocket.mBluetoothGatt != null) {
                BlecomSocket.mBluetoothGatt.close();
            }
            BlecomSocket.mBluetoothGatt = BlecomSocket.mBluetoothDevice.connectGatt(this, false, mGattCallback);
        } else if (mbs.ble_Statue == SBLE.isPaused) {
            // Left isPaused, SettingActivity's onDestroy, which runs after this, would switch the
            // notifications off again.
            mbs.ble_Statue = SBLE.isDiscovering;
            enableNotification();
        }
        Log.e(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "onPause");
        if (mbs.ble_Statue == SBLE.isWorking) {
            mbs.ble_Statue = SBLE.isPaused;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.e(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

    public void bt_SEARCH_onClickHandler(View view) {
        startActivity(new Intent(this, SearchActivity.class));
    }

    public void bt_SETTING_onClickHandler(View view) {
        startActivity(new Intent(this, SettingActivity.class));
    }

    public void bt_ABOUT_onClickHandler(View view) {
        startActivity(new Intent(this, AboutActivity.class).putExtra("name", ScaleSocket.CUSTOMIZE));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (mss.rx_com == ScaleSocket.COM_weight) {
            tv_weight.setText(mss.wtdisplay + mss.unit.getUnit());
        }
    }

    /**
     * One GATT operation runs at a time: the ASK write waits for this descriptor write to finish.
     */
    private void enableNotification() {
        BlecomSocket.mBluetoothGatt.setCharacteristicNotification(BlecomSocket.mRxCharacteristic, true);
        BluetoothGattDescriptor config = BlecomSocket.mRxCharacteristic.getDescriptor(UUID_CONFIG);
        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        BlecomSocket.mBluetoothGatt.writeDescriptor(config);
    }

    private void write(byte[] command) {
        BlecomSocket.mTxCharacteristic.setValue(command);
        BlecomSocket.mBluetoothGatt.writeCharacteristic(BlecomSocket.mTxCharacteristic);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mbs.ble_Statue = SBLE.isDiscovering;
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
                mbs.ble_Statue = SBLE.isNothing;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_weight.setText(R.string.main_no_scale);
                    }
                });
            }
            Log.e(TAG, "onConnectionStateChange " + newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The vendor set is used only where the base set is absent.
            BluetoothGattService service = gatt.getService(BlecomSocket.UUID_SERVICE3_);
            if (service != null) {
                BlecomSocket.mRxCharacteristic = service.getCharacteristic(BlecomSocket.UUID_NOTIFY_);
                BlecomSocket.mTxCharacteristic = service.getCharacteristic(BlecomSocket.UUID_WRITE_);
            } else {
                service = gatt.getService(BlecomSocket.UUID_SERVICE3__);
                if (service == null) {
                    Log.e(TAG, "No scale service");
                    return;
                }
                BlecomSocket.mRxCharacteristic = service.getCharacteristic(BlecomSocket.UUID_NOTIFY__);
                BlecomSocket.mTxCharacteristic = service.getCharacteristic(BlecomSocket.UUID_WRITE__);
            }
            BlecomSocket.mGattService = service;
            enableNotification();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Notifications are on: initPara_mss assembles ASK, which asks for all parameters.
            mbs.initPara_mbs();
            mss.initPara_mss();
            write(mss.getTxBytes());
            mbs.ble_Statue = SBLE.isWorking;
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            mss.disAssembleReceive(value);
            // Once the parameters are in, HOU frees hold; it expects no reply, so the weight
            // frames are parsed from then on.
            if (mss.isChecked && mss.tx_com == ScaleSocket.COM_ASK && mbs.ble_Statue == SBLE.isWorking) {
                write(mss.doAssembleCom(ScaleSocket.COM_HOU));
            }
            EventBus.getDefault().post(new MessageEvent(new String(value)));
        }
    };
}
