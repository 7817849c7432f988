package com.milevex.app.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.milevex.app.R;

/**
 * The launcher activity: a pager with a tab strip over the four tabs.
 */
public class MainActivity extends BootstrapFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_pages);
        pager.setAdapter(new BootstrapPagerAdapter(getResources(), getSupportFragmentManager()));
    }
}
