/*
 * Checks the my-games tab, which shows stored MyGame records three to a row and picks each cell's
 * button label from the record's status. The assertions tie status 2 to a label ending in (点击暂停),
 * 4 to 继续下载, 6 to 安装 and 8 to 打开, while status 9 keeps a game off the list. The list fills after
 * the activity starts, so each test waits for an expected row count before it checks anything.
 */
package com.milevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.milevex.app.db.GridRow;
import com.milevex.app.db.dao.Game;
import com.milevex.app.db.dao.MyGame;
import com.milevex.app.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import listserver.GameListServer;

public class MyGamesTest extends AppTest {

    /**
     * Stores a Game and a MyGame under the same id and the package name com.example.games.<id>,
     * linked by setGame before insert. The Game's download URL is the server's /download/<id>.apk,
     * and the resume test depends on that URL.
     */
    private void store(long id, String name, int status) {
        Game game = new Game(null, id, "com.example.games." + id, name, name, null, "<p>" + name + "</p>", "1",
                null, server.getAddress() + "/download/" + id + ".apk", server.getAddress() + "/thumb/" + id + ".png",
                null, null, "1.0", 1, null, null, null);
        db().getGameDao().insert(game);
        MyGame myGame = new MyGame(null, id, game.getPackage_name(), null, status, 0, null);
        myGame.setGame(game);
        db().getMyGameDao().insert(myGame);
    }

    private static String cellButton(ListView list, int row, int column) {
        // The column picks button0, button1 or button2; a column outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        return ((Button) child(list, row).findViewById(new int[]{R.id.button0, R.id.button1, R.id.button2}[column])).getText().toString();
    }

    @Test
    public void showsTheStoredGamesButNotTheUninstalledOnes() throws Exception {
        store(1001, "星海远航", 6);
        store(1002, "山河志", 4);
        store(1003, "龙城传说", 9);
        MainActivity activity = startOnTab(3);
        final ListView list = list(activity, 3);
        // Three records give one row: 1001 and 1002 fill two cells, and 1003, at status 9, is left
        // out.
        waitFor("the stored games", () -> list.getCount() == 1);
        GridRow row = (GridRow) list.getItemAtPosition(0);
        assertEquals("星海远航", row.getItem0().getGame().getName());
        assertEquals("山河志", ((TextView) child(list, 0).findViewById(R.id.textView1)).getText().toString());
        assertEquals("安装", cellButton(list, 0, 0));
        assertEquals("继续下载", cellButton(list, 0, 1));
        assertEquals(View.INVISIBLE, child(list, 0).findViewById(R.id.layout_column2).getVisibility());
    }

    @Test
    public void withNoGamesItShowsTheEmptyText() {
        MainActivity activity = startOnTab(3);
        View empty = tab(activity, 3).getView().findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无游戏", ((TextView) empty).getText().toString());
    }

