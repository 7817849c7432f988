/*
 * Dagger module behind the graph that BootstrapApplication.onCreate builds. It supplies the
 * application context, its package manager, one shared JobManager, the DbHelper instance and the
 * two empty service objects. The injects list names the classes that Injector.inject is handed:
 * the list fragments, the grid adapters and DownloadJob.
 */
package com.milevex.app;

import android.content.Context;
import android.content.pm.PackageManager;

import com.milevex.app.adapter.GameGridAdapter;
import com.milevex.app.adapter.MyGameGridAdapter;
import com.milevex.app.authenticator.LogoutService;
import com.milevex.app.db.DbHelper;
import com.milevex.app.job.DownloadJob;
import com.milevex.app.ui.GameListGridFragment;
import com.milevex.app.ui.MyGameListFragment;
import com.milevex.app.ui.OTGameGridFragment;
import com.path.android.jobqueue.JobManager;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Dagger module of the application: everything the fragments, adapters and jobs inject.
 */
@Module(
        injects = {
                GameListGridFragment.class,
                OTGameGridFragment.class,
                MyGameListFragment.class,
                GameGridAdapter.class,
                MyGameGridAdapter.class,
                DownloadJob.class
        }
)
public class BootstrapModule {

    private final Context context;

    public BootstrapModule(Context context) {
        this.context = context;
    }

    @Provides
    Context provideContext() {
        return context;
    }

    @Provides
    PackageManager providePackageManager() {
        return context.getPackageManager();
    }

    // @Singleton gives every injection the same JobManager, so a job queued again by
    // DownloadJob.resume() joins the same queue as its first run.
    @Provides
    @Singleton
    JobManager provideJobManager() {
        return new JobManager(context);
    }

    // Not marked @Singleton, but DbHelper.getInstance() keeps its own single instance, so each
    // injection still reaches the same database session.
    @Provides
    DbHelper provideDbHelper() {
        return DbHelper.getInstance();
    }

    @Provides
    @Singleton
    BootstrapServiceProvider provideBootstrapServiceProvider() {
        return new BootstrapServiceProvider();
    }

    @Provides
    @Singleton
    LogoutService provideLogoutService() {
        return new LogoutService();
    }
}
