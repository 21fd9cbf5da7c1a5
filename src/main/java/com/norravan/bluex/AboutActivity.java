/*
 * Picks an about-page layout from the "name" string in the launch intent. For the two AITCOOL
 * names, taps on the logo step through a fixed series of product images, each shown with a
 * fade-in. onCreate must run before any tap, because it stores the name, resets the image index
 * and looks up the logo view that the click handler uses. The other lifecycle callbacks only log
 * their own name.
 */
package com.norravan.bluex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Shows the about page for the device named in the launch intent. Only the NORRAVAN pair gets the
 * tappable logo slideshow.
 */
public class AboutActivity extends AppCompatActivity {

    private static final String TAG = "AboutActivity";

    private String  name;
    private Integer index;
    private ImageView iv_logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent must carry a "name" extra; if the bundle or the string is null, the switch
        // below throws NullPointerException, because a switch on a null String throws.
        name = getIntent().getExtras().getString("name");

        // Matching is exact and case-sensitive. Any name not listed falls back to the NORRAVAN
        // layout.
        switch (name){
            case "AITCOOLn":
            case "AITCOOLv":
                setContentView(R.layout.activity_about_norravan);
                break;
            case "BLUETEKn":
            case "BLUETEKv":
                setContentView(R.layout.activity_about_norravan);
                break;
            case "BLUELINKn":
            case "BLUELINKv":
                setContentView(R.layout.activity_about_bluelink);
                break;
            case "BLUESCALEn":
            case "BLUESCALEv":
                setContentView(R.layout.activity_about_bluescale);
                break;
            default:
                setContentView(R.layout.activity_about_norravan);
                break;
        }

        setTitle(R.string.app_name);
        
        // Index of the image the next tap will show; starting at 0 makes the first tap show the
        // charging scale.
        index = 0;
        // Looked up only after setContentView, so it refers to the image view in whichever layout
        // the switch chose.
        iv_logo = findViewById(R.id.imageViewLogo);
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
        Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Each tap shows the image for the current index and then advances it. Index 0 to 4 show the
     * five product images and step to 1 to 5; index 5 shows the logo again and goes back to 0, so
     * six taps make one full cycle. Other names return before anything changes.
     */
    public void iv_about_onClickHandler(View view){
        // Only the NORRAVAN devices cycle through the product images
        switch (name){
            case "AITCOOLn":
            case "AITCOOLv":
                break;
            default:
                return;
        }

        switch(index){
            case 0:
                index++;
                iv_logo.setImageDrawable(getResources().getDrawable(R.drawable.norravan_charging_scale));
                break;
            case 1:
                index++;
                iv_logo.setImageDrawable(getResources().getDrawable(R.drawable.norravan_recovery_unit));
                break;
            case 2:
                index++;
                iv_logo.setImageDrawable(getResources().getDrawable(R.drawable.norravan_tool_kits));
                break;
            case 3:
                index++;
                iv_logo.setImageDrawable(getResources().getDrawable(R.drawable.norravan_vacuum_pump));
                break;
            case 4:
                index++;
                iv_logo.setImageDrawable(getResources().getDrawable(R.drawable.norravan_vacuum_pump_i));
                break;
            case 5:
                index = 0;
                iv_logo.setImageDrawable(getResources().getDrawable(R.drawable.logo_norravan));
                break;
            default:
                break;
        }

        // Fades from transparent to opaque over 3000 ms, and setFillAfter keeps the final opaque
        // state. A tap during a fade starts a new animation from zero alpha.
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(3000);
        fadeIn.setFillAfter(true);

        iv_logo.startAnimation(fadeIn);
    }
}
