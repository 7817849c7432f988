/*
 * Checks the game detail screen, which is started with a long game_id extra. It covers three
 * cases: the enter button in an open list panel launches the screen for its game, a game already
 * in the database is shown with up navigation that finishes the screen, and an id with no stored
 * game gets the empty text. Launched activities are read from the Robolectric shadow rather than
 * run.
 */
package com.milevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milevex.app.db.dao.Game;
import com.milevex.app.ui.GameDetailActivity;
import com.milevex.app.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GameDetailTest extends AppTest {

    /**
     * Builds the same Intent shape that the list's enter button is expected to send, a long
     * game_id extra, and returns the activity held by the controller that start gives back.
     */
    private GameDetailActivity open(long gameId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class);
        intent.putExtra("game_id", gameId);
        return start(GameDetailActivity.class, intent).get();
    }

    private static String shownName(GameDetailActivity activity) {
        return ((TextView) activity.findViewById(R.id.gallery_name)).getText().toString();
    }

    @Test
    public void theEnterButtonOpensTheDetailOfTheGame() throws Exception {
        MainActivity activity = startOnTab(1);
        final ListView list = list(activity, 1);
        waitFor("the first page", () -> list.getCount() >= 2);
        View row = child(list, 0);
        // Column 1 of the first row holds game 1002, so its panel's enter button should carry that
        // id. The panel has to be opened by the cell click before the button is clicked.
        row.findViewById(R.id.layout_column1).performClick();
        row.findViewById(R.id.enter_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The default of 0 makes a missing extra fail instead of passing.
        assertEquals(1002, intent.getLongExtra("game_id", 0));
    }

    @Test
    public void showsTheStoredGameWithUpNavigation() {
        db().getGameDao().insert(new Game(null, 1002, "com.example.games.ch2", "山河志", null, null, null, null,
                null, null, server.getAddress() + "/thumb/1002.png", null, null, null, null, null, null, null));
        GameDetailActivity activity = open(1002);
        assertEquals("山河志", shownName(activity));
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals("返回", actionBar.getTitle());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // The home item is the up button, and pressing it must finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnknownGameShowsTheEmptyText() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gallery_no_game), shownName(open(42)));
    }
}
