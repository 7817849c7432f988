/*
 * Shows a paged three-column grid of games fetched from a server, with live download progress on
 * top. A custom Loader sends one Volley request per forceLoad, packs the returned games into
 * GridRows of three and feeds the growing list to onLoadFinished. EndlessScrollListener asks for
 * more rows through loadPage, which is gated by is_loading and is_nomore. A local broadcast
 * receiver stores the latest progress, status and game id, and UpdaterAsyncTask redraws the
 * matching visible cell every 200 ms while the list is idle. onResume and onPause set up and tear
 * down the receiver and updater as a pair, and RefreshAsyncTask copies the adapter's current game
 * status from the database.
 */
package com.milevex.app.ui;

import android.annotation.TargetApi;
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
import android.widget.AbsListView;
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

public class OTGameGridFragment extends GridListFragment<GridRow> implements EndlessScrollListener.OnEndlessScrollListener
{
	@Inject protected BootstrapServiceProvider serviceProvider;
	@Inject protected LogoutService logoutService;
	@Inject protected Context mContext;
	@Inject protected DbHelper dbHelper;
	
	/**
	 * Page number sent with the next request; it starts at 1 and advances only after a non-empty
	 * page arrives.
	 */
	private int current_page = 1;
	/**
	 * Set by loadPage and cleared on success or on a request error, so at most one page request is
	 * pending at a time.
	 */
	private boolean is_loading = false;
	/**
	 * Set once the server returns an empty or null array; after that loadPage never fetches again
	 * for this fragment's life.
	 */
	private boolean is_nomore = false;
	/**
	 * The receiver writes these three fields and onProgressUpdate reads them;
	 * LocalBroadcastManager delivers on the main thread, so both run on the same thread.
	 */
	private int mProgress;
	private int mStatus;
	private long mGame_id;
	/**
	 * Fed by EndlessScrollListener through setScrollState; cells are only redrawn while this is
	 * SCROLL_STATE_IDLE.
	 */
	private int mScrollState;
	private UpdaterAsyncTask mUpdater;
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extract data included in the Intent
			mProgress = intent.getIntExtra("progress", 0);
			// Missing extras default to 0 for progress and game id, and to STATUS_DOWNLOADING for
			// status.
			mGame_id = intent.getLongExtra("game_id", 0);
			mStatus = intent.getIntExtra("status", DownloadConstants.STATUS_DOWNLOADING);
			Log.d("Download", "Got progress: " + mProgress);
			Log.d("Download", "game_id: " + mGame_id);
		}
	};
	/**
	 * Posts message 1 to mHandler every 200 ms until mFinished; onPause makes the loop block on
	 * mPauseLock and onResume wakes it with notifyAll.
	 */
	private Runnable mRunnable = new Runnable() { 
        private Object mPauseLock = new Object();
        private boolean mPaused = false;
        private boolean mFinished = false;
		
        public void run() { 
            while (!mFinished) { 
                Message message = new Message();       
                message.what = 1;       
                mHandler.sendMessage(message);       
                try { 
                    Thread.sleep(200); 
                } catch (InterruptedException ex) { 
                    Thread.currentThread().interrupt();                     
                } 
                // The pause check comes after the sleep, so one more message can be posted after
                // onPause.
                synchronized (mPauseLock) {
                    while (mPaused) {
                        try {
                            mPauseLock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }
        public void onPause() {
            synchronized (mPauseLock) {
                mPaused = true;
            }
        }
        public void onResume() {
            synchronized (mPauseLock) {
                mPaused = false;
                mPauseLock.notifyAll();
            }
        }			
	};
    /**
     * Message 1 is routed to updateGridList on the thread that created this Handler.
     */
    private Handler mHandler = new Handler() { 
        public void handleMessage(Message msg) { 
        	switch (msg.what){
            	case 1:
            		updateGridList();
            		break;
            	default:
            		break;
            		
        	}            
        }
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must follow super.onCreate and come before onResume, onPause and onDestroy,
        // which all use mContext.
        Injector.inject(this);        
    }
	
	@Override
	public void onResume(){
		super.onResume();
		
		MobclickAgent.onPageStart("GameGridFragment");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
			      new IntentFilter("download_broadcast"));
		Log.v("Receiver", "game all receiver registered!");  
		// onPause nulls mUpdater, so after a normal pause and resume this branch builds a fresh
		// task.
		if(mUpdater == null){
			mUpdater = new UpdaterAsyncTask();
			executeAsyncTask(mUpdater);
		}
		else{
			mUpdater.isRunning = true;
			executeAsyncTask(mUpdater);
		}
		// Each resume re-reads the stored status of the adapter's current game from the database.
		executeAsyncTask(new RefreshAsyncTask());
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void executeAsyncTask(AsyncTask task) {
		// From Honeycomb on, execute() runs tasks one after another; the thread pool lets the
		// looping updater and RefreshAsyncTask run side by side instead of the refresh waiting
		// forever behind the loop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		else
			task.execute((Void[]) null);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		MobclickAgent.onPageEnd("GameGridFragment");
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
		Log.v("Receiver", "game all receiver unregister!");
		// stop() ends the updater's loop and cancel(true) interrupts its sleep; nulling the field
		// makes the next onResume create a new task.
		if(mUpdater != null){
			mUpdater.stop();
			mUpdater.cancel(true);
			mUpdater = null;
		}						
	}
	/**
	 * Scans the visible rows for the cell whose game id equals mGame_id, copies progress and
	 * status into it and redraws that one view. Within a row a later slot overrides an earlier
	 * match, and break stops at the first matching row.
	 */
	private void updateGridList(){
		if(mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			int n = first;
			for(; n <= last; n++){
				Log.v("Update","Thread doing UpdaterAsyncTask! position : "+n);
				GridRow row = (GridRow)listView.getItemAtPosition(n);
				RowGame rowGame = null;
				if(row.getItem0() != null && row.getItem0().getGame_id() == mGame_id)
					rowGame = row.getItem0();
				if(row.getItem1() != null && row.getItem1().getGame_id() == mGame_id)
					rowGame = row.getItem1();
				if(row.getItem2() != null && row.getItem2().getGame_id() == mGame_id)
					rowGame = row.getItem2();
				if(rowGame != null){
					Log.v("Update", "game list update game_id : "+mGame_id+" ,progress : "+mProgress);
					rowGame.setProgress(mProgress);
					rowGame.setStatus(mStatus);
					// Child views are counted from the first visible position; for example first =
					// 10 and n = 12 gives child 2. Passing that child as convertView rebinds it in
					// place without notifyDataSetChanged.
					int viewPosition = n - first;
				    View view = listView.getChildAt(viewPosition);
				    listView.getAdapter().getView(n, view, listView);
					break;
				}										
			} 
		}
	}
	@Override
	public void onDestroy() {
	  // Unregister since the activity is about to be closed.
	  LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
	  super.onDestroy();
	}

	@Override
	protected void configureList(Activity activity, ListView listView) {
		listView.setFastScrollEnabled(true);
		listView.setDividerHeight(0);
		
		// This listener reports scroll state through setScrollState and asks for the next page
		// through loadPage.
		listView.setOnScrollListener(new EndlessScrollListener(this));
		
		super.configureList(activity, listView);
	}
	
	@Override
	public void loadPage(int page) {
		// The page argument is not used; current_page in the loader decides which page is
		// requested.
		if(!is_loading && !is_nomore){
			is_loading = true;
			// forceLoad on loader 0 goes to onForceLoad in the loader from onCreateLoader, which
			// sends the request.
			getLoaderManager().getLoader(0).forceLoad();			
		}	
	}

	@Override
	public void setScrollState(int state) {
		mScrollState = state;
	}

	@Override
	protected LogoutService getLogoutService() {
		return logoutService;
	}

	@Override
	protected int getErrorMessage(Exception exception) {
		return R.string.error_loading_users;
	}
	
	@Override
    public void onActivityCreated (Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	setEmptyText(R.string.mygames_no_games);
    }

    @Override
    public void onCreateOptionsMenu(Menu optionsMenu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(optionsMenu, inflater);
    	// Hides the first item of the menu built by the superclass.
    	optionsMenu.getItem(0).setVisible(false);
    }
    
	@Override
	protected GameGridAdapter createAdapter() {
		return new GameGridAdapter(this.getActivity(), R.layout.game_grid_item);
	}
	
	@Override
	public void onLoadFinished(Loader<List<GridRow>> loader,
			List<GridRow> items) {
		// The adapter gets the whole accumulated list, all pages so far, before the base class
		// handles it.
		GameGridAdapter adapter = ((GameGridAdapter) listView.getAdapter());
		adapter.updateData(items);
		super.onLoadFinished(loader, items);
	}

	@Override
	public Loader<List<GridRow>> onCreateLoader(int id, Bundle args) {
		return new Loader<List<GridRow>>(getActivity()) {
			Loader<List<GridRow>> mLoader = this;
			@Override
	        protected void onStartLoading() {
				Log.v("Response", "onStartLoading");
				// On restart, rows already held are delivered again; only an empty list starts a
				// network fetch.
				if((items == null || items.size() == 0))
	            {
	                forceLoad();
	            }
	            else
	            {
	                deliverResult(items);
	            };
	            super.onStartLoading();
	        }
			
	        protected void onForceLoad() {	   
	        	// The server base comes from the milevex.server system property, with a default;
	        	// page and language are appended, so page 3 ends in "/list?page=3&lang=ot".
	        	String url = System.getProperty("milevex.server", "http://203.0.113.42:2012") + "/list";
	        	url += "?page="+current_page;
	        	url += "&lang=ot";
	    		//Volley
	    		RequestQueue queue = GlobalVolley.getRequestQueue();    		
	    		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, createMyReqSuccessListener(), createMyReqErrorListener());
	    		queue.add(jsonArrayRequest);
	        }
			
	        private Response.Listener<JSONArray> createMyReqSuccessListener() {
	            return new Response.Listener<JSONArray>() {
	                @Override
	                public void onResponse(JSONArray response) {
	                	Log.v("Response", response.toString());
	                	Gson gson = new Gson();
	                    java.lang.reflect.Type listType = new TypeToken<List<Game>>(){}.getType();
	                    // Gson maps the array into Game objects; an empty array gives an empty
	                    // list, which the else branch treats as the end of the data.
	                    List<Game> datas = gson.fromJson(response.toString(), listType);               
	                    if(datas != null && datas.size() != 0){		                	
		                    if(items.size() == 0)		                    	
		                    	items = new ArrayList<GridRow>();
		                    
		                	// Games fill slots 0, 1, 2 of a row in turn; a row is added when slot
		                	// 2 is filled or when the last game is reached. For example 7 games
		                	// give rows [0,1,2], [3,4,5] and [6], the last with only item0 set.
		                	GridRow row = new GridRow();
		                	
		                	for(int i = 0; i < datas.size(); i++){
		                		RowGame rowGame = new RowGame();
		                		rowGame.setGame(datas.get(i));		                		
		                		switch(i%3){
		                		case 0:
		                			row.setItem0(rowGame);
		                			if(i == datas.size() - 1)
		                				items.add(row);
		                			break;
		                		case 1:
		                			row.setItem1(rowGame);
		                			if(i == datas.size() - 1)
		                				items.add(row);
		                			break;
		                		case 2:
		                			row.setItem2(rowGame);
		                			items.add(row);
		                			row = new GridRow();
		                			break;
		                		default:
		                			break;
		                		}
		                	}		                	
		                	// Delivers the full list including earlier pages, then advances the
		                	// page and releases the loading guard.
		                	OTGameGridFragment.this.onLoadFinished(mLoader, items);
		                	current_page++;
		                	is_loading = false;
	                    }	                    
	                    else{
	                		is_nomore = true;
	                	}
	                    
	                }
	            };
	        }
			
	        private Response.ErrorListener createMyReqErrorListener() {
	            return new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {	                	
	                	// Clearing the flag without advancing current_page lets the next scroll
	                	// retry the same page; the failure is shown with the list's error message.
	                	is_loading = false;
	                	Toast.makeText(mContext, getErrorMessage(error), Toast.LENGTH_LONG).show();
	                }
	            };
	        }
		};	
	}
	
	private class RefreshAsyncTask extends AsyncTask<Void, Void, MyGame> {
		@Override
		protected MyGame doInBackground(Void... params) {
			// Looks up the MyGame row whose Game_id matches the adapter's current game; the first
			// match is used, and null is returned when there is no current game or no row.
			GameGridAdapter adapter = (GameGridAdapter)listView.getAdapter();
			RowGame current = adapter.getCurrent_game();			
			
			MyGame game = null;
			if(current != null){						
				QueryBuilder<MyGame> queryBuilder = dbHelper.getDaoSession().getMyGameDao().queryBuilder();
				queryBuilder.where(MyGameDao.Properties.Game_id.eq(current.getGame_id()));
				List<MyGame> games = queryBuilder.list();
				if(games.size() > 0)
					game = games.get(0);
			}
			
			return game;
		}		
		
		@Override
		protected void onPostExecute(MyGame game) {
			// Copies the stored status into every visible cell holding the current game; unlike
			// the progress update there is no break, so duplicates in other rows are updated too.
			if(game != null){
				GameGridAdapter adapter = (GameGridAdapter)listView.getAdapter();
				RowGame current = adapter.getCurrent_game();
			
				int first = listView.getFirstVisiblePosition();
				int last = listView.getLastVisiblePosition();
				int n = first;
				for(; n <= last; n++){
					GridRow row = (GridRow)listView.getItemAtPosition(n);
					RowGame rowGame = null;
					if(row.getItem0() != null && row.getItem0().getGame_id() == current.getGame_id())
						rowGame = row.getItem0();
					if(row.getItem1() != null && row.getItem1().getGame_id() == current.getGame_id())
						rowGame = row.getItem1();
					if(row.getItem2() != null && row.getItem2().getGame_id() == current.getGame_id())
						rowGame = row.getItem2();
					if(rowGame != null){						
						rowGame.setStatus(game.getStatus());
						int viewPosition = n - first;
					    View view = listView.getChildAt(viewPosition);
					    listView.getAdapter().getView(n, view, listView);
					}										
				} 
			}						
		}
	}
	
	/**
	 * The background loop only paces the work; all list access happens in onProgressUpdate on the
	 * main thread.
	 */
	private class UpdaterAsyncTask extends AsyncTask<Void, Void, Void>{
		boolean isRunning = true;
		
		public UpdaterAsyncTask(){
			
		}
		
		public void stop(){
			isRunning = false;
		}
		@Override
		protected Void doInBackground(Void... params) {			
			// The loop ends after stop() or cancel; the interrupt from cancel(true) is caught
			// below, and the loop condition then sees isCancelled.
			while(isRunning && !isCancelled()){				
				publishProgress();				
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}							
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Void... params){
			super.onProgressUpdate(params);
			// Same matching and redraw as updateGridList, so both must agree on how a cell is
			// matched to mGame_id.
			if(mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				int first = listView.getFirstVisiblePosition();
				int last = listView.getLastVisiblePosition();
				int n = first;
				for(; n <= last; n++){
					GridRow row = (GridRow)listView.getItemAtPosition(n);
					RowGame rowGame = null;
					if(row.getItem0() != null && row.getItem0().getGame_id() == mGame_id)
						rowGame = row.getItem0();
					if(row.getItem1() != null && row.getItem1().getGame_id() == mGame_id)
						rowGame = row.getItem1();
					if(row.getItem2() != null && row.getItem2().getGame_id() == mGame_id)
						rowGame = row.getItem2();
					if(rowGame != null){
						rowGame.setProgress(mProgress);
						rowGame.setStatus(mStatus);
						int viewPosition = n - first;
					    View view = listView.getChildAt(viewPosition);
					    listView.getAdapter().getView(n, view, listView);
						break;
					}										
				} 
			}
		}
	}
};
