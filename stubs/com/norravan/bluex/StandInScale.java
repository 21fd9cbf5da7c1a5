package com.norravan.bluex;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * Stand-in for the Bluetooth LE weighing scale, a device that is not rebuilt here. It plays the
 * scale over Robolectric's Bluetooth shadows, so the app's own code runs unchanged: it advertises
 * its name, offers the fff0 service when the app connects, answers each command from its own state
 * in notifications of at most 20 bytes, and sends a weight frame every FRAME_MS while it is
 * connected and switched on.
 */
public class StandInScale extends BluetoothGattCallback
        implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    static final long FRAME_MS = 500;
    private static final String[] NAMES = {"AITCOOLn", "AITCOOLv", "BlueTekn", "BlueTekv", "BlueScalen",
            "BlueScalev", "BlueLinkn", "BlueLinkv"};
    /**
     * The first character of a weight frame, for each name.
     */
    private static final String TYPES = "2345bcde";

    String name = "AITCOOLn";
    String address = "00:11:22:33:44:55";
    int capacity = 100;
    int calweight = 100;
    int decimal = 3;
    int division = 2;
    int sleep = 240;
    /**
     * As a weight frame carries it: Kg, lb, oz or gg.
     */
    String unit = "Kg";
    boolean rohigh = true;
    boolean valve = false;
    int battery = 99;
    float load = 0;
    boolean on = true;

    final BluetoothDevice device;
    private final BluetoothAdapter adapter;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic rx;
    private boolean connected;

    StandInScale(Context context) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this);
    }

    /**
     * Stores an advertisement with the scale's local name; the scanner hands it to a scan started
     * after this whose filters match.
     */
    void advertise(int rssi) {
        byte[] local = name.getBytes(StandardCharsets.US_ASCII);
        byte[] data = new byte[local.length + 2];
        data[0] = (byte) (local.length + 1);
        data[1] = 0x09;
        System.arraycopy(local, 0, data, 2, local.length);
        ScanRecord record = ScanRecord.parseFromBytes(data);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, rssi, 0));
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(BlecomSocket.UUID_SERVICE3_,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        rx = new BluetoothGattCharacteristic(BlecomSocket.UUID_NOTIFY_,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(MainActivity.UUID_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(new BluetoothGattCharacteristic(BlecomSocket.UUID_WRITE_,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(rx);
        app = shadow.getGattCallback();
        shadow.setGattCallback(this);
        main.post(() -> {
            connected = true;
            shadow.notifyConnection(address);
            main.postDelayed(this::frame, FRAME_MS);
        });
    }

    /**
     * Drops the link, as a scale going out of range does.
     */
    void disconnect() {
        connected = false;
        shadowOf(gatt).notifyDisconnection(address);
    }

    private void frame() {
        if (!connected || !on) {
            return;
        }
        String weight = String.format(Locale.US, "%8." + decimal + "f", load);
        notify(String.format(Locale.US, "%c%s%sS%c%02d\r\n", TYPES.charAt(Arrays.asList(NAMES).indexOf(name)),
                weight, unit, valve ? 'o' : 'c', battery));
        main.postDelayed(this::frame, FRAME_MS);
    }

    /**
     * Answers one command written on fff2, such as "CAP    200\r\n", from the scale's state.
     */
    private String answer(String command) {
        String tag = command.substring(0, 3);
        String value = command.substring(3).trim();
        switch (tag) {
            case "ASK":
                return parameters() + "SLE" + sleep + "\r" + (rohigh ? "RSH\r" : "RSL\r");
            case "CAP":
                capacity = Integer.parseInt(value);
                return "CAP" + capacity + "\r";
            case "DCI":
                decimal = Integer.parseInt(value);
                return "DIV" + division + "\rDCI" + decimal + "\r";
            case "DIV":
                division = Integer.parseInt(value);
                return "DCI" + decimal + "\rDIV" + division + "\r";
            case "CLZ":
                return load == 0 ? "CLZOK\r" : "CLZNG\r";
            case "CLF":
                int weight = Integer.parseInt(value);
                boolean ok = load > 0 && weight <= capacity;
                if (ok) {
                    calweight = weight;
                }
                return (ok ? "CLFOK\r" : "CLFNG\r") + "CWT" + weight + "\r";
            case "OFF":
                on = false;
                return "OFF\r";
            case "FLO":
            case "FLC":
                valve = tag.equals("FLO");
                return tag + "\r";
            case "RSH":
            case "RSL":
                rohigh = tag.equals("RSH");
                return tag + "\r";
            case "UKG":
            case "ULB":
            case "UOZ":
            case "Ugg":
                unit = tag.equals("UKG") ? "Kg" : tag.substring(1).toLowerCase(Locale.US);
                return parameters();
            case "SLE":
                sleep = Integer.parseInt(value);
                return "SLE" + sleep + "\r";
            case "FLW":
                return "FLW" + value + "\r";
            default:
                return "";
        }
    }

    private String parameters() {
        return "CWT" + calweight + "\rDIV" + division + "\rDCI" + decimal + "\rCAP" + capacity + "\r";
    }

    /**
     * Sends text as notifications on fff1, 20 bytes at most each, on the main looper.
     */
    private void notify(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < bytes.length; i += 20) {
            byte[] piece = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20));
            main.post(() -> {
                rx.setValue(piece);
                app.onCharacteristicChanged(gatt, rx, piece);
            });
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // As on a phone, the link takes one write at a time: the next is refused until this one's
        // response is in.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        main.post(() -> {
            shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
            app.onCharacteristicWrite(gatt, characteristic, status);
        });
        notify(answer(new String(characteristic.getValue(), StandardCharsets.US_ASCII)));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(gatt, descriptor, status);
    }
}
