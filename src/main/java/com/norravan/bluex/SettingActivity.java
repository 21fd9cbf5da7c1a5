/*
 * Lets the user view and change the capacity, calweight, decimal and division settings of a BLE
 * device, using the shared ScaleSocket state and BlecomSocket GATT objects. onCreate finds the
 * views, then init fills them from cached ScaleSocket values, registers for EventBus messages and
 * attaches listeners. User edits are checked and written as commands to the shared TX
 * characteristic. Replies arrive in onMessageEvent, which parses labelled values back into
 * ScaleSocket and recolours the UNLOAD and LOAD buttons from result codes. EventBus registration
 * in init is paired with unregistration in onDestroy.
 */
package com.norravan.bluex;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends AppCompatActivity {

    private static final String TAG = "SettingActivity";

    /**
     * Both are process-wide singletons. mss holds the values shown here and is updated by
     * onMessageEvent. Every write in this class runs only when mbs.ble_Statue equals
     * SBLE.isPaused.
     */
    private ScaleSocket mss = ScaleSocket.getInstance();
    private BlecomSocket mbs = BlecomSocket.getInstance();

    private TextView tv_unit, tv_CAP_unit, tv_CWT_unit;
    private Button bt_UNLOAD, bt_LOAD;
    private EditText et_capacity, et_calweight;
    private Spinner sp_decimal, sp_division;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.setting_title);

        tv_unit = findViewById(R.id.textViewUNIT);
        tv_CAP_unit = findViewById(R.id.textViewCAP_unit);
        tv_CWT_unit = findViewById(R.id.textViewCWT_unit);
        et_capacity = findViewById(R.id.editTextCAP);
        et_calweight = findViewById(R.id.editTextSpan);

        sp_decimal = findViewById(R.id.spinnerDCI);
        sp_division = findViewById(R.id.spinnerDIV);

        bt_UNLOAD = findViewById(R.id.buttonUNLOAD);
        bt_LOAD = findViewById(R.id.buttonLOAD);

        // Must follow the findViewById calls, because init fills these views and the event handler
        // it registers touches the spinners and buttons.
        init_SettingActivity();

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
        // Pairs with the register call in init, so the bus stops delivering messages to this
        // destroyed activity. The GATT cleanup below runs only while the link is paused and a GATT
        // object exists.
        EventBus.getDefault().unregister(this);
        if (mbs.ble_Statue == SBLE.isPaused && BlecomSocket.mBluetoothGatt != null) {
            BlecomSocket.mBluetoothGatt.setCharacteristicNotification(BlecomSocket.mRxCharacteristic,false);
            BlecomSocket.mBluetoothGatt.abortReliableWrite();
        }
        Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

    private void init_SettingActivity() {
        EventBus.getDefault().register(this);

        // Only a warning: the fields below are still filled from the cached ScaleSocket values.
        if (mbs.ble_Statue != SBLE.isPaused) {
            Toast.makeText(SettingActivity.this, R.string.text_warning_no_dvc, Toast.LENGTH_SHORT).show();
        }

        // COM_RSH is sent only while dvcrohigh is false. Any reply is handled in onMessageEvent.
        if (!mss.dvcrohigh && mbs.ble_Statue == SBLE.isPaused) {
            BlecomSocket.mTxCharacteristic.setValue(mss.doAssembleCom(ScaleSocket.COM_RSH));
            BlecomSocket.mBluetoothGatt.writeCharacteristic(BlecomSocket.mTxCharacteristic);
        }

        // append keeps the layout's own text in front of the unit, while the two unit labels below
        // are replaced outright.
        tv_unit.append(mss.unit.getUnit());

        tv_CAP_unit.setText(mss.unit.getUnit());
        tv_CWT_unit.setText(mss.unit.getUnit());

        String stroutput;
        stroutput = Integer.toString(mss.capacity);
        et_capacity.setText(stroutput);
        // Puts the cursor after the last digit so typing continues the number.
        et_capacity.setSelection(et_capacity.getText().length());
        stroutput = Integer.toString(mss.calweight);
        et_calweight.setText(stroutput);
        et_calweight.setSelection(et_calweight.getText().length());

        ArrayAdapter<String> decimal_adapter = new ArrayAdapter<String> (
                SettingActivity.this, R.layout.spinner_text_item,
                getResources().getStringArray(R.array.decimal_arrays));
        decimal_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sp_decimal.setAdapter(decimal_adapter);
        // A decimal position is the EDCI value itself, whereas division maps through getPosition
        // here and EDIV.positionOf in its listener.
        sp_decimal.setSelection(mss.decimal.getValue());

        ArrayAdapter<String> division_adapter = new ArrayAdapter<String> (
                SettingActivity.this, R.layout.spinner_text_item,
                getResources().getStringArray(R.array.division_arrays));
        division_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sp_division.setAdapter(division_adapter);
        sp_division.setSelection(mss.division.getPosition());

        // use virtual key to upd_capacity
        et_capacity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Any editor action commits a non-empty capacity. Returning false leaves the
            // keyboard's default action, such as closing, in place.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (et_capacity.length() > 0) {
                    check_UpdateCapacity();
                }
                return false;
            }
        });
        // decimal
        sp_decimal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // setSelection in init and onMessageEvent also fires this listener. Because
                // mss.decimal already matches at those times, the comparison keeps such
                // programmatic changes from being written back to the device.
                if (mss.decimal.getValue() != position && mbs.ble_Statue == SBLE.isPaused) {
                    BlecomSocket.mTxCharacteristic.setValue(mss.doAssembleDecimal(position));
                    BlecomSocket.mBluetoothGatt.writeCharacteristic(BlecomSocket.mTxCharacteristic);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // division
        sp_division.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mss.division.getPosition() != position && mbs.ble_Statue == SBLE.isPaused) {
                    // Turns the spinner position back into an EDIV and sends that enum's value,
                    // not the position.
                    BlecomSocket.mTxCharacteristic.setValue(mss.doAssembleDivision(EDIV.positionOf(position).getValue()));
                    BlecomSocket.mBluetoothGatt.writeCharacteristic(BlecomSocket.mTxCharacteristic);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void check_UpdateCapacity() {
        // The caller only guards against an empty field. A number beyond int range is taken as
        // -1, so it is warned about like any other capacity out of range.
        int numInt;
        try {
            numInt = Integer.parseInt(et_capacity.getText().toString());
        }
        catch (NumberFormatException e) {
            numInt = -1;
        }
        // Retyping the current capacity sends nothing and shows no warning. Otherwise the accepted
        // range is 0 < n < getCapRange(), exclusive at both ends. For example, if getCapRange()
        // were 10000, 9999 is sent and 10000 is warned about.
        if (mss.capacity != numInt) {
            if (numInt > 0 & numInt < mss.getCapRange()) {
                if (mbs.ble_Statue == SBLE.isPaused) {
                    BlecomSocket.mTxCharacteristic.setValue(mss.doAssembleCapacity(numInt));
                    BlecomSocket.mBluetoothGatt.writeCharacteristic(BlecomSocket.mTxCharacteristic);
                }
            }
            else {
                Toast.makeText(SettingActivity.this, R.string.text_warning_iv_cap, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hides the keyboard, then commits a typed capacity. With an empty field it instead resends
     * COM_RSH, under the same conditions as init.
     */
    public void setting_Screen_onClickHandler(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);

        if (et_capacity.length() > 0) {
            check_UpdateCapacity();
        }
        else {
            if (!mss.dvcrohigh && mbs.ble_Statue == SBLE.isPaused) {
                BlecomSocket.mTxCharacteristic.setValue(mss.doAssembleCom(ScaleSocket.COM_RSH));
                BlecomSocket.mBluetoothGatt.writeCharacteristic(BlecomSocket.mTxCharacteristic);
            }
        }
    }

    /**
     * The capacity is committed first so a typed value is not lost before COM_CLZ is sent.
     */
    public void bt_UNLOAD_onClickHandler(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);

        if (et_capacity.length() > 0) {
            check_UpdateCapacity();
        }

        // Grey marks the request as pending; CLZOK or CLZNG in a reply turns the button green or
        // red. A write refused because another, such as the capacity above, is still pending
        // turns it red at once, so the user taps again.
        if (mbs.ble_Statue == SBLE.isPaused) {
            BlecomSocket.mTxCharacteristic.setValue(mss.doAssembleCom(ScaleSocket.COM_CLZ));
            boolean sent = BlecomSocket.mBluetoothGatt.writeCharacteristic(BlecomSocket.mTxCharacteristic);

            bt_UNLOAD.setTextColor(getResources().getColor(sent ? R.color.darkgray : R.color.darkred));
        }
    }

    /**
     * Unlike the UNLOAD handler, this one does not check the write result, so the button turns
     * grey even if the write was refused.
     */
    public void bt_LOAD_onClickHandler(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);

        if (et_calweight.length() > 0) {
            int numInt;
            try {
                numInt = Integer.parseInt(et_calweight.getText().toString());
            }
            catch (NumberFormatException e) {
                numInt = -1;   // beyond int range: refused below like 0
            }
            // The upper bound is inclusive and uses the cached capacity. With capacity 500, a
            // value of 500 is sent and 501 is warned about.
            if (numInt > 0 & numInt <= mss.capacity) {
                if (mbs.ble_Statue == SBLE.isPaused) {
                    BlecomSocket.mTxCharacteristic.setValue(mss.doAssembleCalweight(numInt));
                    BlecomSocket.mBluetoothGatt.writeCharacteristic(BlecomSocket.mTxCharacteristic);

                    // Grey marks the request as pending; CLFOK or CLFNG in a reply turns the
                    // button green or red.
                    bt_LOAD.setTextColor(getResources().getColor(R.color.darkgray));
                }
            }
            else {
                Toast.makeText(SettingActivity.this, R.string.text_warning_iv_cwt, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MainActivity.MessageEvent event) {
        if (event.message.contains("CAP")) {
            int label_start = event.message.indexOf("CAP");
            int label_end = event.message.indexOf('\r', label_start);
            if (label_start != -1 & label_end != -1) {
                // Only the cached value changes here; the capacity and calweight edit fields keep
                // their text.
                mss.capacity = Integer.parseInt(event.message.substring(label_start + 3, label_end));
            }
        }
        if (event.message.contains("CWT")) {
            int label_start = event.message.indexOf("CWT");
            int label_end = event.message.indexOf('\r', label_start);
            if (label_start != -1 & label_end != -1) {
                mss.calweight = Integer.parseInt(event.message.substring(label_start + 3, label_end));
            }
        }
        if (event.message.contains("DCI")) {
            int label_start = event.message.indexOf("DCI");
            int label_end = event.message.indexOf('\r', label_start);
            if (label_start != -1 & label_end != -1) {
                mss.decimal = EDCI.valueOf(Integer.parseInt(event.message.substring(label_start + 3, label_end)));
                // mss.decimal is set before setSelection, so the spinner listener sees equal
                // values and writes nothing back.
                sp_decimal.setSelection(mss.decimal.getValue());
            }
        }
        if (event.message.contains("DIV")) {
            int label_start = event.message.indexOf("DIV");
            int label_end = event.message.indexOf('\r', label_start);
            if (label_start != -1 & label_end != -1) {
                mss.division = EDIV.valueOf(Integer.parseInt(event.message.substring(label_start + 3, label_end)));
                sp_division.setSelection(mss.division.getPosition());
            }

        }


        // Result codes are matched anywhere in the message: CLZ codes recolour UNLOAD and CLF
        // codes recolour LOAD.
        if (event.message.contains("CLZOK")) {
            bt_UNLOAD.setTextColor(getResources().getColor(R.color.darkgreen));
        }
        if (event.message.contains("CLZNG")) {
            bt_UNLOAD.setTextColor(getResources().getColor(R.color.darkred));
        }
        if (event.message.contains("CLFOK")) {
            bt_LOAD.setTextColor(getResources().getColor(R.color.darkgreen));
        }
        if (event.message.contains("CLFNG")) {
            bt_LOAD.setTextColor(getResources().getColor(R.color.darkred));
        }

    }
}
