/*
 * Shows the user's games from the MyGame table in a grid of three per row, hiding those marked
 * uninstalled. While resumed, one local broadcast receiver records the latest download progress,
 * and another clears the rows and forces loader 0 to rebuild them. A polling task redraws the one
 * visible cell that matches the recorded game every 200 ms, but only while the list is idle. Each
 * resume also runs a refresh task that checks each stored game against PackageManager, saves the
 * changed statuses, then reloads. The receivers, the scroll listener and the progress callback all
 * run on the main thread, so the shared fields need no locking.
 */
package com.milevex.app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.milevex.app.BootstrapServiceProvider;
import com.milevex.app.Injector;
import com.milevex.app.R;
import com.milevex.app.adapter.MyGameGridAdapter;
import com.milevex.app.authenticator.LogoutService;
import com.milevex.app.db.DbHelper;
import com.milevex.app.db.GridRow;
import com.milevex.app.db.RowGame;
import com.milevex.app.db.dao.MyGame;
import com.milevex.app.db.dao.MyGameDao;
import com.milevex.app.job.DownloadConstants;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class MyGameListFragment extends GridListFragment<GridRow> {

	/**
	 * Logout service
	 */
	@Inject
	protected LogoutService logoutService;

	@Inject
	protected Context mContext;

	/**
	 * BootstrapServiceProvider object
	 */
	@Inject
	protected BootstrapServiceProvider serviceProvider;

	@Inject
	protected DbHelper dbHelper;

	@Inject
	protected PackageManager packageManager;

	/**
	 * mProgress, mStatus and mGame_id hold the last values from the download broadcast; the
	 * updater reads them on each tick.
	 */
	private int mProgress;
	private int mScrollState;
	private int mStatus;

	/**
	 * Created in onResume and stopped and set to null in onPause, so a paused fragment never
	 * leaves a polling loop running.
	 */
	private UpdaterAsyncTask mUpdater;
	private long mGame_id;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The injected fields are null until this call, and onResume relies on mContext.
		Injector.inject(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("MyGameGridFragment");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
				new IntentFilter("download_broadcast"));

		LocalBroadcastManager.getInstance(mContext).registerReceiver(mUpdateMessageReceiver,
				new IntentFilter("create_broadcast"));

		Log.v("Receiver", "my game all receiver registered!");

		if (mUpdater == null) {
			mUpdater = new UpdaterAsyncTask();
			executeAsyncTask(mUpdater);
		} else {
			mUpdater.isRunning = true;
			executeAsyncTask(mUpdater);
		}

		// A new refresh task runs on every resume, so installs and removals made while the
		// fragment was hidden are picked up.
		executeAsyncTask(new RefreshAsyncTask());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void executeAsyncTask(AsyncTask task) {
		Log.v("Update", "my game asynctask update!");
		// From Honeycomb on, plain execute runs tasks one after another on a single thread, so the
		// endless updater would keep the refresh task from ever starting; the thread pool lets
		// them run side by side.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} else {
			task.execute((Void[]) null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyGameGridFragment");

		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mUpdateMessageReceiver);

		Log.v("Receiver", "my game all receiver unregister!");

		// stop ends the loop at its next check, and cancel(true) interrupts the sleep, so the loop
		// exits within one tick.
		if (mUpdater != null) {
			mUpdater.stop();

			mUpdater.cancel(true);
			mUpdater = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// If an extra is missing, game_id becomes 0 and so matches no cell unless a game has
			// id 0; status then defaults to downloading.
			mProgress = intent.getIntExtra("progress", 0);
			mGame_id = intent.getLongExtra("game_id", 0);
			mStatus = intent.getIntExtra("status", DownloadConstants.STATUS_DOWNLOADING);
		}
	};

	private BroadcastReceiver mUpdateMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long game_id = intent.getLongExtra("game_id", 0);

			Log.d("Download", "add new Mygame, game_id : " + game_id);
			// onForceLoad appends to items, so without this clear every row would appear twice.
			items.clear();

			getLoaderManager().getLoader(0).forceLoad();
		}
	};

	private class UpdaterAsyncTask extends AsyncTask<Void, Void, Void> {
		boolean isRunning = true;

		public void stop() {
			isRunning = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			while (isRunning && !this.isCancelled()) {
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
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

			// Skips the tick when the list is empty or moving, since the visible positions may
			// then not match the views.
			if (listView.getCount() == 0) {
				return;
			}

			if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				return;
			}

			// 可见子项的开始位置
			int start = listView.getFirstVisiblePosition();
			// 可见子项的结束位置
			int end = listView.getLastVisiblePosition();

			// Each row holds up to three games. If the same id fills several slots, the last slot
			// checked wins, and the method returns after the first matching row, so one tick
			// redraws at most one row.
			for (int i = start; i <= end; i++) {
				GridRow gridRow = (GridRow) listView.getItemAtPosition(i);
				RowGame rowGame = null;

				if (gridRow.getItem0() != null && gridRow.getItem0().getGame_id() == mGame_id) {
					rowGame = gridRow.getItem0();
				}

				if (gridRow.getItem1() != null && gridRow.getItem1().getGame_id() == mGame_id) {
					rowGame = gridRow.getItem1();
				}

				if (gridRow.getItem2() != null && gridRow.getItem2().getGame_id() == mGame_id) {
					rowGame = gridRow.getItem2();
				}

				if (rowGame != null) {
					Log.v("Update", "mygame list update game_id : " + mGame_id + " ,progress : " + mProgress);
					rowGame.setProgress(mProgress);
					rowGame.setStatus(mStatus);
					// 计算出子View的位移
					View view = listView.getChildAt(i - start);
					// 重新绑定该子项View
					listView.getAdapter().getView(i, view, listView);
					return;
				}
			}
		}
	}

	private class RefreshAsyncTask extends AsyncTask<Void, Void, HashMap<Long, MyGame>> {

		@SuppressWarnings("unchecked")
		@Override
		protected HashMap<Long, MyGame> doInBackground(Void... arg0) {
			Log.v("Update", "my game RefreshAsyncTask doing!");
			// First updates each stored status to match the device, then queries again without
			// uninstalled games, so the map reflects the updated statuses.
			MyGameDao myGameDao = dbHelper.getDaoSession().getMyGameDao();
			QueryBuilder<MyGame> queryBuilder = myGameDao.queryBuilder();

			List<MyGame> old_list = queryBuilder.list();
			HashMap<Long, MyGame> map = new HashMap<Long, MyGame>();

			// 更新在DB中所有的游戏是否安装
			for (int i = 0; i < old_list.size(); i++) {
				MyGame myGame = old_list.get(i);
				boolean installed = appInstalledOrNot(myGame.getPackage_name());
				if (installed) {
					if (myGame.getStatus() != DownloadConstants.STATUS_INSTALLED) {
						myGame.setStatus(DownloadConstants.STATUS_INSTALLED);

						myGameDao.update(myGame);
					}
				} else {
					// 如果之前安装了，现在又删除了该应用，修改其状态为“未安装”
					if (myGame.getStatus() == DownloadConstants.STATUS_INSTALLED) {
						myGame.setStatus(DownloadConstants.STATUS_UNINSTALLED);

						myGameDao.update(myGame);
					}
				}
			}

			// Reuses the same builder; the where clause is added after the unfiltered list was
			// already read.
			List<MyGame> list = queryBuilder.where(MyGameDao.Properties.Status.notEq(DownloadConstants.STATUS_UNINSTALLED)).list();

			for (int i = 0; i < list.size(); i++) {
				MyGame myGame = list.get(i);
				map.put(myGame.getGame_id(), myGame);
			}

			return map;
		}

		protected void onPostExecute(HashMap<Long, MyGame> map) {
			// Reloads also when the last shown game has dropped out, so the grid shows its empty text.
			if (!map.isEmpty() || !items.isEmpty()) {
				// Only the map's emptiness is used; the loader queries the table again itself.
				items.clear();

				getLoaderManager().getLoader(0).forceLoad();
			}
		}

		private boolean appInstalledOrNot(String packageName) {
			boolean app_installed = false;
			try {
				// A NameNotFoundException means the package is not installed.
				packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				app_installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				app_installed = false;
			}
			return app_installed;
		}

	}

	/**
	 * Set up the list view and track its scroll state
	 * 
	 * @param activity
	 * @param listView
	 */
	@Override
	protected void configureList(final Activity activity, final ListView listView) {
		listView.setFastScrollEnabled(true);
		listView.setDividerHeight(0);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// The scroll listener is set before the parent configures the list.
		super.configureList(activity, listView);
	}

	@Override
	protected LogoutService getLogoutService() {
		return logoutService;
	}

	@Override
	protected int getErrorMessage(Exception exception) {
		// Every loading error shows the same message.
		return R.string.error_loading_users;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setEmptyText(R.string.mygames_no_games);
	}

	@Override
	public void onCreateOptionsMenu(final Menu optionsMenu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(optionsMenu, inflater);

		// Show menu options
		optionsMenu.getItem(0).setVisible(true);
		// Assumes the parent's menu already has at least one item; returning false leaves the
		// click open to other handlers.
		optionsMenu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				items.clear();
				getLoaderManager().getLoader(0).forceLoad();

				Toast.makeText(mContext, "列表刷新成功!", Toast.LENGTH_SHORT).show();

				return false;
			}
		});
	}

	/**
	 * 创建列表的Adapter
	 * 
	 * @return MyGameGridAdapter
	 */
	@Override
	protected MyGameGridAdapter createAdapter() {
		return new MyGameGridAdapter(getActivity(), R.layout.game_grid_item);
	}

	@Override
	public Loader<List<GridRow>> onCreateLoader(int id, Bundle args) {
		return new Loader<List<GridRow>>(getActivity()) {
			Loader<List<GridRow>> mLoader = this;

			protected void onStartLoading() {
				Log.v("Response", "onStartLoading");
				// Hands back cached rows without a query when there are any; otherwise it builds
				// them.
				if (items != null && items.size() != 0) {
					deliverResult(items);
				} else {
					forceLoad();
				}

				super.onStartLoading();
			}

			@Override
			protected void onForceLoad() {
				// A plain Loader does no background work, so this query runs on the thread that
				// called forceLoad, usually the main thread.
				MyGameDao myGameDao = dbHelper.getDaoSession().getMyGameDao();
				QueryBuilder<MyGame> queryBuilder = myGameDao.queryBuilder();
				List<MyGame> list = queryBuilder.where(MyGameDao.Properties.Status.notEq(DownloadConstants.STATUS_UNINSTALLED))
						.list();

				// When items is non-empty it is kept and rows are appended to it, so callers clear
				// it before forcing a load.
				if (items.size() == 0) {
					items = new ArrayList<GridRow>();
				}

				GridRow row = new GridRow();
				// 每行显示3个item
				for (int i = 0; i < list.size(); i++) {
					// For example, with five games the first row is added at i == 2 and a fresh
					// row started; i == 4 is last, so the second row is added with item2 left
					// null. An empty list adds no rows, and the empty text shows.
					switch (i % 3) {
						case 0:
							MyGame myGame = list.get(i);
							RowGame rowGame = new RowGame();
							rowGame.setGame_id(myGame.getGame_id());
							rowGame.setGame(myGame.getGame());
							// 设置游戏的下载状态
							rowGame.setStatus(myGame.getStatus());
							// 设置游戏的下载进度
							rowGame.setProgress(myGame.getProgress());

							row.setItem0(rowGame);

							if (i == list.size() - 1) {
								items.add(row);
							}
							break;

						case 1:
							MyGame myGame2 = list.get(i);
							RowGame rowGame2 = new RowGame();
							rowGame2.setGame_id(myGame2.getGame_id());
							rowGame2.setGame(myGame2.getGame());
							// 设置游戏的下载状态
							rowGame2.setStatus(myGame2.getStatus());
							// 设置游戏的下载进度
							rowGame2.setProgress(myGame2.getProgress());

							row.setItem1(rowGame2);

							if (i == list.size() - 1) {
								items.add(row);
							}
							break;

						case 2:
							MyGame myGame3 = list.get(i);
							RowGame rowGame3 = new RowGame();
							rowGame3.setGame_id(myGame3.getGame_id());
							rowGame3.setGame(myGame3.getGame());
							// 设置游戏的下载状态
							rowGame3.setStatus(myGame3.getStatus());
							// 设置游戏的下载进度
							rowGame3.setProgress(myGame3.getProgress());

							row.setItem2(rowGame3);

							items.add(row);

							row = new GridRow();

							break;

						default:
							break;
					}
				}

				// Calls the fragment's onLoadFinished directly instead of deliverResult, so it
				// runs even when the loader is not started.
				MyGameListFragment.this.onLoadFinished(mLoader, items);
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<List<GridRow>> loader, List<GridRow> items) {
		MyGameGridAdapter adapter = (MyGameGridAdapter) listView.getAdapter();

		// The adapter gets the new rows before the parent handles the finished load.
		adapter.updateData(items);

		super.onLoadFinished(loader, items);
	}

}
