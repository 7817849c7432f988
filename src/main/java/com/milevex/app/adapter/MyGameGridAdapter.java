/*
 * Backs a ListView in which each GridRow fills one list row with up to three game cells, plus a
 * detail panel inside that row that opens under a tapped cell. Only one panel is open at a time:
 * current_game, current_position, current_column and current_view record it, the cell click
 * listener sets or clears them, and getView reads them to show or hide the panel on recycled rows.
 * Each action button is drawn by updateButton from the game's download status, and its tap starts,
 * pauses or resumes a DownloadJob, opens the installer or launches the game. The context must be
 * an Activity and the parent a ListView, since both are cast.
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
import com.milevex.app.db.DbHelper;
import com.milevex.app.db.GridRow;
import com.milevex.app.db.RowGame;
import com.milevex.app.db.dao.MyGame;
import com.milevex.app.db.dao.MyGameDao;
import com.milevex.app.job.DownloadConstants;
import com.milevex.app.job.DownloadJob;
import com.milevex.app.util.RoundedTransformation;
import com.path.android.jobqueue.JobManager;
import com.squareup.picasso.Picasso;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

public class MyGameGridAdapter extends ArrayAdapter<GridRow> {
    /**
     * Injector.inject fills these four fields at the end of the constructor. pContext is used to
     * create download jobs and to start the installer, while mContext inflates rows and launches
     * installed games.
     */
    @Inject Context pContext;
    @Inject PackageManager packageManager;
    @Inject JobManager jobManager;
    @Inject DbHelper dbHelper;

    private ImageLoader mImageLoader;
    private int layoutResourceId;
    /**
     * getView casts this context to Activity to get its LayoutInflater, so the adapter works only
     * when it is built with an Activity.
     */
    private Context mContext;

    //expand widget position & rowGame
    private RowGame current_game;
    /**
     * A value of -1 means no panel is open. Otherwise it is the list position of the row that
     * holds the panel. It is set and cleared together with current_game and current_view.
     */
    private int current_position = -1;
    /**
     * Holds the column (0, 1 or 2) that the open panel belongs to, and renderExpand shows the
     * matching arrow. It is left unchanged when the panel closes, but getView reads it only at
     * current_position, and no position matches -1.
     */
    private int current_column = 0;
    /**
     * The row view that shows the open panel, from its click listener or from the last getView of
     * its position. It is used to hide that panel when a different game is opened.
     */
    private View current_view;

    /**
     * The adapter starts empty, and rows arrive through updateData. Injection runs last, after the
     * context has been stored.
     */
    public MyGameGridAdapter(final Context context, final int resource) {
        super(context, resource);
        mContext = context;
        layoutResourceId = resource;
        Injector.inject(this);
    }

    /**
     * Replaces every row: it clears the list, adds each item and notifies once more at the end. A
     * null list leaves the adapter empty. The open-panel markers are kept, so after the change the
     * panel stays open at the same list position.
     */
    public void updateData(final List<GridRow> data) {
        clear();
        if (data != null) {
            for (GridRow item : data) {
                add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the game whose panel is open, or null when no panel is open.
     */
    public RowGame getCurrent_game() {
        return current_game;
    }

    @Override
    public GridRow getItem(int position) {
        return super.getItem(position);
    }

    // getView covert listview item into grid item
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Views are looked up only once per inflated row and kept in a ViewHolderGroup tag, so a
        // recycled convertView skips every findViewById call. The layout must contain every id
        // used below.
        View row = convertView;
        final ViewHolderGroup holder;

        if (row == null) {
            // Inflating with the parent and false gives the row the list's layout params without
            // attaching it, because the ListView adds the row itself.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(R.layout.game_grid_item, parent, false);

            holder = new ViewHolderGroup();

            // The three cells are built the same way from ids ending in 0, 1 and 2. That suffix is
            // the column number passed to the click listener and used to choose the arrow.
            final ViewHolder holder0 = new ViewHolder();
            holder0.mLinearLayout = (LinearLayout)row.findViewById(R.id.layout_column0);
            holder0.mThumb = (ImageView)row.findViewById(R.id.imageView0);
            holder0.mTitle = (TextView)row.findViewById(R.id.textView0);
            holder0.mButton = (Button)row.findViewById(R.id.button0);

            final ViewHolder holder1 = new ViewHolder();
            holder1.mLinearLayout = (LinearLayout)row.findViewById(R.id.layout_column1);
            holder1.mThumb = (ImageView)row.findViewById(R.id.imageView1);
            holder1.mTitle = (TextView)row.findViewById(R.id.textView1);
            holder1.mButton = (Button)row.findViewById(R.id.button1);

            final ViewHolder holder2 = new ViewHolder();
            holder2.mLinearLayout = (LinearLayout)row.findViewById(R.id.layout_column2);
            holder2.mThumb = (ImageView)row.findViewById(R.id.imageView2);
            holder2.mTitle = (TextView)row.findViewById(R.id.textView2);
            holder2.mButton = (Button)row.findViewById(R.id.button2);

            final ExpandViewHolder holder_Expand = new ExpandViewHolder();

            // The panel's views are searched only inside expand_layout, so their ids must sit
            // within that layout.
            holder_Expand.mExpandLayout = (LinearLayout)row.findViewById(R.id.expand_layout);
            holder_Expand.mArrow0 = (ImageView)holder_Expand.mExpandLayout.findViewById(R.id.arrow_up_image0);
            holder_Expand.mArrow1 = (ImageView)holder_Expand.mExpandLayout.findViewById(R.id.arrow_up_image1);
            holder_Expand.mArrow2 = (ImageView)holder_Expand.mExpandLayout.findViewById(R.id.arrow_up_image2);
            holder_Expand.mTitle = (TextView)holder_Expand.mExpandLayout.findViewById(R.id.textView_title);
            holder_Expand.mSubtitle = (TextView)holder_Expand.mExpandLayout.findViewById(R.id.textView_subtitle);
            holder_Expand.mFile_size = (TextView)holder_Expand.mExpandLayout.findViewById(R.id.textView_fileSize);
            holder_Expand.mVersion_name = (TextView)holder_Expand.mExpandLayout.findViewById(R.id.textView_versionName);
            holder_Expand.mIntro = (TextView)holder_Expand.mExpandLayout.findViewById(R.id.textView_intro);
            holder_Expand.mLinearLayout_cp = (LinearLayout)holder_Expand.mExpandLayout.findViewById(R.id.layout_companyName);
            holder_Expand.mLinearLayout_lc = (LinearLayout)holder_Expand.mExpandLayout.findViewById(R.id.layout_localizationName);
            holder_Expand.mCompany_name = (TextView)holder_Expand.mExpandLayout.findViewById(R.id.textView_companyName);
            holder_Expand.mLocalization_name = (TextView)holder_Expand.mExpandLayout.findViewById(R.id.textView_localizationName);
            holder_Expand.mDownloadButton = (Button)holder_Expand.mExpandLayout.findViewById(R.id.download_button);
            holder_Expand.mEnter = (Button)holder_Expand.mExpandLayout.findViewById(R.id.enter_button);

            holder.viewHolder0 = holder0;
            holder.viewHolder1 = holder1;
            holder.viewHolder2 = holder2;
            holder.mExpandViewHolder = holder_Expand;
            row.setTag(holder);
        } else {
            holder = (ViewHolderGroup)row.getTag();
        }
        // Recycled rows can carry a panel that was open for another position, so it is hidden
        // here unless this position is the expanded one. The row that shows the open panel
        // becomes current_view, so the next tap on another game closes this one.
        if (current_position != position) {
            holder.mExpandViewHolder.mExpandLayout.setVisibility(View.GONE);
        } else {
            if (current_game != null) {
                holder.mExpandViewHolder.mExpandLayout.setVisibility(View.VISIBLE);
                renderExpand(holder.mExpandViewHolder, current_game, current_column);
                current_view = row;
            }
        }
        //for each row
        GridRow item = getItem(position);
        // A column's game may be null, for example column 2 in a row that holds two games. Its
        // cell is then made INVISIBLE rather than GONE, so it keeps its space and the other cells
        // stay in place.
        RowGame holder0_game = item.getItem0();
        final RowGame holder1_game = item.getItem1();
        final RowGame holder2_game = item.getItem2();

        if (holder0_game != null) {
            // Picasso loads the thumbnail asynchronously into the reused ImageView, and a new load
            // into the same view replaces any pending one from the row's earlier use. fit() sizes
            // the image to the view, and the shared RoundedTransformation rounds its corners.
            Picasso.with(BootstrapApplication.getInstance()).load(holder0_game.getGame().getThumbnail()).transform(RoundedTransformation.getInstance()).fit().centerCrop().into(holder.viewHolder0.mThumb);
            holder.viewHolder0.mTitle.setText(holder0_game.getGame().getName());
            // The button is shown again on every bind, and updateButton resets its text and
            // listener for this game's status.
            holder.viewHolder0.mButton.setVisibility(View.VISIBLE);

            updateButton(holder.viewHolder0.mButton, holder0_game);

            // A new listener is made on every bind and captures this position, column, row view
            // and panel holder. This way a recycled row never keeps a listener that points at its
            // former game.
            holder.viewHolder0.mLinearLayout.setOnClickListener(new imageViewClickListener(position, 0, parent, row, holder.mExpandViewHolder, holder0_game));
            holder.viewHolder0.mLinearLayout.setVisibility(View.VISIBLE);
        } else {
            holder.viewHolder0.mLinearLayout.setVisibility(View.INVISIBLE);
        }

        if (holder1_game != null) {
            Picasso.with(BootstrapApplication.getInstance()).load(holder1_game.getGame().getThumbnail()).transform(RoundedTransformation.getInstance()).fit().centerCrop().into(holder.viewHolder1.mThumb);
            holder.viewHolder1.mTitle.setText(holder1_game.getGame().getName());
            holder.viewHolder1.mButton.setVisibility(View.VISIBLE);

            updateButton(holder.viewHolder1.mButton, holder1_game);

            holder.viewHolder1.mLinearLayout.setOnClickListener(new imageViewClickListener(position, 1, parent, row, holder.mExpandViewHolder, holder1_game));

            holder.viewHolder1.mLinearLayout.setVisibility(View.VISIBLE);

        } else {
            holder.viewHolder1.mLinearLayout.setVisibility(View.INVISIBLE);
        }
        if (holder2_game != null) {
            Picasso.with(BootstrapApplication.getInstance()).load(holder2_game.getGame().getThumbnail()).transform(RoundedTransformation.getInstance()).fit().centerCrop().into(holder.viewHolder2.mThumb);
            holder.viewHolder2.mTitle.setText(holder2_game.getGame().getName());
            holder.viewHolder2.mButton.setVisibility(View.VISIBLE);

            updateButton(holder.viewHolder2.mButton, holder2_game);

            holder.viewHolder2.mLinearLayout.setOnClickListener(new imageViewClickListener(position, 2, parent, row, holder.mExpandViewHolder, holder2_game));

            holder.viewHolder2.mLinearLayout.setVisibility(View.VISIBLE);
        } else {
            holder.viewHolder2.mLinearLayout.setVisibility(View.INVISIBLE);
        }

        //set up expand widget
        if (holder.mExpandViewHolder.mExpandLayout.getVisibility() == View.VISIBLE) {
            updateButton(holder.mExpandViewHolder.mDownloadButton, current_game);
        }

        return row;
    }

    /**
     * Holds the views of one game cell. The cell's LinearLayout is also the click target that
     * opens the panel.
     */
    private static class ViewHolder {
        public LinearLayout mLinearLayout;
        public ImageView mThumb;
        public TextView mTitle;
        public Button mButton;
    }

    /**
     * Holds the views of the detail panel. mArrow0 to mArrow2 sit under the three columns, and
     * only the arrow for the open column is shown.
     */
    private static class ExpandViewHolder {
        public LinearLayout mExpandLayout;

        public ImageView mArrow0;
        public ImageView mArrow1;
        public ImageView mArrow2;

        public TextView mTitle;
        public TextView mSubtitle;
        public TextView mFile_size;
        public TextView mVersion_name;
        public TextView mIntro;
        public LinearLayout mLinearLayout_cp;
        public LinearLayout mLinearLayout_lc;
        public TextView mCompany_name;
        public TextView mLocalization_name;
        public Button mDownloadButton;

        public Button mEnter;
    }

    /**
     * Stored as the tag of each inflated row, this ties the row's three cells to the single panel
     * they share.
     */
    private static class ViewHolderGroup {
        public ViewHolder viewHolder0;
        public ViewHolder viewHolder1;
        public ViewHolder viewHolder2;
        public ExpandViewHolder mExpandViewHolder;
    }

    /**
     * Fills the panel from mGame and points it at mColumn. All three arrows are hidden first, so a
     * recycled panel never shows two at once, and then only the matching arrow is shown. For
     * example, mColumn 1 shows only mArrow1, and a column outside 0 to 2 leaves all three hidden.
     */
    private void renderExpand(ExpandViewHolder mExpandViewHolder, RowGame mGame, int mColumn) {
        mExpandViewHolder.mArrow0.setVisibility(View.INVISIBLE);
        mExpandViewHolder.mArrow1.setVisibility(View.INVISIBLE);
        mExpandViewHolder.mArrow2.setVisibility(View.INVISIBLE);
        switch (mColumn) {
            case 0:
                mExpandViewHolder.mArrow0.setVisibility(View.VISIBLE);
                break;
            case 1:
                mExpandViewHolder.mArrow1.setVisibility(View.VISIBLE);
                break;
            case 2:
                mExpandViewHolder.mArrow2.setVisibility(View.VISIBLE);
                break;
            default: ;
        }

        // The company row is shown only when the game has a cp id and a non-empty productor value.
        // Otherwise it is GONE and the panel closes up around it.
        if (mGame.getGame().getCp_id() != null && !mGame.getGame().getProductor().equals("")) {
            mExpandViewHolder.mLinearLayout_cp.setVisibility(View.VISIBLE);
            mExpandViewHolder.mCompany_name.setText(mGame.getGame().getProductor());
        } else {
            mExpandViewHolder.mLinearLayout_cp.setVisibility(View.GONE);
        }
        // The localization row follows the same rule, using ch_id and ch_group.
        if (mGame.getGame().getCh_id() != null && !mGame.getGame().getCh_group().equals("")) {
            mExpandViewHolder.mLinearLayout_lc.setVisibility(View.VISIBLE);
            mExpandViewHolder.mLocalization_name.setText(mGame.getGame().getCh_group());
        } else {
            mExpandViewHolder.mLinearLayout_lc.setVisibility(View.GONE);
        }

        mExpandViewHolder.mTitle.setText(mGame.getGame().getName());
        mExpandViewHolder.mSubtitle.setText(mGame.getGame().getOrigin_name());
        // The size is shown as the stored value followed by " Mb", so a value of 120 appears as
        // "120 Mb".
        mExpandViewHolder.mFile_size.setText(mGame.getGame().getFile_size() +" Mb");
        mExpandViewHolder.mVersion_name.setText(mGame.getGame().getVersion_name());
        // The info text is parsed as HTML, so its tags render as formatting instead of appearing
        // as literal text.
        mExpandViewHolder.mIntro.setText(Html.fromHtml(mGame.getGame().getInfo()));
        updateButton(mExpandViewHolder.mDownloadButton, mGame);

        mExpandViewHolder.mEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Sets a button's text, click action and sometimes its background from rGame's status. Because
     * rows are recycled, every branch replaces the listener, but the PAUSED, INSTALLED and default
     * branches keep whatever background the button already had. Any status value not listed falls
     * through to setButtonDownload.
     */
    private void updateButton(final Button button, final RowGame rGame) {
        switch (rGame.getStatus()) {
            //下载失败
            case DownloadConstants.STATUS_FAILED:
                // Retry queues a fresh DownloadJob with the last argument true, unlike the false
                // passed for new and resumed downloads. The job is stored in the application's job
                // map under the game id, where the pause and resume handlers look it up.
                button.setBackgroundResource(R.drawable.green_button_downloading);
                button.setText(R.string.download_retry);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        button.setText(R.string.status_requesting);
                        DownloadJob downloadJob = new DownloadJob(pContext, rGame.getGame_id(), rGame.getGame(), true);
                        jobManager.addJobInBackground(downloadJob);
                        BootstrapApplication.getInstance().getJobMap().put(rGame.getGame_id(), downloadJob);
                    }
                });
                break;
            //下载中
            case DownloadConstants.STATUS_DOWNLOADING:
                button.setBackgroundResource(R.drawable.green_button_downloading);

                // The label is the progress number followed by "%" and a fixed hint, so a progress
                // of 42 starts with "42%".
                button.setText(rGame.getProgress() + "%  (点击暂停)");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pausing uses the job from the job map when one is present. Without one,
                        // the stored MyGame row is moved from DOWNLOADING to PAUSED directly, and
                        // updateButton is called again, which lands in the PAUSED branch and
                        // rebinds the button for resuming.
                        button.setBackgroundResource(R.drawable.green_button_enable);
                        DownloadJob downloadJob = (DownloadJob) BootstrapApplication.getInstance().getJobMap().get(rGame.getGame_id());
                        Log.v("Adapter", "game_id : "+ rGame.getGame_id());
                        if (downloadJob != null) {
                            downloadJob.pause();
                            Log.v("Adapter", "game_id : "+ rGame.getGame_id() + " has paused");
                        } else {
                            // The game is looked up through DbHelper.getInstance(), and only the
                            // first row matching the game id is used. Nothing changes if no row is
                            // found or if its status is no longer DOWNLOADING.
                            DbHelper dbHelper = DbHelper.getInstance();
                            QueryBuilder qb;
                            final MyGameDao myGameDao = dbHelper.getDaoSession().getMyGameDao();
                            qb = myGameDao.queryBuilder();
                            List<MyGame> myGameList = qb.where(MyGameDao.Properties.Game_id.eq(rGame.getGame_id())).list();
                            if (myGameList.size() > 0) {
                                MyGame myGame = myGameList.get(0);
                                if (myGame.getStatus() == DownloadConstants.STATUS_DOWNLOADING) {
                                    myGame.setStatus(DownloadConstants.STATUS_PAUSED);
                                    myGameDao.update(myGame);
                                    rGame.setStatus(myGame.getStatus());
                                    updateButton(button, rGame);
                                }
                            }
                        }
                    }
                });
                break;
            //暂停中
            case DownloadConstants.STATUS_PAUSED:
                // Resume reuses a job that is still in the job map. Otherwise a new DownloadJob
                // with false as its last argument is queued and stored under the game id.
                button.setText(R.string.download_continue);
                //继续下载
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        button.setText(R.string.status_requesting);
                        button.setBackgroundResource(R.drawable.green_button_downloading);
                        DownloadJob downloadJob = (DownloadJob) BootstrapApplication.getInstance().getJobMap().get(rGame.getGame_id());
                        Log.v("Adapter", "game_id : "+ rGame.getGame_id());
                        if (downloadJob != null) {
                            downloadJob.resume();
                            Log.v("Adapter", "game_id : "+ rGame.getGame_id() + " has resumed");
                        } else {
                            DownloadJob newDownloadJob = new DownloadJob(pContext, rGame.getGame_id(), rGame.getGame(), false);
                            jobManager.addJobInBackground(newDownloadJob);
                            BootstrapApplication.getInstance().getJobMap().put(rGame.getGame_id(), newDownloadJob);
                        }
                    }
                });
                break;
            //已下载
            case DownloadConstants.STATUS_COMPLETED:
                // Install re-reads the MyGame row, and if it is still COMPLETED and its apk file
                // exists, it opens the system installer. If the file is missing, the status drops
                // to PAUSED and the button is redrawn as a continue button, so the next tap
                // downloads again.
                button.setBackgroundResource(R.drawable.green_button_downloading);
                button.setText(R.string.status_downloaded);
                //安装
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DbHelper dbHelper = DbHelper.getInstance();
                        QueryBuilder qb;
                        final MyGameDao myGameDao = dbHelper.getDaoSession().getMyGameDao();
                        qb = myGameDao.queryBuilder();
                        List<MyGame> myGameList = qb.where(MyGameDao.Properties.Game_id.eq(rGame.getGame_id())).list();
                        if (myGameList.size() > 0) {
                            MyGame myGame = myGameList.get(0);
                            if (myGame.getStatus() == DownloadConstants.STATUS_COMPLETED) {
                                File file = new File(myGame.getApk_path());
                                if(file.exists()){
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // The activity is started from pContext as a plain Context,
                                    // and Android requires NEW_TASK when that context is not an
                                    // Activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // A file Uri paired with the package-archive MIME type is what
                                    // routes the intent to the package installer.
                                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                    pContext.startActivity(intent);
                                } else {
                                    myGame.setStatus(DownloadConstants.STATUS_PAUSED);
                                    myGameDao.update(myGame);
                                    rGame.setStatus(myGame.getStatus());
                                    updateButton(button, rGame);
                                }
                            }
                        }
                    }
                });
                break;
            //已安装
            case DownloadConstants.STATUS_INSTALLED:
                // Launches the game by its package name. getLaunchIntentForPackage returns null
                // when the package has no launcher activity or is not installed, and the tap then
                // does nothing.
                button.setText(R.string.status_installed);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //启动应用
                        Intent LaunchIntent = packageManager.getLaunchIntentForPackage(rGame.getGame().getPackage_name());
                        if (LaunchIntent != null) {
                            mContext.startActivity(LaunchIntent);
                        }
                    }
                });
                break;
            default :
                // Any other status value gets the plain download button.
                setButtonDownload(button, rGame);
                break;
        }
    }

    /**
     * Queues a new DownloadJob in the background and stores it in the application's job map under
     * the game id, so a later pause or resume tap can find it. The label switches to the
     * requesting text straight away, and this method does not change it again.
     */
    private void setButtonDownload(final Button mDownloadButton, final RowGame mGame) {
        mDownloadButton.setText(R.string.download);
        //加入下载任务
        mDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDownloadButton.setText(R.string.status_requesting);
                DownloadJob downloadJob = new DownloadJob(pContext, mGame.getGame_id(), mGame.getGame(), false);
                jobManager.addJobInBackground(downloadJob);
                BootstrapApplication.getInstance().getJobMap().put(mGame.getGame_id(), downloadJob);
            }
        });
    }

    /**
     * One listener is made per cell in getView, bound to that cell's position, column, row view
     * and panel holder. A tap either closes the open panel or moves it to this cell.
     */
    private class imageViewClickListener implements View.OnClickListener {
        private int mPosition;
        private int mColumn;
        private ViewGroup mParent;
        private View mView;
        private ExpandViewHolder mExpandViewHolder;

        private RowGame mGame;

        private imageViewClickListener(int position, int column, ViewGroup parent, View view, ExpandViewHolder expandViewHolder, RowGame game) {
            mPosition = position;
            mColumn = column;
            mView = view;
            mParent = parent;
            mExpandViewHolder = expandViewHolder;
            mGame = game;
        }

        @Override
        public void onClick(View v) {
            // click current opened expand widget
            if (current_game == mGame) {
                // The check compares identity, so only the same RowGame object that opened the
                // panel closes it. Clearing the markers also makes getView hide this panel on
                // later binds.
                mExpandViewHolder.mExpandLayout.setVisibility(View.GONE);
                current_game = null;
                current_view = null;
                current_position = -1;

            } else { // change to another expand widget
                // The open panel is in whichever row current_view holds, which may be this same
                // row when another of its columns is tapped. It is hidden before the markers move
                // and is shown again below if it belongs to this row.
                if (current_game != null) {// already a expanded widget
                    current_view.findViewById(R.id.expand_layout).setVisibility(View.GONE);
                }
                //set values
                current_game = mGame;
                // The markers are stored before rendering, so a later getView of this row keeps
                // the panel open.
                current_position = mPosition;
                current_column = mColumn;
                current_view = mView;
                // show and render current
                mExpandViewHolder.mExpandLayout.setVisibility(View.VISIBLE);
                // refresh the game status from the database
                QueryBuilder qb;
                // The status stored in the database is copied into mGame before rendering, so the
                // panel's button reflects downloads that changed after the row was bound. If no
                // record matches, the in-memory status is kept.
                final MyGameDao myGameDao = dbHelper.getDaoSession().getMyGameDao();
                qb = myGameDao.queryBuilder();
                List<MyGame> myGameList = qb.where(MyGameDao.Properties.Game_id.eq(mGame.getGame_id())).list();
                if (myGameList.size() > 0) {
                    MyGame myGame = myGameList.get(0);
                    mGame.setStatus(myGame.getStatus());
                    Log.v("Adapter", "database found one record , game_id : "+myGame.getGame_id()+" status : "+myGame.getStatus());
                }
                renderExpand(mExpandViewHolder, mGame, mColumn);
                // The parent is cast to ListView, so the adapter must be attached to one. The
                // tapped row is then scrolled to 3 pixels below the top of the list, which brings
                // the row and its newly opened panel into view.
                ListView listView = (ListView)mParent;
                listView.setSelectionFromTop(mPosition, 3);
            }
        }
    }

    private class gridButtonClickListener implements View.OnClickListener {
        RowGame mGame;
        private gridButtonClickListener(RowGame rowGame) {
            mGame = rowGame;
        }

        @Override
        public void onClick(View v) {
        }
    }
}
