/*
 * Checks the two online tabs, Chinese on tab 1 and global on tab 2. They page through the test
 * server's /list with lang=ch or lang=ot and show the games three to a row, each row with an
 * expanding detail panel. Paging is driven by scrolling to the last row and is checked through the
 * server's request log, filtered per language. Further cases cover a failed page being asked for
 * again, a failed first page's toast on each tab, and what the panel shows for each cell.
 */
package com.milevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milevex.app.adapter.GameGridAdapter;
import com.milevex.app.db.GridRow;
import com.milevex.app.db.RowGame;
import com.milevex.app.db.dao.Game;
import com.milevex.app.db.dao.MyGame;
import com.milevex.app.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listserver.GameListServer;

public class OnlineListTest extends AppTest {

    /**
     * Keeps the logged /list requests that end in lang=<lang>, in the order the server got them.
     * This works because the requests put lang last, as in /list?page=1&lang=ch.
     */
    private List<String> listRequests(String lang) {
        List<String> found = new ArrayList<String>();
        for (String request : server.getRequests()) {
            if (request.startsWith("/list") && request.endsWith("lang=" + lang)) {
                found.add(request);
            }
        }
        return found;
    }

    private void scrollUntil(final ListView list, String what, final String request, final String lang) throws Exception {
        // Each check jumps to the top, idles, and jumps to the last row, so the list sees a fresh
        // scroll to the end every time. It passes once the wanted request has reached the server.
        waitFor(what, () -> {
            list.setSelection(0);
            idle();
            list.setSelection(list.getCount() - 1);
            return listRequests(lang).contains(request);
        });
    }

    @Test
    public void chineseTabPagesUntilAnEmptyPage() throws Exception {
        MainActivity activity = startOnTab(1);
        final ListView list = list(activity, 1);
        waitFor("the first page", () -> list.getCount() >= 2);
        GridRow first = (GridRow) list.getItemAtPosition(0);
        assertEquals("星海远航", first.getItem0().getGame().getName());
        // The third cell of the first row is game 1003, and aCellOpensMovesAndClosesItsPanel
        // relies on that.
        assertEquals(1003, first.getItem2().getGame_id());
        assertEquals("星海远航", ((TextView) child(list, 0).findViewById(R.id.textView0)).getText().toString());

        scrollUntil(list, "the empty page", "/list?page=4&lang=ch", "ch");
        idle();
        // The counts fit pages of PAGE_SIZE 6 holding 6, 6 and 2 games, with page 4 empty.
        // Fourteen games in rows of three give five rows, and the last row has two cells.
        assertEquals(5, list.getCount());
        list.setSelection(4);
        idle();
        View last = child(list, 4);
        assertEquals(View.VISIBLE, last.findViewById(R.id.layout_column1).getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.layout_column2).getVisibility());

