/*
 * Feeds a ListView where each list row shows up to three game tiles in columns 0 to 2, with one
 * shared detail panel beneath them. Clicking a tile opens the panel under its row. The panel's
 * arrow points at the clicked column, and the panel shows the game's details and a status-driven
 * action button. Clicking the same tile again closes it. At most one panel is open at a time: the
 * click listener records it in current_game, current_position, current_column and current_view,
 * and getView reads these to restore or hide panels as rows are recycled. The action button's
 * label and click handler follow the game's download status, which is refreshed from the MyGame
 * table when a panel opens. The handler starts, resumes, pauses or retries DownloadJobs through
 * the JobManager and registers each new job in the application's job map under its game id.
 */
package com.milevex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.milevex.app.BootstrapApplication;
import com.milevex.app.Injector;
import com.milevex.app.R;
import com.milevex.app.core.GlobalVolley;
import com.milevex.app.db.DbHelper;
import com.milevex.app.db.GridRow;
import com.milevex.app.db.RowGame;
import com.milevex.app.db.dao.MyGame;
import com.milevex.app.db.dao.MyGameDao;
import com.milevex.app.job.DownloadConstants;
import com.milevex.app.job.DownloadJob;
import com.milevex.app.ui.GameDetailActivity;
import com.milevex.app.util.RoundedTransformation;
import com.path.android.jobqueue.JobManager;
import com.squareup.picasso.Picasso;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

/**
 * Each adapter item is one GridRow, meaning one ListView row holding up to three games, not one
 * game.
 */
public class GameGridAdapter extends ArrayAdapter<GridRow> {

    /**
     * Requests in the shared Volley queue carrying this tag are cancelled on every tile click,
     * before the panel's gallery is emptied.
     */
    private static String SCREEN_SHOT_TAG = "screen_shot_tag";

    /**
     * Used to build DownloadJobs and to start the installer intent, while mContext is used for
     * inflating and for launching an installed game.
     */
    @Inject Context pContext;

    /**
     * Must be an Activity, because getView casts it to get a LayoutInflater.
     */
    private Context         mContext;
    /**
     * Adapter position of the row whose panel is open, or -1 when no panel is open.
     */
    private int             current_position = -1;
    /**
     * Column (0 to 2) of the tile whose panel is open; renderExpand uses it to decide which arrow
     * is visible.
     */
    private int             current_column = 0;
    /**
     * Null when nothing is expanded; compared by reference with the clicked RowGame to decide
     * between collapse and switch.
     */
    private RowGame         current_game;
    /**
     * Row view that currently hosts the open panel, so that the next click on another tile can
     * hide it; getView reassigns it when the expanded position is bound to a recycled view.
     */
    private View            current_view;

	private int layoutResourceId;
	private ImageLoader mImageLoader;

    /**
     * These injected fields are set by the Injector.inject(this) call that both constructors make
     * before any other use.
     */
    @Inject PackageManager packageManager;
    @Inject JobManager jobManager;

    @Inject DbHelper dbHelper;

