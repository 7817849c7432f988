/*
 * Downloads one game's APK into the app's files directory on a job-queue thread, recording status
 * and progress in the game's MyGame row and broadcasting each change locally. onRun calls store()
 * to save the Game and MyGame as downloading, then download() streams the body, and save() writes
 * and broadcasts every status step. pause() only sets a flag that the read loop checks. resume()
 * clears it and queues this same job again unless a run is still in progress, so the next run
 * continues from the file's current length.
 */
package com.milevex.app.job;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.milevex.app.Injector;
import com.milevex.app.db.DbHelper;
import com.milevex.app.db.dao.DaoSession;
import com.milevex.app.db.dao.Game;
import com.milevex.app.db.dao.GameDao;
import com.milevex.app.db.dao.MyGame;
import com.milevex.app.db.dao.MyGameDao;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.Params;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.inject.Inject;

/**
 * Downloads one game into the app's files and keeps its MyGame record and the
 * "download_broadcast" listeners up to date. A paused job keeps the bytes it has, and resume()
 * queues it again to fetch the rest with a Range request.
 */
public class DownloadJob extends Job {

    /**
     * Filled by Injector.inject in the constructor; resume() uses it to put this same instance
     * back on the queue.
     */
    @Inject transient JobManager jobManager;

    private final transient Context context;
    private final long game_id;
    private final transient Game game;
    /**
     * True for a retry after a failure: the next run starts over from byte 0.
     */
    private boolean restart;
    /**
     * Volatile because pause() is called from a thread other than the one running the read loop,
     * which polls this flag before every read.
     */
    private volatile boolean paused;
    /**
     * Guarded by this object's lock. It is true from the start of onRun until its finally block,
     * and resume() sets it early so that two quick resumes queue the job only once.
     */
    private boolean running;

    public DownloadJob(Context context, long game_id, Game game, boolean restart) {
        super(new Params(Priority.MID));
        this.context = context;
        this.game_id = game_id;
        this.game = game;
        this.restart = restart;
        // Injection happens in the constructor, so Injector.init must have run before any job is
        // built.
        Injector.inject(this);
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        synchronized (this) {
            running = true;
        }
        MyGame myGame = store();
        try {
            // The file name depends only on game_id, so a paused run and the run that resumes it
            // write the same file.
            download(myGame, new File(context.getFilesDir(), "game_" + game_id + ".apk"));
        } catch (IOException e) {
            save(myGame, DownloadConstants.STATUS_FAILED, myGame.getProgress());
        } finally {
            // Cleared in finally so that resume() can queue the job again after a pause, a failure
            // or any other throwable.
            synchronized (this) {
                running = false;
            }
        }
    }

    public void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        // A run still in progress is not queued a second time; otherwise the job is re-added and
        // download() starts from the bytes already on disk.
        if (!running) {
            running = true;
            jobManager.addJobInBackground(this);
        }
    }

    /**
     * Stores the game and its MyGame record as downloading; a game that was not shown in My
     * games yet is announced with "create_broadcast".
     */
    private MyGame store() {
        DaoSession session = DbHelper.getInstance().getDaoSession();
        // Copying the stored row's local_id onto the new game lets insertOrReplace target that row
        // rather than adding another Game for the same item_id.
        List<Game> games = session.getGameDao().queryBuilder().where(GameDao.Properties.Item_id.eq(game_id)).list();
        if (!games.isEmpty()) {
            game.setLocal_id(games.get(0).getLocal_id());
        }
        session.getGameDao().insertOrReplace(game);

        List<MyGame> myGames = session.getMyGameDao().queryBuilder().where(MyGameDao.Properties.Game_id.eq(game_id)).list();
        // The create announcement goes out when the game has no MyGame row yet or its row is
        // marked uninstalled.
        boolean created = myGames.isEmpty() || myGames.get(0).getStatus() == DownloadConstants.STATUS_UNINSTALLED;
        // An existing row keeps its progress, so the downloading status saved below reports the
        // percent a paused download had reached.
        MyGame myGame = myGames.isEmpty() ? new MyGame() : myGames.get(0);
        myGame.setGame_id(game_id);
        myGame.setPackage_name(game.getPackage_name());
        myGame.setGame(game);
        session.getMyGameDao().insertOrReplace(myGame);
        if (created) {
            Intent intent = new Intent("create_broadcast");
            intent.putExtra("game_id", game_id);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        save(myGame, DownloadConstants.STATUS_DOWNLOADING, myGame.getProgress());
        return myGame;
    }

    private void download(MyGame myGame, File file) throws IOException {
        if (restart) {
            file.delete();
            restart = false;
        }
        // On a fresh start the file does not exist, so length() is 0 and no Range header is sent.
        // After a pause this is the number of bytes already kept.
        long offset = file.length();
        HttpURLConnection connection = (HttpURLConnection) new URL(game.getDownload_url()).openConnection();
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        int code = connection.getResponseCode();
        // A 200 reply carries the whole body, so offset is reset and the stream below overwrites
        // the file instead of appending. Only a 206 reply continues from the kept bytes.
        if (code == HttpURLConnection.HTTP_OK) {
            offset = 0;
        } else if (code != HttpURLConnection.HTTP_PARTIAL) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + game.getDownload_url());
        }
        // The total is the kept bytes plus what this reply will send: with 40000 bytes kept and a
        // Content-Length of 60000, the total is 100000.
        long total = offset + connection.getContentLength();
        int progress = myGame.getProgress();
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(file, offset > 0);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // paused is checked before each read, so a pause stops after at most one more 8 KB
            // buffer and leaves the file holding every byte written so far.
            while (!paused && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                offset += read;
                // Progress is in whole percent of the total. Continuing the example, at offset
                // 55000 it is 55000*100/100000 = 55. A save and broadcast follow only when the
                // percent changes, not after every buffer.
                int now = (int) (offset * 100 / total);
                if (now != progress) {
                    progress = now;
                    save(myGame, DownloadConstants.STATUS_DOWNLOADING, progress);
                }
            }
        } finally {
            out.close();
            connection.disconnect();
        }
        // A pause keeps the file and the percent reached. Only a loop that ran to the end of the
        // stream records the apk path and 100.
        if (paused) {
            save(myGame, DownloadConstants.STATUS_PAUSED, progress);
        } else {
            myGame.setApk_path(file.getAbsolutePath());
            save(myGame, DownloadConstants.STATUS_COMPLETED, 100);
        }
    }

    /**
     * Every status change goes through here. The row is updated before the broadcast, so a
     * receiver that reads the database when the broadcast arrives sees the new values.
     */
    private void save(MyGame myGame, int status, int progress) {
        myGame.setStatus(status);
        myGame.setProgress(progress);
        DbHelper.getInstance().getDaoSession().getMyGameDao().update(myGame);
        Intent intent = new Intent("download_broadcast");
        intent.putExtra("game_id", game_id);
        intent.putExtra("progress", progress);
        intent.putExtra("status", status);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Returning false keeps the queue from rerunning a job that threw something other than the
        // IOException handled in onRun.
        return false;
    }
}
