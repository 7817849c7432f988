/*
 * Shows a paged grid of games, three to a row, and keeps each visible cell's download progress and
 * status current. Pages are fetched over HTTP with Volley by a custom Loader, parsed with Gson,
 * packed into GridRow objects and pushed into the GameGridAdapter; scrolling near the end calls
 * loadPage for the next page. While resumed, a local broadcast receiver stores the latest download
 * event in shared fields, and UpdaterAsyncTask applies it to the matching visible cell every 200
 * ms. A one-shot RefreshAsyncTask copies the stored status of the adapter's current game from the
 * local database into the grid.
 */
package com.milevex.app.ui;

import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.milevex.app.BootstrapServiceProvider;
import com.milevex.app.Injector;
import com.milevex.app.R;
import com.milevex.app.adapter.GameGridAdapter;
import com.milevex.app.authenticator.LogoutService;
import com.milevex.app.core.GlobalVolley;
import com.milevex.app.db.DbHelper;
import com.milevex.app.db.GridRow;
import com.milevex.app.db.RowGame;
import com.milevex.app.db.dao.Game;
import com.milevex.app.db.dao.MyGame;
import com.milevex.app.db.dao.MyGameDao;
import com.milevex.app.job.DownloadConstants;
import com.milevex.app.util.EndlessScrollListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.dao.query.QueryBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;

/**
 * Each list item is a GridRow holding up to three RowGame cells, and the fragment is its own
 * EndlessScrollListener callback, receiving both scroll-state changes and next-page requests.
 */
