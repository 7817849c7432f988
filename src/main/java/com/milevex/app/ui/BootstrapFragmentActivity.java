package com.milevex.app.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities: an AppCompat activity with the support action bar.
 */
public abstract class BootstrapFragmentActivity extends AppCompatActivity {
}
