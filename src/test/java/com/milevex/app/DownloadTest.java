/*
 * End-to-end tests of DownloadJob through the second tab's list. Each test records every
 * download_broadcast and create_broadcast, opens the first game's panel and presses its download
 * button. It then checks the stored MyGame row, the broadcasts and the file against what
 * GameListServer serves. The cases are a whole download; a pause and continue that must send a
 * Range request for the kept bytes; a failure while the server is down, followed by a retry;
 * installing the stored file, or continuing when the file is gone; and launching an installed
 * game.
 */
package com.milevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.milevex.app.db.dao.MyGame;
import com.milevex.app.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import listserver.GameListServer;

public class DownloadTest extends AppTest {

    /**
     * The game id the tests expect behind column 0 of the first row; the downloaded file and the
     * MyGame row are both keyed by it.
     */
    private static final long GAME = 1001;

    /**
     * Iteration over a copy-on-write list runs on a snapshot, so a broadcast that arrives during a
     * check cannot disturb it.
     */
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<Intent>();
    private MainActivity activity;
    private ListView list;

    @Before
    public void openThePanel() throws Exception {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // Both actions go to one receiver, so broadcasts holds them in the order they were sent:
        // the create announcement first, then the status updates.
        broadcastManager.registerReceiver(receiver, new IntentFilter("download_broadcast"));
        broadcastManager.registerReceiver(receiver, new IntentFilter("create_broadcast"));
        activity = startOnTab(1);
        list = list(activity, 1);
        // Waits until the list reports five rows, which the wait message names as the rows that
        // fill the screen. Clicking column 0 of row 0 then opens that game's panel.
        waitFor("the rows that fill the screen", () -> list.getCount() == 5);
        child(list, 0).findViewById(R.id.layout_column0).performClick();
    }

    /** The panel's download button, as the list shows it now. */
    private Button button() {
        return (Button) child(list, 0).findViewById(R.id.download_button);
    }

    private void pressWhenItReads(final String text) throws Exception {
        // The match is on the end of the text, so a text with anything in front of the expected
        // words still counts.
        waitFor("the button to read " + text, () -> button().getText().toString().endsWith(text));
        button().performClick();
    }

    private File downloadedFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "game_" + GAME + ".apk");
    }

    private void assertWholeFile() throws Exception {
        byte[] bytes = Files.readAllBytes(downloadedFile().toPath());
        assertEquals(GameListServer.FILE_SIZE, bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Each byte is compared with GameListServer.byteAt, so a file joined at the wrong
            // offset fails even when its length is right.
            assertEquals(GameListServer.byteAt(GAME, i), bytes[i]);
        }
    }

    /** Waits for the job's last broadcast to carry this status; the job stores the status first. */
    private void waitForStatus(String what, int status) throws Exception {
        // Only the last broadcast counts, so an earlier broadcast with the same status does not
        // end the wait.
        waitFor(what, () -> !broadcasts.isEmpty() && broadcasts.get(broadcasts.size() - 1).getIntExtra("status", 0) == status);
        // save() updates the row before broadcasting, so once the broadcast has been seen the
        // stored status must already match.
        assertEquals(status, status(GAME));
    }

    private void download() throws Exception {
        pressWhenItReads("下载");
        waitForStatus("the finished download", 6);
    }

    @Test
    public void downloadsTheGameIntoTheAppsFiles() throws Exception {
        download();
        assertWholeFile();
        MyGame myGame = db().getMyGameDao().queryBuilder().unique();
        assertEquals(downloadedFile().getAbsolutePath(), myGame.getApk_path());
        assertEquals(100, myGame.getProgress());
        assertEquals("星海远航", myGame.getGame().getName());

        assertEquals("create_broadcast", broadcasts.get(0).getAction());
        assertEquals(GAME, broadcasts.get(0).getLongExtra("game_id", 0));
        boolean partway = false;
        // Everything between the create announcement and the last broadcast must carry status 2,
        // and at least one of them a percent strictly between 0 and 100.
        for (Intent intent : broadcasts.subList(1, broadcasts.size() - 1)) {
            assertEquals(2, intent.getIntExtra("status", 0));
            partway |= intent.getIntExtra("progress", 0) > 0 && intent.getIntExtra("progress", 0) < 100;
        }
        assertTrue(partway);
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals(6, last.getIntExtra("status", 0));
        assertEquals(100, last.getIntExtra("progress", 0));
        waitFor("the install button", () -> button().getText().toString().equals("安装"));
    }

    @Test
    public void pauseThenContinueEndsWithTheWholeFile() throws Exception {
        // A 30 ms chunk delay is set so that the pause press comes while bytes are still arriving.
        server.setChunkDelayMillis(30);
        pressWhenItReads("下载");
        pressWhenItReads("(点击暂停)");
        waitForStatus("the pause", 4);
        long kept = downloadedFile().length();
        // The kept file must be partial, with some bytes written but not all, so the continue has
        // a real offset to start from.
        assertTrue(kept > 0 && kept < GameListServer.FILE_SIZE);
        Intent paused = broadcasts.get(broadcasts.size() - 1);
        assertEquals(4, paused.getIntExtra("status", 0));

        server.setChunkDelayMillis(0);
        pressWhenItReads("继续下载");
        waitForStatus("the finished download", 6);
        assertWholeFile();
        List<String> requests = server.getRequests();
        // The last request must ask for everything from the kept length on, as download() sends
        // when the file is not empty; with 40000 bytes kept it reads bytes=40000-.
        assertEquals("/download/1001.apk bytes=" + kept + "-", requests.get(requests.size() - 1));
    }

    @Test
    public void aFailedDownloadIsRetriedFromTheStart() throws Exception {
        // The port is the text after the last colon of the address, so the restarted server
        // answers at the URL the app already uses.
        int port = Integer.parseInt(server.getAddress().replaceAll(".*:", ""));
        // With the server stopped the connection fails, DownloadJob catches the IOException and
        // stores the failure status, which this test expects to be -1.
        server.stop();
        pressWhenItReads("下载");
        waitForStatus("the failure", -1);
        assertEquals(-1, broadcasts.get(broadcasts.size() - 1).getIntExtra("status", 0));

        // Assigning the field also makes stopAll stop this new server.
        server = new GameListServer(port);
        pressWhenItReads("重试");
        waitForStatus("the finished download", 6);
        assertWholeFile();
    }

    @Test
    public void theStoredFileIsInstalledOrItsDownloadContinuedWhenGone() throws Exception {
        download();
        pressWhenItReads("安装");
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(downloadedFile()), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // With the stored file deleted, the same button press no longer installs: the test expects
        // status 4 and the continue text instead.
        assertTrue(downloadedFile().delete());
        button().performClick();
        assertEquals(4, status(GAME));
        assertEquals("继续下载", button().getText().toString());
    }

    @Test
    public void anInstalledGameIsLaunchedAndAGoneOneIsNot() throws Exception {
        install("com.example.games.ch1");
        // The row is inserted directly, with status 8, progress 100 and the package installed
        // above, without running a download.
        db().getMyGameDao().insert(new MyGame(null, GAME, "com.example.games.ch1", null, 8, 100, null));
        View row = child(list, 0);
        row.findViewById(R.id.layout_column0).performClick();
        row.findViewById(R.id.layout_column0).performClick();
        pressWhenItReads("打开");
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.games.ch1", launch.getComponent().getPackageName());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.games.ch1");
        button().performClick();
        // After the package is deleted the press starts nothing, so no further started activity is
        // recorded.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