public class GameListGridFragment extends GridListFragment<GridRow>
        implements  EndlessScrollListener.OnEndlessScrollListener{

    @Inject
    protected BootstrapServiceProvider serviceProvider;

	@Inject
	protected LogoutService logoutService;
	
	/**
	 * Injected context used to get the LocalBroadcastManager, so registering and unregistering
	 * always go to the same instance.
	 */
	@Inject
	protected Context mContext;
	
	/**
	 * Gives RefreshAsyncTask the DAO session for the MyGame table.
	 */
	@Inject
	protected DbHelper dbHelper;
    /**
     * Page number sent with the next request; it starts at 1 and only goes up after a non-empty
     * response, so a failed request retries the same page.
     */
    private  int current_page=1;
    /**
     * Set by loadPage and cleared by the response listeners, so only one page request is in flight
     * at a time.
     */
    private boolean is_loading =false;
    /**
     * Set once the server returns an empty or unparsable page; after that loadPage does nothing
     * for the life of the fragment.
     */
    private boolean is_nomore =false;
    /**
     * Created in onResume and stopped and dropped in onPause, so it runs only while the fragment
     * is visible.
     */
    private UpdaterAsyncTask mUpdater;
    /**
     * Last state reported through setScrollState; cells are redrawn only when it equals
     * SCROLL_STATE_IDLE, so rows are not rebound during a fling.
     */
    private int mScrollState;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GameGridFragment"); //统计页面
        // Registered here and unregistered in onPause, so download broadcasts are taken only while
        // the fragment is in the foreground.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
                new IntentFilter("download_broadcast"));
        Log.v("Receiver", "game all receiver registered!");
        // onPause always sets mUpdater to null, so after a pause this branch builds a new task; an
        // AsyncTask instance can only be executed once.
        if(mUpdater == null) {
            mUpdater = new UpdaterAsyncTask();
            executeAsyncTask(mUpdater);
        }else{
            mUpdater.isRunning = true;
            executeAsyncTask(mUpdater);
        }
        // Starts a new refresh on every resume, so a status written to the database while the
        // fragment was hidden is shown on return.
        executeAsyncTask(new RefreshAsyncTask());
    }
    @SuppressLint("NewApi")
    private void executeAsyncTask(@SuppressWarnings("rawtypes") AsyncTask task) {
        // From API 11 onward, plain execute() runs tasks one after another on a single serial
        // executor, and UpdaterAsyncTask's endless loop would then block RefreshAsyncTask forever;
        // the thread pool lets both run at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            task.execute((Void[]) null);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GameGridFragment");
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        Log.v("Receiver", "game all receiver unregister!");
        if(mUpdater != null) {
            // stop() ends the loop at its next check and cancel(true) interrupts the 200 ms sleep,
            // so the background thread ends promptly.
            mUpdater.stop();
            mUpdater.cancel(true);
            mUpdater = null;
        }
    }
    /**
     * The game id, progress and status of the latest download broadcast; the receiver writes them
     * and UpdaterAsyncTask reads them, and only the most recent event is kept.
     */
    private long mGame_id;
    private int mProgress;
    private int mStatus;
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mProgress = intent.getIntExtra("progress",0);
            mGame_id = intent.getLongExtra("game_id", 0);
            // Missing extras give game id 0, progress 0 and status 2.
            mStatus = intent.getIntExtra("status", DownloadConstants.STATUS_DOWNLOADING);
            Log.d("Download", "Got progress: " + mProgress);
            Log.d("Download", "game_id: " + mGame_id);
        }
    };

    private void updateGridList() {
        if(mScrollState == SCROLL_STATE_IDLE) {
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            for(int k =first;k<=last;k++) {
                Log.v("Update", "Thread doing UpdaterAsyncTask! position : " + k);
                GridRow gridRow = (GridRow) listView.getItemAtPosition(k);
                RowGame game=null;
                if(gridRow.getItem0()!=null&&gridRow.getItem0().getGame_id()==mGame_id)
                    game = gridRow.getItem0();
                if(gridRow.getItem1()!=null&&gridRow.getItem1().getGame_id()==mGame_id)
                    game = gridRow.getItem1();
                if(gridRow.getItem2()!=null&&gridRow.getItem2().getGame_id()==mGame_id)
                    game = gridRow.getItem2();
                if (game != null) {
                    Log.v("Update", "game list update game_id : "+mGame_id+" ,progress : " + mProgress);
                    game.setProgress(mProgress);
                    game.setStatus(mStatus);
                    View view = listView.getChildAt(k - first);
                    listView.getAdapter().getView(k, view, listView);
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private Thread mThread;

    private Runnable mRunnable = new Runnable() {
        private final Object mPauseLock = new Object();
        private boolean mPaused = false;
        private boolean mFinished = false;
        @Override
        public void run() {
            while (!mFinished) {
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
                // Idles when paused
                synchronized (mPauseLock) {
                    while (mPaused) {
                        try {
                            mPauseLock.wait();
                        } catch (InterruptedException e) {}
                    }
                }
            }
        }

        /**
         * Call this on pause.
         */
        public void onPause() {
            synchronized (mPauseLock) {
                mPaused = true;
            }
        }
        /**
         * Call this on resume.
         */
        public void onResume() {
            synchronized (mPauseLock) {
                mPaused = false;
                mPauseLock.notifyAll();
            }

        }
    };

    //主线程Handler
    // 用于处理子线程的UI操作
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 1:
                    updateGridList();
                    break;
            }
        }
    };
    /**
     * Configure ListView
     *
     * @param activity
     * @param listView
     */
    @Override
    protected void configureList(Activity activity, ListView listView) {
        // The EndlessScrollListener reports scroll state through setScrollState and asks for more
        // rows through loadPage, both handled below.
        listView.setFastScrollEnabled(true);

        listView.setDividerHeight(0);

        listView.setOnScrollListener(new EndlessScrollListener(this));

        super.configureList(activity, listView);
    }
    @Override
    public void loadPage(int page) {

        // Both guards keep scroll events from starting duplicate requests or asking again after
        // the last page.
        if(!is_loading && !is_nomore) {
            is_loading = true;
            // forceLoad reaches the loader's onForceLoad, which sends the request for
            // current_page; the loader with id 0 must already exist, or this throws a
            // NullPointerException.
            Loader<List<GridRow>> loader = getLoaderManager().getLoader(0);
            loader.forceLoad();
        }

    }

    @Override
    public void setScrollState(int mScrollState) {
        // Read on the UI thread by UpdaterAsyncTask.onProgressUpdate to decide whether cells may
        // be redrawn.
        this.mScrollState = mScrollState;
    }


    @Override
    protected LogoutService getLogoutService() {
        return logoutService;
    }

    @Override
    protected int getErrorMessage(Exception exception) {
        // Every loading failure shows the same message, whatever the exception.
        return R.string.error_loading_users;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setEmptyText(R.string.mygames_no_games);
    }

    @Override
    public void onCreateOptionsMenu(Menu optionsMenu, MenuInflater inflater) {
        super.onCreateOptionsMenu(optionsMenu, inflater);
        // Hides the first item of the menu built by the superclass; this relies on that menu
        // having at least one item.
        optionsMenu.getItem(0).setVisible(false);
    }

    @Override
    protected GameGridAdapter createAdapter() {
        return new GameGridAdapter(getActivity(), R.layout.game_grid_item);
    }

    @Override
    public void onLoadFinished(Loader<List<GridRow>> loader, List<GridRow> items) {
        // The adapter is given the new rows before the superclass handles the result, so the grid
        // reflects the list even when the call comes straight from the response listener rather
        // than through deliverResult.
        GameGridAdapter adapter = (GameGridAdapter) listView.getAdapter();
        adapter.updateData(items);
        super.onLoadFinished(loader, items);
    }

    @Override
    public Loader<List<GridRow>> onCreateLoader(int id,Bundle args) {
        return new Loader<List<GridRow>>(getActivity()) {
            Loader<List<GridRow>> mLoader = this;
            @Override protected void onStartLoading()
            {
                Log.v("Response", "onStartLoading");
                // 如果已经获取到数据
                if (GameListGridFragment.this.items == null||GameListGridFragment.this.items.size() == 0) {

                    forceLoad();
                }else{
                    deliverResult(GameListGridFragment.this.items);
                }
                super.onStartLoading();
            };

            // Runs on the calling thread but only queues the request; Volley runs the listeners
            // later on the main thread.
            @Override protected void onForceLoad() {



                // Pages are requested by number through the page query parameter; current_page is
                // read now, so a later increment affects only the next request.
                String url = System.getProperty("milevex.server", "http://203.0.113.42:2012") + "/list?page="+current_page+"&lang=ch";

                RequestQueue queue = GlobalVolley.getRequestQueue();
                JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                        createMyReqSuccessListener(),
                        createMyReqErrorListener());
                // Add the request to the RequestQueue.
                queue.add(jsonArrayRequest);
            }

            private Response.Listener<JSONArray> createMyReqSuccessListener() {
                return new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.v("Response", response.toString());
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<Game>>(){}.getType();
                        List<Game> list = gson.fromJson(response.toString(), listType);
                        // A non-empty page is appended; an empty page or a null parse result marks
                        // the end of data instead.
                        if(list!=null&&list.size()!=0){
                            // An empty list is replaced with a new one, which the loader delivers
                            // from then on.
                            if(GameListGridFragment.this.items.size()==0){
                                GameListGridFragment.this.items=new ArrayList<>();
                            }
                            GridRow item = new GridRow();
                            // Games are packed in groups of three: index mod 3 picks the cell, and
                            // a row is added when its third cell is filled or when the last game
                            // is reached. With 7 games, rows are [0,1,2], [3,4,5] and [6] with two
                            // empty cells.
                            for(int i=0;i<list.size();i++){
                                switch (i%3){
                                    case 0://第一项
                                        RowGame row1 = new RowGame();
                                        row1.setGame(list.get(i));
                                        item.setItem0(row1);
                                        if(i==list.size()-1){
                                            GameListGridFragment.this.items.add(item);
                                        }
                                        break;
                                    case 1://第二项
                                        RowGame row2 = new RowGame();
                                        row2.setGame(list.get(i));
                                        item.setItem1(row2);
                                        if(i==list.size()-1){
                                            GameListGridFragment.this.items.add(item);
                                        }
                                        break;
                                    case 2://第三项
                                        RowGame row3 = new RowGame();
                                        row3.setGame(list.get(i));
                                        item.setItem2(row3);
                                        // A full row is added and a new one started, so the last
                                        // game never adds a row twice.
                                        GameListGridFragment.this.items.add(item);
                                        item=new GridRow();
                                }
                            }
                            // Calls the fragment's onLoadFinished directly with the whole list
                            // rather than through deliverResult, and only then moves the page on
                            // and allows the next request.
                            onLoadFinished(mLoader, GameListGridFragment.this.items);
                            current_page++;
                            is_loading = false;
                        }else{
                            is_nomore = true;

                        }

                    }
                };
            }
            private Response.ErrorListener createMyReqErrorListener() {
                return new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The flag is cleared, so the next scroll event retries the same page,
                        // and the failure is shown with the list's error message.
                        is_loading = false;
                        Toast.makeText(mContext, getErrorMessage(error), Toast.LENGTH_LONG).show();
                    }
                };
            }
        };
    }
    /**
     * Finds the MyGame record whose game id matches the adapter's current game and copies its
     * status into that game's visible cells.
     */
    private class RefreshAsyncTask extends AsyncTask<Void,Void,MyGame> {

        @Override
        protected MyGame doInBackground(Void... voids) {
            MyGame myGame = null;
            GameGridAdapter adapter = (GameGridAdapter) listView.getAdapter();
            RowGame current_game = adapter.getCurrent_game();
            if(current_game !=null) {
                QueryBuilder<MyGame> qb = dbHelper.getDaoSession().getMyGameDao().queryBuilder();
                // A game id may match several rows; only the first one returned is used, and none
                // means no change.
                List<MyGame> myGameList = qb.where(MyGameDao.Properties.Game_id.eq(current_game.getGame_id())).list();
                if(myGameList.size()>0){
                    myGame = myGameList.get(0);
                }
            }
            return myGame;
        }

        @Override
        protected void onPostExecute(MyGame myGame) {
            if (myGame != null) {
                GameGridAdapter adapter = (GameGridAdapter) listView.getAdapter();
                RowGame current_game = adapter.getCurrent_game();
                int first = listView.getFirstVisiblePosition();
                int last = listView.getLastVisiblePosition();
                // Every visible row is checked and there is no break, so every visible cell for
                // that game gets the status; each is rebound by passing its existing child view to
                // getView.
                for(int k =first;k<=last;k++) {
                    GridRow gridRow = (GridRow) listView.getItemAtPosition(k);
                    RowGame game=null;
                    if(gridRow.getItem0()!=null&&gridRow.getItem0().getGame_id()==current_game.getGame_id())
                        game = gridRow.getItem0();
                    if(gridRow.getItem1()!=null&&gridRow.getItem1().getGame_id()==current_game.getGame_id())
                        game = gridRow.getItem1();
                    if(gridRow.getItem2()!=null&&gridRow.getItem2().getGame_id()==current_game.getGame_id())
                        game = gridRow.getItem2();
                    if (game != null) {
                        game.setStatus(myGame.getStatus());
                        View view = listView.getChildAt(k - first);
                        listView.getAdapter().getView(k, view, listView);
                    }
                }
            }

        }
    }
    /**
     * Keeps a background loop that wakes the UI thread every 200 ms to apply the latest download
     * event held in mGame_id, mProgress and mStatus.
     */
    private class UpdaterAsyncTask extends AsyncTask<Void,Void,Void> {
        boolean isRunning = true;

        public void stop()
        {
            isRunning = false;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(Void... unused) {
            // Ends when stop() clears isRunning or when the task is cancelled; the interrupt from
            // cancel(true) only cuts the sleep short, and the loop condition then ends it.
            while(isRunning && !isCancelled()) {
                publishProgress();

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);

            // Runs on the UI thread, so reading the list and the shared fields needs no locking.
            if(mScrollState == SCROLL_STATE_IDLE) {
                int first = listView.getFirstVisiblePosition();
                int last = listView.getLastVisiblePosition();
                for(int k =first;k<=last;k++) {
                    GridRow gridRow = (GridRow) listView.getItemAtPosition(k);
                    RowGame game=null;
                    // If more than one cell in a row matched, the later check wins; the loop then
                    // stops at the first row with a match, so only one cell is updated per tick.
                    if(gridRow.getItem0()!=null&&gridRow.getItem0().getGame_id()==mGame_id)
                        game = gridRow.getItem0();
                    if(gridRow.getItem1()!=null&&gridRow.getItem1().getGame_id()==mGame_id)
                        game = gridRow.getItem1();
                    if(gridRow.getItem2()!=null&&gridRow.getItem2().getGame_id()==mGame_id)
                        game = gridRow.getItem2();
                    if (game != null) {
                        game.setProgress(mProgress);
                        game.setStatus(mStatus);
                        // getChildAt counts from the first visible row, hence k - first; for
                        // example, with rows 10 to 14 visible, row 12 is child 2. Calling getView
                        // with that child rebinds it in place without a full notifyDataSetChanged.
                        View view = listView.getChildAt(k - first);
                        listView.getAdapter().getView(k, view, listView);
                        break;
                    }
                }
            }
        }
    }
}
