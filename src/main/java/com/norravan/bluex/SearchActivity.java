/*
 * Scans for Bluetooth LE devices whose advertised name matches a fixed set of filters, lists each
 * one with its signal strength, and hands the tapped device to the rest of the app. The Bluetooth
 * manager, adapter, scanner, chosen device and connection state all live in the shared
 * BlecomSocket instance, so they outlast this screen. The scan button must run before the stop
 * button can do anything, because it is what creates the scanner lazily. Scan results arrive on
 * the callback, which updates the shared device list and posts a refresh. That refresh makes the
 * list view redraw from the same list.
 */
package com.norravan.bluex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity {
    private static final String TAG = "SearchActivity";

    private Button bt_SCAN;
    private Button bt_STOP;

    private ListView lv_devices;
    private MyAdapter adapter;
    /**
     * The adapter keeps this same list object, so the scan callback's additions and edits show up
     * once notifyDataSetChanged runs.
     */
    private List<MyDevice> device;

    /**
     * Shared holder whose Bluetooth objects and ble_Statue are read and written here and outlive
     * this activity.
     */
    private BlecomSocket mbs = BlecomSocket.getInstance();

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper; the scan
     * callback posts list refreshes through it.
     */
    private Handler handler_search = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        bt_SCAN = findViewById(R.id.buttonSCAN);
        bt_STOP = findViewById(R.id.buttonStop);
        setTitle(R.string.search_title);
        lv_devices = findViewById(R.id.listViewBLE);
        device = new ArrayList<MyDevice>();
        // Non-short-circuit & and | evaluate both sides, which is harmless here because the right
        // side only compares state. The list starts with the current device only when it is
        // working or paused, so the user still sees it before scanning.
        if ((mbs.mBluetoothDevice != null) & ((mbs.ble_Statue == SBLE.isWorking) | (mbs.ble_Statue == SBLE.isPaused))) {
            // position: 0; name: 1st; address: 2nd; rssi: 3rd;
            device.add(new MyDevice(  mbs.mBluetoothDevice.getName(),
                    mbs.mBluetoothDevice.getAddress(),
                    mbs.myRssi));
        }
        adapter = new MyAdapter(device, this);
        lv_devices.setAdapter(adapter);
        lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // There are three outcomes. If the tapped row is the current device and it is
                // working or paused, the state is left alone. If it is the current device in any
                // other state, it is marked connecting. If it is a different device, or none is
                // set, the address is resolved through the adapter, stored, and marked connecting.
                if (mbs.mBluetoothDevice != null) {
                    if (device.get(position).getAddress().equals(mbs.mBluetoothDevice.getAddress())) {
                        if ((mbs.ble_Statue != SBLE.isWorking) & (mbs.ble_Statue != SBLE.isPaused)) {
                            mbs.ble_Statue = SBLE.isConnecting;
                        }
                    } else {
                        mbs.mBluetoothDevice = mbs.mBluetoothAdapter.getRemoteDevice(device.get(position).getAddress());
                        mbs.ble_Statue = SBLE.isConnecting;
                    }
                } else {
                    mbs.mBluetoothDevice = mbs.mBluetoothAdapter.getRemoteDevice(device.get(position).getAddress());
                    mbs.ble_Statue = SBLE.isConnecting;
                }

                // Every path closes this screen, so a tap always returns to the previous activity.
                finish();
            }
        });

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
        Log.e(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.e(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The pending refresh is dropped first so it cannot touch the adapter after teardown.
        // stopScan needs the same callback instance that started the scan.
        handler_search.removeCallbacks(update_device_to_ListView);
        if (mbs.mBluetoothLeScanner != null) {
            mbs.mBluetoothLeScanner.stopScan(mScanCallback);
        }

        Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

    public void bt_SCAN_onClickHandler(View view) {
        // The manager and adapter are fetched only once and kept in the shared holder. If either
        // is unavailable, a warning is shown and nothing else runs.
        if (mbs.mBluetoothManager == null) {
            mbs.mBluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
            if (mbs.mBluetoothManager == null) {
                Toast.makeText(this, R.string.text_warning_no_ble, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (mbs.mBluetoothAdapter == null) {
            mbs.mBluetoothAdapter = mbs.mBluetoothManager.getAdapter();
            if (mbs.mBluetoothAdapter == null) {
                Toast.makeText(this, R.string.text_warning_no_ble, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // startActivity returns at once while the system asks the user to enable Bluetooth. The
        // check below therefore usually still sees the adapter as disabled and takes the else
        // branch, so the user presses scan again after enabling it.
        if (!mbs.mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(enableBtIntent);
        }
        if (mbs.mBluetoothAdapter.isEnabled()) {
            // On the first scan the scanner is created. On later scans the running scan is stopped
            // with the same callback before being restarted, so the callback is not registered
            // twice.
            if (mbs.mBluetoothLeScanner == null) {
                mbs.mBluetoothLeScanner = mbs.mBluetoothAdapter.getBluetoothLeScanner();
            } else {
                mbs.mBluetoothLeScanner.stopScan(mScanCallback);
            }
            // A fresh list replaces any filters from an earlier press.
            mbs.bleScanFilters = new ArrayList<ScanFilter>();
            // The selector is the constant CUSTOMIZE, so only the branch carrying the same label
            // runs and the other cases are reached only if that constant is edited. Every filter
            // matches an exact advertised name, and a result passes if any one filter in the list
            // matches.
            switch (ScaleSocket.CUSTOMIZE) {
                case "AITCOOLv": {
                    mbs.bleScanFilters.add((new ScanFilter.Builder()).setDeviceName("AITCOOLn").build());
                    mbs.bleScanFilters.add((new ScanFilter.Builder()).setDeviceName("AITCOOLv").build());
                    mbs.bleScanFilters.add((new ScanFilter.Builder()).setDeviceName("BlueTekn").build());
                    mbs.bleScanFilters.add((new ScanFilter.Builder()).setDeviceName("BlueTekv").build());
                    break;
                }
                // This label shares its body with default, so any unmatched CUSTOMIZE value gets
                // the same four name filters.
                case "AITCOOLn":
                default: {
                    mbs.bleScanFilters.add((new ScanFilter.Builder()).setDeviceName("AITCOOLn").build());
                    mbs.bleScanFilters.add((new ScanFilter.Builder()).setDeviceName("AITCOOLv").build());
                    mbs.bleScanFilters.add((new ScanFilter.Builder()).setDeviceName("BlueTekn").build());
                    mbs.bleScanFilters.add((new ScanFilter.Builder()).setDeviceName("BlueTekv").build());
                    break;
                }
                case "BLUELINKv": {
                    mbs.bleScanFilters.add((new ScanFilter.Builder()).setDeviceName("BlueLinkn").build());
                    mbs.bleScanFilters.add((new ScanFilter.Builder()).setDeviceName("BlueLinkv").build());
                    break;
                }
                case "BLUELINKn": {
                    mbs.bleScanFilters.add((new ScanFilter.Builder()).setDeviceName("BlueLinkn").build());
                    mbs.bleScanFilters.add((new ScanFilter.Builder()).setDeviceName("BlueLinkv").build());
                    break;
                }
                case "BLUESCALEv": {
                    mbs.bleScanFilters.add((new ScanFilter.Builder()).setDeviceName("BlueScalen").build());
                    mbs.bleScanFilters.add((new ScanFilter.Builder()).setDeviceName("BlueScalev").build());
                    break;
                }
                case "BLUESCALEn": {
                    mbs.bleScanFilters.add((new ScanFilter.Builder()).setDeviceName("BlueScalen").build());
                    mbs.bleScanFilters.add((new ScanFilter.Builder()).setDeviceName("BlueScalev").build());
                    break;
                }
                case "BLUETEKv": {
                    mbs.bleScanFilters.add((new ScanFilter.Builder()).setDeviceName("BlueTekn").build());
                    mbs.bleScanFilters.add((new ScanFilter.Builder()).setDeviceName("BlueTekv").build());
                    break;
                }
                case "BLUETEKn": {
                    mbs.bleScanFilters.add((new ScanFilter.Builder()).setDeviceName("BlueTekn").build());
                    mbs.bleScanFilters.add((new ScanFilter.Builder()).setDeviceName("BlueTekv").build());
                    break;
                }
            }
            // Low-latency mode with a report delay of 0 delivers each result straight to
            // onScanResult instead of batching them.
            mbs.bleScanSettings = new ScanSettings.Builder();
            mbs.bleScanSettings.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            mbs.bleScanSettings.setReportDelay(0);
            mbs.mBluetoothLeScanner.startScan(mbs.bleScanFilters, mbs.bleScanSettings.build(), mScanCallback);
            // The button colors signal the state: while scanning, SCAN is greyed and STOP is
            // white. Stopping reverses this.
            bt_SCAN.setText(R.string.search_scaning);
            bt_SCAN.setTextColor(getResources().getColor(R.color.slategrey));
            bt_STOP.setTextColor(getResources().getColor(R.color.white));
            Log.e(TAG, "Start BLE Scanning");
        } else {
            Log.e(TAG, "mBluetoothAdapter is disable");
            bt_SCAN.setText(R.string.search_scan);
            bt_SCAN.setTextColor(getResources().getColor(R.color.darkred));
            bt_STOP.setTextColor(getResources().getColor(R.color.white));
        }
    }

    public void bt_STOP_onClickHandler(View view) {
        // Before the first successful scan press there is no scanner, so the stop press does
        // nothing, and the button colors stay as they were.
        if (mbs.mBluetoothLeScanner != null) {
            mbs.mBluetoothLeScanner.stopScan(mScanCallback);
            bt_SCAN.setText(R.string.search_scan);
            bt_STOP.setTextColor(getResources().getColor(R.color.slategrey));
            bt_SCAN.setTextColor(getResources().getColor(R.color.white));
            Log.e(TAG, "Stop BLE Scanning");
        }
    }

    private final ScanCallback mScanCallback =
            new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    BluetoothDevice mBluetoothDevice = result.getDevice();
                    // Entries are matched by address. A known address is updated in place and the
                    // method returns, so each address gets only one row. For example, the same
                    // address reported at -60 and then -55 leaves one row showing "-55dBm".
                    for (MyDevice check : device) {
                        if (check.device_address.equals(mBluetoothDevice.getAddress())) {
                            check.setName(mBluetoothDevice.getName());
                            check.setAddress(mBluetoothDevice.getAddress());
                            check.setRssi(result.getRssi());
                            // The refresh is posted so that notifyDataSetChanged runs on the
                            // handler's looper thread rather than on the thread that delivered the
                            // callback.
                            handler_search.post(update_device_to_ListView);
                            Log.e(TAG, "onScanFound " + mBluetoothDevice.getName() + ": " + mBluetoothDevice.getAddress() + "," + result.getRssi());
                            return;
                        }
                    }

                    // An address not yet in the list is appended as a new row.
                    device.add(new MyDevice(  mBluetoothDevice.getName(),
                            mBluetoothDevice.getAddress(),
                            result.getRssi()));
                    handler_search.post(update_device_to_ListView);
                    Log.e(TAG, "onScanFound " + mBluetoothDevice.getName() + ": " + mBluetoothDevice.getAddress() + "," + result.getRssi());
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    // The scan is stopped through the outer activity's callback field, the same
                    // instance used in startScan.
                    mbs.mBluetoothLeScanner.stopScan(SearchActivity.this.mScanCallback);
                    Log.e(TAG, "BLE scan failed and will stop scan");
                }
            };

    private Runnable update_device_to_ListView =
            new Runnable () {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            };

    /**
     * The adapter reads the activity's device list directly. With the no-argument constructor the
     * list is null and getCount reports 0.
     */
    private class MyAdapter  extends BaseAdapter {
        private LayoutInflater inflater;
        private List<MyDevice> deviceList;

        public MyAdapter(){}
        public MyAdapter(List<MyDevice> deviceList, Context context) {
            this.inflater = LayoutInflater.from(context);
            this.deviceList = deviceList;
        }
        @Override
        public int getCount(){ return deviceList==null ? 0 : deviceList.size(); }
        @Override
        public MyDevice getItem(int position){ return deviceList.get(position); }
        /**
         * The row position serves as the id, so ids are not stable if rows are inserted or
         * reordered.
         */
        @Override
        public long getItemId(int position){ return position; }
        @Override
        public  View getView(int position, View convertView, ViewGroup viewGroup){
            // A recycled row view is reused when offered. Otherwise a new one is inflated without
            // a parent.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_devices, null);
            }
            TextView textViewName = convertView.findViewById(R.id.textViewName);
            TextView textViewAddress = convertView.findViewById(R.id.textViewAddress);
            TextView textViewRssi = convertView.findViewById(R.id.textViewRssi);

            MyDevice device = getItem(position);
            textViewName.setText(device.getName());
            textViewAddress.setText(device.getAddress());
            // getRssi returns a ready-made String, so this calls setText with a CharSequence, not
            // a resource id.
            textViewRssi.setText(device.getRssi());
            return convertView;
        }
    }

    /**
     * Holds one row's display values. The signal strength is stored as formatted text, not as a
     * number.
     */
    private class MyDevice {
        protected String device_name;
        protected String device_address;
        protected String device_rssi;

        public MyDevice(String name, String address, Integer rssi){
            device_name = name;
            device_address = address;
            // Unboxing through toString means rssi must not be null. A value of -67 is stored as
            // "-67dBm".
            device_rssi = rssi.toString() + "dBm";
        }

        public String getName(){ return device_name; }
        public String getAddress(){ return device_address; }
        public String getRssi(){ return device_rssi; }
        public void setName(String name){ device_name = name; }
        public void setAddress(String address){ device_address = address; }
        /**
         * This uses the same formatting as the constructor, so updated rows look like new ones.
         */
        public void setRssi(Integer rssi){ device_rssi = rssi.toString() + "dBm"; }
    };
};