	/**
	 * Starts with no rows; content arrives later through updateData.
	 */
	public GameGridAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		this.mContext = context;
		this.layoutResourceId = layoutResourceId;
        Injector.inject(this);
	}

	/**
	 * The list is not passed to super; it is loaded through updateData so that both constructors
	 * fill the adapter the same way.
	 */
	public GameGridAdapter(Context context, int layoutResourceId, List<GridRow> data, ImageLoader mImageLoader) {
		super(context, layoutResourceId);
		this.mContext = context;
		this.layoutResourceId = layoutResourceId;
		this.mImageLoader = mImageLoader;
        Injector.inject(this);
        updateData(data);
	}
	
	/**
	 * Replaces every row: clear, then add each entry in order. A null list leaves the adapter
	 * empty, and the explicit notify makes the ListView rebind afterwards.
	 */
	public void updateData(List<GridRow> data) {
        clear();
        if(data!=null){
    		for(GridRow row : data){
    			add(row);
    		}
        }
		notifyDataSetChanged();
	}

    /**
     * The RowGame whose panel is open, or null when none is expanded.
     */
    public RowGame getCurrent_game() {
        return current_game;
    }

    @Override
	public GridRow getItem(int position) {
		return super.getItem(position);
	}

    /**
     * Stored as the row view's tag so that a recycled row reuses its looked-up child views: one
     * holder per column plus the panel.
     */
    private static class ViewHolderGroup {
        public ViewHolder viewHolder0;
        public ViewHolder viewHolder1;
        public ViewHolder viewHolder2;
        public ExpandViewHolder mExpandViewHolder;
    }

    /**
     * Views of the detail panel. Only the arrow matching the expanded column is shown, and the
     * company and localization wrappers collapse when their text is absent.
     */
    private static class ExpandViewHolder {
        public TextView mTitle;
        public TextView mSubtitle;
        public ImageView mArrow0;
        public ImageView mArrow1;
        public ImageView mArrow2;
        public TextView mFile_size;
        public TextView mVersion_name;
        public TextView mIntro;
        public TextView mCompany_name;
        public TextView mLocalization_name;
        public LinearLayout mExpandLayout;
        public LinearLayout thumb_gallery;
        public Button mDownloadButton;
        public Button mEnter;
        public LinearLayout mLinearLayout_cp;
        public LinearLayout mLinearLayout_lc;
    }

	/**
	 * Views of a single tile: its clickable container, thumbnail and title.
	 */
	private static class ViewHolder {
        public LinearLayout mLinearLayout;
		public ImageView mThumb;
		public TextView mTitle;
	}

	/**
	 * Reuses or builds the row's holder group, decides whether this row hosts the open panel, then
	 * binds the three tiles. For example, if position 4 is bound while current_position is 4 and
	 * current_game is set, the panel is shown, re-rendered for current_column, and the row becomes
	 * current_view; any other position hides it.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		View row = convertView;
		final ViewHolderGroup viewHolderGroup;

		// Views are inflated and looked up only once per new row, and the holders are cached in
		// the tag for reuse on recycling.
		if (row == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(R.layout.game_grid_item, parent, false);
            viewHolderGroup = new ViewHolderGroup();
            ViewHolder viewHolder0 = new ViewHolder();
            viewHolder0.mLinearLayout = (LinearLayout)row.findViewById(R.id.layout_column0);
            viewHolder0.mThumb = (ImageView)row.findViewById(R.id.imageView0);
            viewHolder0.mTitle = (TextView)row.findViewById(R.id.textView0);

            ViewHolder viewHolder1 = new ViewHolder();
            viewHolder1.mLinearLayout = (LinearLayout)row.findViewById(R.id.layout_column1);
            viewHolder1.mThumb = (ImageView)row.findViewById(R.id.imageView1);
            viewHolder1.mTitle = (TextView)row.findViewById(R.id.textView1);

            ViewHolder viewHolder2 = new ViewHolder();
            viewHolder2.mLinearLayout = (LinearLayout)row.findViewById(R.id.layout_column2);
            viewHolder2.mThumb = (ImageView)row.findViewById(R.id.imageView2);
            viewHolder2.mTitle = (TextView)row.findViewById(R.id.textView2);

            ExpandViewHolder expandViewHolder = new ExpandViewHolder();
            expandViewHolder.mExpandLayout = (LinearLayout)row.findViewById(R.id.expand_layout);
            // Panel children are searched within mExpandLayout rather than the whole row, which
            // keeps the lookups scoped to the panel.
            expandViewHolder.mArrow0 = (ImageView)expandViewHolder.mExpandLayout.findViewById(R.id.arrow_up_image0);
            expandViewHolder.mArrow1 = (ImageView)expandViewHolder.mExpandLayout.findViewById(R.id.arrow_up_image1);
            expandViewHolder.mArrow2 = (ImageView)expandViewHolder.mExpandLayout.findViewById(R.id.arrow_up_image2);
            expandViewHolder.mTitle = (TextView)expandViewHolder.mExpandLayout.findViewById(R.id.textView_title);
            expandViewHolder.mSubtitle = (TextView)expandViewHolder.mExpandLayout.findViewById(R.id.textView_subtitle);
            expandViewHolder.thumb_gallery = (LinearLayout)expandViewHolder.mExpandLayout.findViewById(R.id.thumb_gallery);
            expandViewHolder.mFile_size = (TextView)expandViewHolder.mExpandLayout.findViewById(R.id.textView_fileSize);
            expandViewHolder.mVersion_name = (TextView)expandViewHolder.mExpandLayout.findViewById(R.id.textView_versionName);
            expandViewHolder.mIntro = (TextView)expandViewHolder.mExpandLayout.findViewById(R.id.textView_intro);
            expandViewHolder.mLinearLayout_cp = (LinearLayout)expandViewHolder.mExpandLayout.findViewById(R.id.layout_companyName);
            expandViewHolder.mLinearLayout_lc = (LinearLayout)expandViewHolder.mExpandLayout.findViewById(R.id.layout_localizationName);
            expandViewHolder.mCompany_name = (TextView)expandViewHolder.mExpandLayout.findViewById(R.id.textView_companyName);
            expandViewHolder.mLocalization_name = (TextView)expandViewHolder.mExpandLayout.findViewById(R.id.textView_localizationName);
            expandViewHolder.mDownloadButton = (Button)expandViewHolder.mExpandLayout.findViewById(R.id.download_button);
            expandViewHolder.mEnter = (Button)expandViewHolder.mExpandLayout.findViewById(R.id.enter_button);

            viewHolderGroup.viewHolder0 = viewHolder0;
            viewHolderGroup.viewHolder1 = viewHolder1;
            viewHolderGroup.viewHolder2 = viewHolder2;
            viewHolderGroup.mExpandViewHolder = expandViewHolder;
			row.setTag(viewHolderGroup);
		} else {
            viewHolderGroup = (ViewHolderGroup) row.getTag();
		}
        // A recycled row may still carry an open panel from the position it showed before. The
        // panel stays visible only when this position is the expanded one, and it is
        // re-rendered for current_game in the row that becomes current_view.
        if(current_position != position){
            viewHolderGroup.mExpandViewHolder.mExpandLayout.setVisibility(View.GONE);
        }else{
            if(current_game!=null){
                viewHolderGroup.mExpandViewHolder.mExpandLayout.setVisibility(View.VISIBLE);
                renderExpand(viewHolderGroup.mExpandViewHolder, current_game, current_column);
                current_view = row;
            }
        }

		// Any of the three slots may be null when the row has fewer than three games.
		GridRow item = getItem(position);

        RowGame item0 = item.getItem0();
        RowGame item1 = item.getItem1();
        RowGame item2 = item.getItem2();

        // Picasso loads the thumbnail with the rounded transformation, sized to the ImageView by
        // fit and centerCrop. A fresh listener is attached on every bind so that it captures this
        // binding's position, row view and game rather than those of the recycled view's previous
        // position.
        if(item0!=null){
            Picasso.with(BootstrapApplication.getInstance()).
                    load(item0.getGame().getThumbnail()).
                    transform(RoundedTransformation.getInstance()).
                    fit().
                    centerCrop().
                    into(viewHolderGroup.viewHolder0.mThumb);
            viewHolderGroup.viewHolder0.mTitle.setText(item0.getGame().getName());
            viewHolderGroup.viewHolder0.mLinearLayout.setOnClickListener(
                    new imageViewClickListener(position, 0, parent, row, viewHolderGroup.mExpandViewHolder, item0));
            viewHolderGroup.viewHolder0.mLinearLayout.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the empty slot's space, so the remaining tiles stay
            // in their column positions.
            viewHolderGroup.viewHolder0.mLinearLayout.setVisibility(View.INVISIBLE);
        }

        if(item1!=null){
            Picasso.with(BootstrapApplication.getInstance()).
                    load(item1.getGame().getThumbnail()).
                    transform(RoundedTransformation.getInstance()).
                    fit().
                    centerCrop().
                    into(viewHolderGroup.viewHolder1.mThumb);
            viewHolderGroup.viewHolder1.mTitle.setText(item1.getGame().getName());
            viewHolderGroup.viewHolder1.mLinearLayout.setOnClickListener(
                    new imageViewClickListener(position, 1, parent, row, viewHolderGroup.mExpandViewHolder, item1));
            viewHolderGroup.viewHolder1.mLinearLayout.setVisibility(View.VISIBLE);
        }else{
            viewHolderGroup.viewHolder1.mLinearLayout.setVisibility(View.INVISIBLE);
        }
        if(item2!=null){
            Picasso.with(BootstrapApplication.getInstance()).
                    load(item2.getGame().getThumbnail()).
                    transform(RoundedTransformation.getInstance()).
                    fit().
                    centerCrop().
                    into(viewHolderGroup.viewHolder2.mThumb);
            viewHolderGroup.viewHolder2.mTitle.setText(item2.getGame().getName());
            viewHolderGroup.viewHolder2.mLinearLayout.setOnClickListener(
                    new imageViewClickListener(position, 2, parent, row, viewHolderGroup.mExpandViewHolder, item2));
            viewHolderGroup.viewHolder2.mLinearLayout.setVisibility(View.VISIBLE);
        }else{
            viewHolderGroup.viewHolder2.mLinearLayout.setVisibility(View.INVISIBLE);
        }
        // The panel is visible here only for the expanded position, so the button is redrawn on
        // each rebind to show current_game's latest status and progress.
        if(viewHolderGroup.mExpandViewHolder.mExpandLayout.getVisibility() == View.VISIBLE){
            updateButton(viewHolderGroup.mExpandViewHolder.mDownloadButton, current_game);
        }

		return row;

	}

    /**
     * One listener per tile per bind; it carries the row position, column, parent ListView, row
     * view, panel holder and game captured in getView.
     */
    private class imageViewClickListener implements View.OnClickListener{

        private int mPosition;
        private int mColumn;
        private View mView;
        private ViewGroup mParent;
        private ExpandViewHolder mExpandViewHolder;
        private RowGame mGame;

        private imageViewClickListener(int position, int column, ViewGroup parent, View view, ExpandViewHolder expandViewHolder, RowGame game){
            this.mPosition = position;
            this.mColumn = column;
            this.mView = view;
            this.mParent = parent;
            this.mExpandViewHolder = expandViewHolder;
            this.mGame = game;
        }

        @Override
        public void onClick(View v) {

            // Pending tagged requests are cancelled and the gallery cleared first, so content from
            // the previously opened game does not appear in the new or closed panel.
            GlobalVolley.getRequestQueue().cancelAll(SCREEN_SHOT_TAG);

            if(mExpandViewHolder.thumb_gallery.getChildCount()>0){
                mExpandViewHolder.thumb_gallery.removeAllViews();
            }

            // Reference equality, so clicking the same RowGame object again collapses the panel,
            // while a different tile, even in the same row, switches to it.
            if(current_game == mGame){

                mExpandViewHolder.mExpandLayout.setVisibility(View.GONE);
                current_game = null;
                current_view = null;
                current_position = -1;

            }else{

                // The previous panel is hidden through current_view. When the new tile is in the
                // same row, this is the same panel, and it is shown again below with a different
                // arrow.
                if(current_game!=null){
                    current_view.findViewById(R.id.expand_layout).setVisibility(View.GONE);
                }
                current_game = mGame;
                current_position = mPosition;
                current_column = mColumn;
                current_view = mView;
                mExpandViewHolder.mExpandLayout.setVisibility(View.VISIBLE);

                //read database,if download and exist update mGame'status;
                MyGameDao myGameDao = dbHelper.getDaoSession().getMyGameDao();
                QueryBuilder<MyGame> qb = myGameDao.queryBuilder();
                List<MyGame> myGames = qb.where(MyGameDao.Properties.Game_id.eq(mGame.getGame_id())).list();
                if(myGames.size()>0){
                    MyGame myGame = myGames.get(0);
                    mGame.setStatus(myGame.getStatus());
                    Log.v("Adapter", "database found one record , game_id : "+ myGame.getGame_id() +" status : " + myGame.getStatus());
                }

                renderExpand(mExpandViewHolder, mGame, mColumn);

                // The parent is assumed to be the ListView. The expanded row is scrolled to 3
                // pixels below the list's top edge so the opened panel comes into view.
                ListView listView = (ListView) mParent;
                listView.setSelectionFromTop(mPosition, 3);
            }
        }
    }

    /**
     * Fills the panel for one game: points the arrow at the column, shows optional company and
     * localization rows, sets the texts, redraws the action button and rebinds the enter button. A
     * column outside 0 to 2 leaves all arrows hidden.
     */
    private void renderExpand(ExpandViewHolder expandViewHolder, RowGame mGame, int mColumn){

        expandViewHolder.mArrow0.setVisibility(View.INVISIBLE);
        expandViewHolder.mArrow1.setVisibility(View.INVISIBLE);
        expandViewHolder.mArrow2.setVisibility(View.INVISIBLE);

        switch (mColumn){
            case 0:
                expandViewHolder.mArrow0.setVisibility(View.VISIBLE);
                break;
            case 1:
                expandViewHolder.mArrow1.setVisibility(View.VISIBLE);
                break;
            case 2:
                expandViewHolder.mArrow2.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // The company row appears only when the cp id is non-null and the producer text is
        // non-empty; the localization row below follows the same rule with the ch id and group.
        if (mGame.getGame().getCp_id() != null && !mGame.getGame().getProductor().equals("")) {
            expandViewHolder.mLinearLayout_cp.setVisibility(View.VISIBLE);
            expandViewHolder.mCompany_name.setText(mGame.getGame().getProductor());
        } else {
            expandViewHolder.mLinearLayout_cp.setVisibility(View.GONE);
        }

        if (mGame.getGame().getCh_id() != null && !mGame.getGame().getCh_group().equals("")) {
            expandViewHolder.mLinearLayout_lc.setVisibility(View.VISIBLE);
            expandViewHolder.mLocalization_name.setText(mGame.getGame().getCh_group());
        } else {
            expandViewHolder.mLinearLayout_lc.setVisibility(View.GONE);
        }

        expandViewHolder.mTitle.setText(mGame.getGame().getName());
        expandViewHolder.mSubtitle.setText(mGame.getGame().getOrigin_name());
        // The size is shown with a fixed suffix, so a value of 12.5 becomes "12.5 Mb".
        expandViewHolder.mFile_size.setText(mGame.getGame().getFile_size()+" Mb");
        expandViewHolder.mVersion_name.setText(mGame.getGame().getVersion_name());
        // The game info is parsed as HTML, so its markup is rendered as styled text rather than
        // shown literally.
        expandViewHolder.mIntro.setText(Html.fromHtml(mGame.getGame().getInfo()));

        updateButton(expandViewHolder.mDownloadButton, mGame);

        // The listener is replaced on every render, so it always opens the detail screen for the
        // game currently shown, passing its id as the "game_id" extra.
        expandViewHolder.mEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), GameDetailActivity.class);
                i.putExtra("game_id", mGame.getGame_id());
                getContext().startActivity(i);
            }
        });
    }

    /**
     * Sets the button's label, background and click action from the game's status. The background
     * is reset to the enabled drawable first, so the installed and default cases, which set no
     * background of their own, do not keep one from a previous status.
     */
    private void updateButton(Button mDownloadButton, RowGame mGame){

        mDownloadButton.setBackgroundResource(R.drawable.green_button_enable);

        switch (mGame.getStatus()) {
            // paused
            case DownloadConstants.STATUS_PAUSED:
                mDownloadButton.setBackgroundResource(R.drawable.green_button_downloading);
                mDownloadButton.setText(R.string.download_continue);
                mDownloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDownloadButton.setText(R.string.status_requesting);
                        mDownloadButton.setBackgroundResource(R.drawable.green_button_downloading);
                        //resume the task , if the task is exists. else create new task
                        DownloadJob downloadJob = (DownloadJob)BootstrapApplication.getInstance().getJobMap().get(mGame.getGame_id());
                        Log.v("Adapter", "game_id : "+mGame.getGame_id());
                        if(downloadJob!=null){
                            downloadJob.resume();
                            Log.v("Adapter", "game_id : "+ mGame.getGame_id() +" has resumed");
                        }else{
                            downloadJob = new DownloadJob(pContext, mGame.getGame_id(), mGame.getGame(), false);
                            jobManager.addJobInBackground(downloadJob);
                            BootstrapApplication.getInstance().getJobMap().put(mGame.getGame_id(), downloadJob);
                        }

                    }
                });
                break;
            // downloaded
            case DownloadConstants.STATUS_COMPLETED:
                mDownloadButton.setBackgroundResource(R.drawable.green_button_downloading);
                mDownloadButton.setText(R.string.status_downloaded);
                mDownloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The database is reached through the DbHelper singleton here rather than
                        // the injected field.
                        DbHelper dbHelper = DbHelper.getInstance();
                        MyGameDao myGameDao = dbHelper.getDaoSession().getMyGameDao();
                        QueryBuilder<MyGame> qb = myGameDao.queryBuilder();
                        List<MyGame> myGames = qb.where(MyGameDao.Properties.Game_id.eq(mGame.getGame_id())).list();
                        if(myGames.size()>0){
                            MyGame myGame = myGames.get(0);
                            if(myGame.getStatus()==DownloadConstants.STATUS_COMPLETED){
                                File apkFile = new File(myGame.getApk_path());
                                if(apkFile.exists()){
                                    Intent intent = new Intent(Intent.ACTION_VIEW);

                                    // 由于没有在Activity环境下启动Activity,设置下面的标签
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                                    pContext.startActivity(intent);
                                }else{
                                    // The APK is gone, so the record is persisted as paused and
                                    // the button is redrawn, which turns it into a continue
                                    // button.
                                    myGame.setStatus(DownloadConstants.STATUS_PAUSED);
                                    myGameDao.update(myGame);
                                    mGame.setStatus(myGame.getStatus());
                                    updateButton(mDownloadButton, mGame);
                                }
                            }
                        }
                    }
                });
                break;
            // download error
            case DownloadConstants.STATUS_FAILED:
                mDownloadButton.setBackgroundResource(R.drawable.green_button_downloading);
                mDownloadButton.setText(R.string.download_retry);
                mDownloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDownloadButton.setText(R.string.status_requesting);
                        mDownloadButton.setBackgroundResource(R.drawable.green_button_downloading);
                        DownloadJob downloadJob = new DownloadJob(pContext, mGame.getGame_id(), mGame.getGame(), true);
                        jobManager.addJobInBackground(downloadJob);
                        BootstrapApplication.getInstance().getJobMap().put(mGame.getGame_id(), downloadJob);
                        
                    }
                });
                break;
            // downloading
            case DownloadConstants.STATUS_DOWNLOADING:
                mDownloadButton.setBackgroundResource(R.drawable.green_button_downloading);
                mDownloadButton.setText(mGame.getProgress() + "%  (点击暂停)");
                mDownloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the background changes at once; the label keeps the old progress
                        // until the status is redrawn.
                        mDownloadButton.setBackgroundResource(R.drawable.green_button_enable);
                        //the game is downloading , we should pause it
                        DownloadJob downloadJob = (DownloadJob)BootstrapApplication.getInstance().getJobMap().get(mGame.getGame_id());
                        Log.v("Adapter", "game_id : "+ mGame.getGame_id());
                        if(downloadJob!=null){
                            downloadJob.pause();
                            Log.v("Adapter", "game_id : "+ mGame.getGame_id() +" has paused");
                        }else{
                            //no job in memory, update the database record
                            DbHelper dbHelper = DbHelper.getInstance();
                            MyGameDao myGameDao = dbHelper.getDaoSession().getMyGameDao();
                            QueryBuilder<MyGame> qb = myGameDao.queryBuilder();
                            List<MyGame> myGames = qb.where(MyGameDao.Properties.Game_id.eq(mGame.getGame_id())).list();
                            if(myGames.size()>0){
                                MyGame myGame = myGames.get(0);
                                if(myGame.getStatus()==DownloadConstants.STATUS_DOWNLOADING){
                                    myGame.setStatus(DownloadConstants.STATUS_PAUSED);
                                    myGameDao.update(myGame);
                                    mGame.setStatus(myGame.getStatus());
                                    updateButton(mDownloadButton, mGame);
                                }
                            }
                        }
                    }
                });
                break;
            // installed
            case DownloadConstants.STATUS_INSTALLED:
                mDownloadButton.setText(R.string.status_installed);
                mDownloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent LaunchIntent = packageManager.getLaunchIntentForPackage(mGame.getGame().getPackage_name());
                        if(LaunchIntent!=null){
                            mContext.startActivity(LaunchIntent);
                        }
                    }
                });
                break;
            // Any status not handled above is treated as not downloaded.
            default:
                setButtonDownload(mDownloadButton, mGame);
                break;
        }

    }

    /**
     * Makes the button start a fresh download: it shows the requesting state at once, queues a job
     * with the false flag, and registers it in the job map by game id so later pause and resume
     * clicks can find it.
     */
    private void setButtonDownload(final Button mDownloadButton, final RowGame mGame){

        mDownloadButton.setText(R.string.download);
        mDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDownloadButton.setText(R.string.status_requesting);
                mDownloadButton.setBackgroundResource(R.drawable.green_button_downloading);
                DownloadJob downloadJob = new DownloadJob(pContext, mGame.getGame_id(), mGame.getGame(), false);
                // addJobInBackground returns without waiting, so the requesting label stays until
                // the status changes and the button is redrawn.
                jobManager.addJobInBackground(downloadJob);
                BootstrapApplication.getInstance().getJobMap().put(mGame.getGame_id(), downloadJob);
            }
        });
    }
}
