/*
 * Base for the Robolectric tests. Before each test it resets the DbHelper and GlobalVolley
 * singletons, starts a GameListServer and publishes its address in the milevex.server system
 * property. After each test it tears down every activity it started and stops the server. Helpers
 * start MainActivity on a tab, find the pager's fragments and list rows, advance the main looper,
 * poll for a condition, read a game's stored status and register an installed package.
 */
package com.milevex.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.milevex.app.core.GlobalVolley;
import com.milevex.app.db.DbHelper;
import com.milevex.app.db.dao.DaoSession;
import com.milevex.app.db.dao.MyGame;
import com.milevex.app.db.dao.MyGameDao;
import com.milevex.app.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import listserver.GameListServer;

/**
 * Runs the app under Robolectric against the stand-in list server on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Protected and not final so that a test can stop it and put a new server on the same port;
     * stopAll stops whichever server the field holds at the end.
     */
    protected GameListServer server;
    /**
     * Every controller returned by start() is recorded so that stopAll can pause, stop and destroy
     * its activity before the next test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @Before
    public void startServer() throws Exception {
        // The app's singletons outlive the test's application: each test gets them anew.
        Field db = DbHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        // A DbHelper left over from an earlier test still holds an open database. Closing it
        // before the field is cleared lets the next getInstance open the file afresh.
        if (db.get(null) != null) {
            ((DbHelper) db.get(null)).getDaoSession().getDatabase().close();
        }
        forget(DbHelper.class, "instance");
        // Clearing requestQueue makes the next getRequestQueue build a queue over the current
        // test's application.
        forget(GlobalVolley.class, "requestQueue");
        // Port 0 leaves the choice of port to the server; getAddress reports the one it took.
        server = new GameListServer(0);
        // Set before any test starts an activity.
        System.setProperty("milevex.server", server.getAddress());
    }

    @After
    public void stopAll() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private static void forget(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its pager
        // fragments exist once the looper has been idled.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller;
    }

    protected MainActivity startOnTab(int tab) {
        MainActivity activity = start(MainActivity.class, null).get();
        // Passing false moves the pager without animation, so the chosen tab is the current item
        // after one idle.
        pager(activity).setCurrentItem(tab, false);
        idle();
        return activity;
    }

    protected static ViewPager pager(Activity activity) {
        return (ViewPager) activity.findViewById(R.id.vp_pages);
    }

    protected static Fragment tab(FragmentActivity activity, int position) {
        // The tag has the form FragmentPagerAdapter uses for its fragments, view id then position,
        // such as android:switcher:<id>:1 for the second tab. The lookup finds a fragment only if
        // the pager adapter tags its fragments that way.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_pages + ":" + position);
    }

    protected static ListView list(FragmentActivity activity, int position) {
        return (ListView) tab(activity, position).getView().findViewById(android.R.id.list);
    }

    protected static DaoSession db() {
        return DbHelper.getInstance().getDaoSession();
    }

    protected static void idle() {
        // Runs the main looper tasks due within the next 20 ms of looper time. Work on other
        // threads does not advance with it, which is why waitFor also sleeps in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the main looper and the app's threads run until the condition holds, for 10 s at most. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is in real time, not looper time: 10 s of 20 ms sleeps comes to about 500
        // rounds of idle and check.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    protected static int status(long gameId) {
        MyGame myGame = db().getMyGameDao().queryBuilder().where(MyGameDao.Properties.Game_id.eq(gameId)).unique();
        // A game with no MyGame row reads as status 0.
        return myGame == null ? 0 : myGame.getStatus();
    }

    /** Installs a package with a launcher activity on the device. */
    protected static void install(String packageName) {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(packageManager).installPackage(info);
        // The launcher component's name is the package name plus .Main. Giving it a MAIN/LAUNCHER
        // filter lets the package manager resolve a launcher activity for the package.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(packageManager).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(main, filter);
    }

    protected static View child(ListView list, int position) {
        // getChildAt counts from the first visible row, so the adapter position is shifted:
        // position 3 with rows from 2 onward on screen is child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