        list.setSelection(0);
        idle();
        list.setSelection(4);
        // Going back to the top and down to the end again, then pausing, gives any further page
        // request time to arrive. The list compared below shows that none came after the empty
        // page.
        Thread.sleep(300);
        idle();
        assertEquals(Arrays.asList("/list?page=1&lang=ch", "/list?page=2&lang=ch", "/list?page=3&lang=ch",
                "/list?page=4&lang=ch"), listRequests("ch"));
    }

    @Test
    public void globalTabLoadsItsPagesInTurn() throws Exception {
        MainActivity activity = startOnTab(2);
        final ListView list = list(activity, 2);
        waitFor("the first page", () -> list.getCount() >= 2);
        assertEquals("Star Harbor", ((GridRow) list.getItemAtPosition(0)).getItem0().getGame().getName());
        scrollUntil(list, "the second page", "/list?page=2&lang=ot", "ot");
        // Page 1 fills two rows of three, so page 2's first game starts row 3.
        waitFor("the second page's row", () -> list.getCount() == 3);
        assertEquals("Frost Legend", ((GridRow) list.getItemAtPosition(2)).getItem0().getGame().getName());
        assertEquals("/list?page=1&lang=ot", listRequests("ot").get(0));
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        MainActivity activity = startOnTab(1);
        final ListView list = list(activity, 1);
        // The first pages fill the screen; the end of the list is not in view yet.
        waitFor("the rows that fill the screen", () -> list.getCount() == 5);
        Thread.sleep(300);
        idle();
        // Pages 1 to 3 are in; page 4 is asked for only once the last row is reached.
        assertEquals(3, listRequests("ch").size());
        int port = Integer.parseInt(server.getAddress().replaceAll(".*:", ""));
        server.stop();
        // With the server stopped, the page 4 request fails and is logged nowhere.
        list.setSelection(4);
        Thread.sleep(300);
        idle();

        // A new server starts with an empty log, so the expected list holds only page 4, the
        // retried request.
        server = new GameListServer(port);
        scrollUntil(list, "the fourth page again", "/list?page=4&lang=ch", "ch");
        assertEquals(Arrays.asList("/list?page=4&lang=ch"), listRequests("ch"));
    }

    @Test
    public void aFailedFirstPageShowsTheErrorOnBothTabs() throws Exception {
        server.stop();
        MainActivity activity = startOnTab(1);
        waitFor("the error on the Chinese tab", () -> ShadowToast.shownToastCount() == 1);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        pager(activity).setCurrentItem(2, false);
        // The global tab reports its own failure once shown, as a second toast.
        waitFor("the error on the global tab", () -> ShadowToast.shownToastCount() == 2);
    }

    @Test
    public void anAdapterGivenItsRowsShowsThemAndOpensTheirPanels() throws Exception {
        MainActivity activity = startOnTab(1);
        ListView list = list(activity, 1);
        RowGame rowGame = new RowGame();
        rowGame.setGame(new Game(null, 1001L, "com.example.games.ch1", "星海远航", "CH Game 1", null, "<p>1</p>",
                "10", null, null, null, null, null, "1.0.0", 1, null, null, null));
        GridRow row = new GridRow();
        row.setItem0(rowGame);
        // Swaps in an adapter over one hand-built row with nothing stored for game 1001, so its
        // panel offers the plain 下载 label.
        list.setAdapter(new GameGridAdapter(activity, R.layout.game_grid_item, Arrays.asList(row), null));
        idle();
        assertEquals(1, list.getCount());
        child(list, 0).findViewById(R.id.layout_column0).performClick();
        assertEquals("下载", text(child(list, 0), R.id.download_button));
    }

    @Test
    public void aCellOpensMovesAndClosesItsPanel() throws Exception {
        // Game 1003, the first row's third cell, is stored at status 4, which labels its panel
        // button 继续下载 instead of 下载.
        MyGame paused = new MyGame(null, 1003, "com.example.games.ch3", null, 4, 30, null);
        db().getMyGameDao().insert(paused);
        MainActivity activity = startOnTab(1);
        final ListView list = list(activity, 1);
        waitFor("the first page", () -> list.getCount() >= 2);
        View row = child(list, 0);
        View panel = row.findViewById(R.id.expand_layout);

        row.findViewById(R.id.layout_column0).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.arrow_up_image0).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.arrow_up_image1).getVisibility());
        assertEquals("星海远航", text(row, R.id.textView_title));
        assertEquals("CH Game 1", text(row, R.id.textView_subtitle));
        assertEquals("10 Mb", text(row, R.id.textView_fileSize));
        assertEquals("1.0.0", text(row, R.id.textView_versionName));
        assertEquals("星海远航: 第1个游戏。", text(row, R.id.textView_intro).trim());
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_companyName).getVisibility());
        assertEquals("Studio 1", text(row, R.id.textView_companyName));
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_localizationName).getVisibility());
        assertEquals("汉化组1", text(row, R.id.textView_localizationName));
        assertEquals("下载", text(row, R.id.download_button));

        row.findViewById(R.id.layout_column1).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.arrow_up_image1).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.arrow_up_image0).getVisibility());
        assertEquals("山河志", text(row, R.id.textView_title));
        // Moving to column 1 reuses the same panel for the second game, whose company and
        // localization rows are hidden.
        assertEquals(View.GONE, row.findViewById(R.id.layout_companyName).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.layout_localizationName).getVisibility());

        row.findViewById(R.id.layout_column2).performClick();
        assertEquals("继续下载", text(row, R.id.download_button));
        row.findViewById(R.id.layout_column2).performClick();
        // A second click on the open cell closes the panel.
        assertEquals(View.GONE, panel.getVisibility());

        View second = child(list, 1);
        second.findViewById(R.id.layout_column0).performClick();
        row.findViewById(R.id.layout_column0).performClick();
        // Opening a cell in the first row closes the panel that was open in the second row.
        assertEquals(View.GONE, second.findViewById(R.id.expand_layout).getVisibility());
        assertTrue(panel.getVisibility() == View.VISIBLE);
    }

    /**
     * Package-private and static, so other tests in this package can read a view's text the same
     * way.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
