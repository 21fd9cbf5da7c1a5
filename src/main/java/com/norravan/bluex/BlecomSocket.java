/*
 * Holds one eagerly built shared instance, static Android Bluetooth LE handles, and the
 * per-session command and status fields. getInstance always returns that single object, and the
 * private constructor stops any other from being made. Callers therefore share both the static
 * handles and the instance fields. The device-name strings and the two sets of service and
 * characteristic UUIDs describe the devices it talks to. initPara_mbs clears the session counters
 * and flags, but leaves the connection state, the saved address and the signal strength as they
 * are.
 */
package com.norravan.bluex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanSettings;

import java.util.List;
import java.util.UUID;

public final class BlecomSocket {
    /**
     * These limits are declared long, while the counters below are int, so any comparison between
     * them widens the int to long.
     */
    protected static final long MAX_WRITE = 20;
    protected static final long TX_FAIL = 10;
    protected static final long RX_FAIL = 10;
    protected static final long HLF_WRITE = 10;
    protected static final long MAX_HEART = 400;
    protected static final long HEART = 5;
    protected static final long RX_ERROR = 5;

    /**
     * The eight names match the EDVC constants one to one, as an n and v pair per product; String
     * equality on them is case-sensitive.
     */
    protected static final String   DVC_AITCOOLn     = "AITCOOLn";
    protected static final String   DVC_AITCOOLv     = "AITCOOLv";
    protected static final String   DVC_BlueTekn     = "BlueTekn";
    protected static final String   DVC_BlueTekv     = "BlueTekv";
    protected static final String   DVC_BlueScalen   = "BlueScalen";
    protected static final String   DVC_BlueScalev   = "BlueScalev";
    protected static final String   DVC_BlueLinkn    = "BlueLinkn";
    protected static final String   DVC_BlueLinkv    = "BlueLinkv";

    /**
     * Standard Bluetooth SIG 16-bit UUIDs expanded on the base UUID: 0x1800 is the Generic Access
     * service and 0x1801 is the Generic Attribute service.
     */
    protected static final UUID     UUID_SERVICE1      = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    protected static final UUID     UUID_SERVICE2      = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");

    /**
     * First set of service, notify and write UUIDs, made from the 16-bit values fff0, fff1 and
     * fff2 on the SIG base UUID.
     */
    protected static final UUID     UUID_SERVICE3_     = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    protected static final UUID     UUID_NOTIFY_       = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    protected static final UUID     UUID_WRITE_        = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    /**
     * Second set, using the same fff0, fff1 and fff2 pattern inside a custom 128-bit base;
     * UUID.fromString ignores the mixed letter case.
     */
    protected static final UUID     UUID_SERVICE3__    = UUID.fromString("6e40fff0-B5A3-F393-E0A9-E50E24DCCA9E");
    protected static final UUID     UUID_NOTIFY__      = UUID.fromString("6e40fff1-B5A3-F393-E0A9-E50E24DCCA9E");
    protected static final UUID     UUID_WRITE__       = UUID.fromString("6e40fff2-B5A3-F393-E0A9-E50E24DCCA9E");

    /**
     * Static, so all code reaching this class sees the same adapter, GATT and characteristic
     * objects. They start null and nothing in this class assigns them.
     */
    protected static BluetoothAdapter       mBluetoothAdapter;
    protected static BluetoothManager       mBluetoothManager;
    protected static BluetoothDevice        mBluetoothDevice;
    protected static BluetoothGatt          mBluetoothGatt;
    protected static BluetoothLeScanner     mBluetoothLeScanner;
    protected static ScanSettings.Builder  bleScanSettings;
    protected static List<ScanFilter>       bleScanFilters;
    protected static BluetoothGattService           mGattService;
    protected static BluetoothGattCharacteristic    mRxCharacteristic;
    protected static BluetoothGattCharacteristic    mTxCharacteristic;
    protected static ScanRecord             mScanRecord;

    /**
     * Created during class initialization, so getInstance never returns null.
     */
    private  static final BlecomSocket      mBleSocket = new BlecomSocket();

    protected  static BlecomSocket          getInstance() {return mBleSocket;}

    /**
     * The command to send and its int and float arguments; the command starts as
     * ScaleSocket.COM_null until initPara_mbs sets COM_ASK.
     */
    protected int                  toTXcom = ScaleSocket.COM_null;
    protected int                  toTXparai = 0;
    protected float                 toTXparaf = 0;
    /**
     * Connection state; it starts at isNothing and initPara_mbs does not reset it.
     */
    protected SBLE                  ble_Statue = SBLE.isNothing;
    protected boolean               ble_isWriting = false;
    protected boolean               ble_isReceived = false;
    protected boolean               new_Write = false;
    protected boolean               need_Check = false;
    protected boolean               beat_HOU = false;
    protected int                  writeMask = 0;
    protected int                  heartMask = 0;
    protected int                  countTxFail = 0;
    protected int                  countRxFail = 0;
    /**
     * bakAddress starts as the literal text "MAC" and myRssi starts at -95; both keep their values
     * across initPara_mbs.
     */
    protected String                bakAddress = "MAC";
    protected Integer               myRssi = -95;

    private BlecomSocket(){}

    /**
     * Resets per-connection counters and flags before a new session. Unlike the field defaults,
     * toTXcom becomes COM_ASK and new_Write true. ble_Statue, bakAddress and myRssi are left
     * untouched.
     */
    protected void initPara_mbs(){
        toTXcom = ScaleSocket.COM_ASK;
        toTXparai = 0;
        toTXparaf = 0;
        ble_isWriting = false;
        ble_isReceived = false;
        new_Write = true;
        need_Check = false;
        beat_HOU = false;
        writeMask = 0;
        heartMask = 0;
        countTxFail = 0;
        countRxFail = 0;
    }
}
