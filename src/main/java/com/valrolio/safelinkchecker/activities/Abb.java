/*
 * Builds a portrait-only screen with five tappable rows and a version label. onCreate inflates the
 * layout and binds the rows. It reads the app's own version name from the package manager and
 * shows it as "V " followed by that name. It then gives each row its own touch listener. If the
 * package lookup throws, the label keeps whatever text the layout gave it and only a stack trace
 * is printed.
 */
package com.valrolio.safelinkchecker.activities;

import android.content.pm.PackageManager;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrolio.safelinkchecker.R;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ButtonTouchListener;

public class Abb extends AppCompatActivity {
    public final String proPackageName = "com.valrolio.safelinkcheckerpro";
    public String channelUrl;
    public RelativeLayout mailLayout;
    public RelativeLayout shareLayout;
    public RelativeLayout tubeLayout;
    public RelativeLayout adsLayout;
    public RelativeLayout webLayout;
    public TextView versionText;
    public String versionName;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abb);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.channelUrl = getString(R.string.strtub);
        this.mailLayout = (RelativeLayout) findViewById(R.id.laymail);
        this.shareLayout = (RelativeLayout) findViewById(R.id.layshare);
        this.tubeLayout = (RelativeLayout) findViewById(R.id.laytube);
        this.adsLayout = (RelativeLayout) findViewById(R.id.layads);
        this.webLayout = (RelativeLayout) findViewById(R.id.layweb);
        this.versionText = (TextView) findViewById(R.id.txtvers);
        try {
            // Flag 0 asks for no extra package details because only versionName is read. The
            // lookup is for this app's own package, but NameNotFoundException is checked, so it
            // still has to be caught.
            this.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            TextView textView = this.versionText;
            textView.setText("V " + this.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // the index tells the shared listener which row it serves
        this.webLayout.setOnTouchListener(new ButtonTouchListener(0, this));
        // Each row gets a separate listener instance built from the same class, and all five
        // receive this activity.
        this.adsLayout.setOnTouchListener(new ButtonTouchListener(1, this));
        this.tubeLayout.setOnTouchListener(new ButtonTouchListener(2, this));
        this.shareLayout.setOnTouchListener(new ButtonTouchListener(3, this));
        this.mailLayout.setOnTouchListener(new ButtonTouchListener(4, this));
    }
}