    @Test
    public void anInstalledPackageTurnsTheGameToEightAndItsRemovalToNine() throws Exception {
        store(1001, "星海远航", 6);
        install("com.example.games.1001");
        // Started through the controller rather than startOnTab, so that the same activity can be
        // paused and resumed later.
        ActivityController<MainActivity> controller = start(MainActivity.class, null);
        MainActivity activity = controller.get();
        pager(activity).setCurrentItem(3, false);
        final ListView list = list(activity, 3);
        waitFor("the installed state", () -> list.getCount() == 1 && cellButton(list, 0, 0).equals("打开"));
        // The installed package both relabels the cell to 打开 and writes status 8 back to the
        // database.
        assertEquals(8, status(1001));

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.games.1001");
        // The test expects the resume after the removal to run the installed check again, which
        // turns the status to 9 and empties the list.
        controller.pause().resume();
        waitFor("the game to drop out", () -> list.getCount() == 0);
        assertEquals(9, status(1001));
        assertEquals(View.VISIBLE, tab(activity, 3).getView().findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void anInstalledGameWithNoLauncherIsNotLaunched() throws Exception {
        store(1001, "星海远航", 8);
        // A bare PackageInfo with only a package name counts as installed but has no launchable
        // activity, so the open button must start nothing.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.games.1001";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        MainActivity activity = startOnTab(3);
        final ListView list = list(activity, 3);
        waitFor("the installed game", () -> list.getCount() == 1 && cellButton(list, 0, 0).equals("打开"));
        child(list, 0).findViewById(R.id.button0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anOpenPanelFollowsItsRowWhenScrolledBack() throws Exception {
        // Thirty games at status 4 make ten rows of three, enough for rows to leave the screen and
        // for their views to be reused.
        for (int id = 1001; id <= 1030; id++) {
            store(id, "游戏" + id, 4);
        }
        MainActivity activity = startOnTab(3);
        final ListView list = list(activity, 3);
        waitFor("the stored games", () -> list.getCount() == 10);
        child(list, 0).findViewById(R.id.layout_column0).performClick();
        // The open row scrolls away and comes back in another recycled view.
        for (int position : new int[]{1, 3, 0}) {
            list.setSelection(position);
            idle();
        }
        // The negative offset keeps row 0 first but 300 pixels above the top, so the row is drawn
        // in whatever view the list now gives it.
        list.setSelectionFromTop(0, -300);
        idle();
        View panel = child(list, 0).findViewById(R.id.expand_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        child(list, 1).findViewById(R.id.layout_column0).performClick();
        // Opening another row's panel closes the first one, and this is checked on the view that
        // now holds row 0.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void theMenuRefreshReloadsTheList() throws Exception {
        store(1001, "星海远航", 6);
        MainActivity activity = startOnTab(3);
        final ListView list = list(activity, 3);
        waitFor("the stored game", () -> list.getCount() == 1);
        // These are added after the first load, so they show only once the menu refresh runs. Four
        // games then make two rows, of 3 and 1.
        store(1002, "山河志", 4);
        store(1003, "龙城传说", 4);
        store(1004, "幻境奇缘", 4);

        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.getItem(0).isVisible());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        waitFor("the reloaded list", () -> list.getCount() == 2);
        assertEquals("列表刷新成功!", ShadowToast.getTextOfLatestToast());

        pager(activity).setCurrentItem(1, false);
        idle();
        activity.invalidateOptionsMenu();
        idle();
        // After the move to tab 1, the rebuilt menu hides the refresh item.
        assertFalse(shadowOf(activity).getOptionsMenu().getItem(0).isVisible());
    }

    @Test
    public void aNewDownloadReloadsTheList() throws Exception {
        MainActivity activity = startOnTab(3);
        // Starting on tab 3 means the my-games list has loaded once before a download from the
        // global tab has to reload it.
        pager(activity).setCurrentItem(2, false);
        final ListView online = list(activity, 2);
        waitFor("the first page", () -> online.getCount() >= 2);
        View row = child(online, 0);
        row.findViewById(R.id.layout_column0).performClick();
        row.findViewById(R.id.download_button).performClick();
        final ListView list = list(activity, 3);
        waitFor("the new game in my games", () -> list.getCount() == 1);
        assertEquals("Star Harbor", ((GridRow) list.getItemAtPosition(0)).getItem0().getGame().getName());
    }

    @Test
    public void cellButtonsPauseAndContinueWithoutALiveJob() throws Exception {
        store(1001, "星海远航", 2);
        // Writes the first 1000 bytes of the server's file for game 1001, as if a download had
        // stopped there, while the stored status is 2 and no download job is running.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game_1001.apk");
        FileOutputStream out = new FileOutputStream(file);
        for (int i = 0; i < 1000; i++) {
            out.write(GameListServer.byteAt(1001, i));
        }
        out.close();
        MainActivity activity = startOnTab(3);
        final ListView list = list(activity, 3);
        waitFor("the stored game", () -> list.getCount() == 1 && cellButton(list, 0, 0).endsWith("(点击暂停)"));
        child(list, 0).findViewById(R.id.button0).performClick();
        // A click at status 2 pauses the download: the status becomes 4 and the label changes at
        // once, even with no job to stop.
        assertEquals(4, status(1001));
        assertEquals("继续下载", cellButton(list, 0, 0));

        child(list, 0).findViewById(R.id.button0).performClick();
        // Continuing resumes from the file's length. The server gets Range bytes=1000- and answers
        // 206 with the remaining 65536 - 1000 = 64536 bytes, so the file ends at FILE_SIZE and the
        // status reaches 6.
        waitFor("the finished download", () -> status(1001) == 6);
        assertEquals(GameListServer.FILE_SIZE, file.length());
        List<String> requests = server.getRequests();
        // The server logs a download as its path, a space and the Range header.
        assertEquals("/download/1001.apk bytes=1000-", requests.get(requests.size() - 1));
    }
}
