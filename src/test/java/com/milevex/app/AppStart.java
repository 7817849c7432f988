package com.milevex.app;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milevex.app.ui.MainActivity;

import org.junit.Test;

/**
 * The app's start as its host runs it (see README): the stand-in list server on this machine, the
 * launcher activity under Robolectric, and the texts that each tab then shows. Not part of the tests.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = startOnTab(0);
        ViewPager pager = pager(activity);
        System.out.println("list server: " + server.getAddress());
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            for (int wait = 0; wait < 50; wait++) {
                idle();
                Thread.sleep(20);
            }
            System.out.println("== " + pager.getAdapter().getPageTitle(i) + " ==");
            print(tab(activity, i).getView());
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
