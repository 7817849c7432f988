package com.milevex.app.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.milevex.app.R;

/**
 * Shows the details of a single game, identified by the "game_id" intent extra.
 */
public class GameDetailActivity extends BootstrapFragmentActivity
        implements GameGalleryFragment.OnFragmentInteractionListener {

    long game_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);
        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new GameGalleryFragment())
                    .commit();
        }

        // Falls back to 0 when the launching intent has no game_id extra.
        game_id = getIntent().getLongExtra("game_id",0);
        Log.v("GameDetail", "intent game_id : "+game_id);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Calling the parent first keeps the menu it sets, and this method then adjusts the action
        // bar on top of it.
        super.onCreateOptionsMenu(menu); // this keeps the menu set by the parent
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("返回");

        // Returning true lets the menu be displayed.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_settings:
                // Consumed with no further action.
                return true;

            case android.R.id.home:
                Log.v("GameDetail", "click home button!");
                // There is no return after finish, so control falls into default and the parent's
                // handler also runs and supplies the result.
                finish();
            default:
                return super.onOptionsItemSelected(item);


        }


    }



    /**
     * Answers the gallery fragment's listener call; it returns 0 until onCreate has read the
     * intent.
     */
    @Override
    public long getGame_id() {
        return game_id;
    }


}
