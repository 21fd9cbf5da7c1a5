/*
 * Drives the search, main and settings screens end to end under Robolectric against StandInScale,
 * which answers over the Bluetooth shadows, so the activities run their own GATT code. setUp
 * clears the shared statics and singleton state. idle advances the main looper so the scale's
 * posted replies and weight frames reach the app. connect leaves the state a pick in
 * SearchActivity leaves. The later tests build on it: MainActivity connects, asks, frees hold and
 * shows weight, and SettingActivity changes the scale before the main screen takes the link back.
 */
package com.norravan.bluex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    /**
     * Both sockets are singletons shared with the activities, so the tests read the app's state
     * straight from them.
     */
    private final BlecomSocket mbs = BlecomSocket.getInstance();
    private final ScaleSocket mss = ScaleSocket.getInstance();
    private StandInScale scale;

    @Before
    public void setUp() {
        // These statics outlive a single test in the same process; clearing them keeps one test's
        // scanner, device or GATT link out of the next.
        BlecomSocket.mBluetoothManager = null;
        BlecomSocket.mBluetoothAdapter = null;
        BlecomSocket.mBluetoothLeScanner = null;
        BlecomSocket.mBluetoothDevice = null;
        BlecomSocket.mBluetoothGatt = null;
        mbs.ble_Statue = SBLE.isNothing;
        // A known 100 lets mainConnectsAsksFreesHoldAndShowsWeight prove that 200 came from the
        // scale's ASK reply.
        mss.capacity = 100;
        scale = new StandInScale(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        // Advancing FRAME_MS (500 ms) runs the tasks the scale posted that fall due in that time,
        // including one weight frame while connected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StandInScale.FRAME_MS));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsTheScaleOnceAndPicksIt() {
        scale.advertise(-60);
        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        search.findViewById(R.id.buttonSCAN).performClick();
        // A second SCAN must still leave one row for the one scale.
        search.findViewById(R.id.buttonSCAN).performClick();
        idle();
        ListView list = search.findViewById(R.id.listViewBLE);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(scale.name, text(row, R.id.textViewName));
        assertEquals(scale.address, text(row, R.id.textViewAddress));
        // The advertised RSSI of -60 is shown with a dBm suffix.
        assertEquals("-60dBm", text(row, R.id.textViewRssi));

        search.findViewById(R.id.buttonStop).performClick();
        // Stop must leave the shadow scanner with no active scan.
        assertTrue(shadowOf(BlecomSocket.mBluetoothLeScanner).getActiveScans().isEmpty());

        // Picking the row stores the device, marks the link isConnecting for MainActivity's
        // onResume and closes the search screen.
        shadowOf(list).performItemClick(0);
        assertEquals(scale.address, BlecomSocket.mBluetoothDevice.getAddress());
        assertEquals(SBLE.isConnecting, mbs.ble_Statue);
        assertTrue(search.isFinishing());
    }

    @Test
    public void searchAsksToEnableBluetoothWhenOff() {
        // With the adapter off, SCAN must ask the system to enable Bluetooth rather than scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        search.findViewById(R.id.buttonSCAN).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(search).getNextStartedActivity().getAction());
    }

    /**
     * Leaves the shared socket as a pick in SearchActivity does, then starts the main screen.
     */
    private ActivityController<MainActivity> connect() {
        BlecomSocket.mBluetoothDevice = scale.device;
        mbs.ble_Statue = SBLE.isConnecting;
        // setup runs onResume, which sees isConnecting and connects; idle then lets the
        // connection, discovery, notification switch-on, ASK exchange and the first weight frame
        // run.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    @Test
    public void mainConnectsAsksFreesHoldAndShowsWeight() {
        scale.capacity = 200;
        scale.load = 12.5f;
        MainActivity main = connect().get();
        assertEquals(SBLE.isWorking, mbs.ble_Statue);
        assertEquals(200, mss.capacity);
        // HOU as the last command sent shows the ASK reply was checked.
        assertEquals(ScaleSocket.COM_HOU, mss.tx_com);
        TextView weight = main.findViewById(R.id.textViewWeight);
        // The scale formats 12.5 with %8.3f as "  12.500", and MainActivity appends the unit.
        assertEquals("  12.500Kg", weight.getText().toString());

        scale.load = 3.25f;
        idle();
        assertEquals("   3.250Kg", weight.getText().toString());

        // No idle follows, so the disconnection must reach the screen within this call.
        scale.disconnect();
        assertEquals(SBLE.isNothing, mbs.ble_Statue);
        assertEquals(main.getString(R.string.main_no_scale), weight.getText().toString());
    }

    @Test
    public void settingsReachTheScaleAndComeBack() {
        ActivityController<MainActivity> main = connect();
        // A working main screen marks the link isPaused when paused.
        main.pause();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity setting = controller.get();
        int green = setting.getResources().getColor(R.color.darkgreen);

        EditText capacity = setting.findViewById(R.id.editTextCAP);
        capacity.setText("200");
        capacity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // Both the scale and the app's copy hold 200 only if CAP was sent and its reply parsed.
        assertEquals(200, scale.capacity);
        assertEquals(200, mss.capacity);

        Spinner decimal = setting.findViewById(R.id.spinnerDCI);
        decimal.setSelection(2);
        idle();
        assertEquals(2, scale.decimal);
        assertEquals(EDCI.DCI2, mss.decimal);
        // The scale's DCI reply must not move the spinner off the picked position.
        assertEquals(2, decimal.getSelectedItemPosition());

        Spinner division = setting.findViewById(R.id.spinnerDIV);
        division.setSelection(3);
        idle();
        // Spinner position 3 maps to a division of 10.
        assertEquals(10, scale.division);
        assertEquals(EDIV.DIV10, mss.division);

        Button unload = setting.findViewById(R.id.buttonUNLOAD);
        capacity.setText("300");
        // The first click turns the button dark red at once; after idle the scale holds the 300
        // typed in, and a second click returns the button to green.
        unload.performClick();
        assertEquals(setting.getResources().getColor(R.color.darkred), unload.getCurrentTextColor());
        idle();
        assertEquals(300, scale.capacity);
        unload.performClick();
        idle();
        assertEquals(green, unload.getCurrentTextColor());

        scale.load = 50;
        EditText calweight = setting.findViewById(R.id.editTextSpan);
        calweight.setText("50");
        Button load = setting.findViewById(R.id.buttonLOAD);
        load.performClick();
        idle();
        assertEquals(50, scale.calweight);
        assertEquals(50, mss.calweight);
        assertEquals(green, load.getCurrentTextColor());

        calweight.setText("500");
        load.performClick();
        idle();
        // 500 exceeds the capacity of 300 now set, so a warning is toasted and the button stays
        // green.
        assertEquals(setting.getString(R.string.text_warning_iv_cwt), ShadowToast.getTextOfLatestToast());
        assertEquals(green, load.getCurrentTextColor());

        // Pause, resume, then stop and destroy follow Android's order when going back, so
        // SettingActivity's onDestroy runs after MainActivity's onResume has moved the link out of
        // isPaused.
        controller.pause();
        main.resume();
        controller.stop().destroy();
        idle();
        // isWorking and a cleared doCheck show notifications came back on and the ASK and HOU
        // exchange ran again.
        assertEquals(SBLE.isWorking, mbs.ble_Statue);
        assertFalse(mss.doCheck);
    }
}
