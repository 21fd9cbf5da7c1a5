/*
 * Checks the screens without a scale link: which screen each main button opens, how the About logo
 * answers clicks for a given name, and which warnings SettingActivity toasts when no scale is
 * linked or input is out of range. Activities are started through Robolectric, and started intents
 * and toasts are read back from its shadows.
 */
package com.norravan.bluex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void mainButtonsOpenTheirScreens() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        int[] buttons = {R.id.buttonSearch, R.id.buttonSetting, R.id.buttonAbout};
        Class<?>[] screens = {SearchActivity.class, SettingActivity.class, AboutActivity.class};
        Intent started = null;
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes each intent off the queue, so each pass reads the one
            // its own click started.
            started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        // The About intent, started last, carries the name extra.
        assertEquals(ScaleSocket.CUSTOMIZE, started.getStringExtra("name"));
    }

    private AboutActivity about(String name) {
        // The name extra picks which About page is built.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class).putExtra("name", name);
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    @Test
    public void aboutLogoCyclesOnlyOnNorravanPages() {
        ImageView logo = about("AITCOOLn").findViewById(R.id.imageViewLogo);
        int[] images = {R.drawable.norravan_charging_scale, R.drawable.norravan_recovery_unit,
                R.drawable.norravan_tool_kits, R.drawable.norravan_vacuum_pump,
                R.drawable.norravan_vacuum_pump_i, R.drawable.logo_norravan};
        // On this page each click shows the next of six images, ending on the logo.
        for (int image : images) {
            logo.performClick();
            assertEquals(image, shadowOf(logo.getDrawable()).getCreatedFromResId());
        }

        ImageView link = about("BLUELINKn").findViewById(R.id.imageViewLogo);
        // This page keeps its own logo on click.
        link.performClick();
        assertEquals(R.drawable.logo_bluelink, shadowOf(link.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void settingWarnsWithoutScaleAndOnCapacityOutOfRange() {
        // With no link, opening the settings toasts a no-device warning.
        BlecomSocket.getInstance().ble_Statue = SBLE.isNothing;
        ScaleSocket mss = ScaleSocket.getInstance();
        mss.decimal = EDCI.DCI3;
        mss.capacity = 100;
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        assertEquals(text(R.string.text_warning_no_dvc), ShadowToast.getTextOfLatestToast());

        EditText capacity = setting.findViewById(R.id.editTextCAP);
        // getCapRange is the first capacity refused, so this entry must warn.
        capacity.setText(Integer.toString(mss.getCapRange()));
        capacity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(text(R.string.text_warning_iv_cap), ShadowToast.getTextOfLatestToast());

        capacity.setText("99999999999");
        capacity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A number beyond int's range must still end in a toast rather than an exception, the
        // third shown so far.
        assertEquals(3, ShadowToast.shownToastCount());
        ((EditText) setting.findViewById(R.id.editTextSpan)).setText("99999999999");
        setting.findViewById(R.id.buttonLOAD).performClick();
        assertEquals(text(R.string.text_warning_iv_cwt), ShadowToast.getTextOfLatestToast());
    }
}
