/*
 * Supplies Dagger with members injection for MyGameGridAdapter. attach looks up one binding for
 * each of the four injected types, and getDependencies reports them so the linker resolves them
 * first. injectMembers then copies their values into the adapter's fields. attach must run before
 * injectMembers, because the binding fields start out null.
 */
package com.milevex.app.adapter;

import android.content.Context;
import android.content.pm.PackageManager;

import com.milevex.app.db.DbHelper;
import com.path.android.jobqueue.JobManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

@SuppressWarnings("all")
public final class MyGameGridAdapter$$InjectAdapter extends Binding<MyGameGridAdapter> implements MembersInjector<MyGameGridAdapter> {
  public MyGameGridAdapter$$InjectAdapter() {
    // The binding is registered only under the members key, with no provide key, so it fills an
    // existing adapter and never constructs one.
    super(null, "members/com.milevex.app.adapter.MyGameGridAdapter", NOT_SINGLETON, MyGameGridAdapter.class);
  }

  private Binding<Context> pContext;

  private Binding<PackageManager> packageManager;

  private Binding<JobManager> jobManager;

  private Binding<DbHelper> dbHelper;

  @Override
  public void attach(Linker linker) {
    pContext = (Binding<Context>) linker.requestBinding("android.content.Context", MyGameGridAdapter.class, getClass().getClassLoader());
    packageManager = (Binding<PackageManager>) linker.requestBinding("android.content.pm.PackageManager", MyGameGridAdapter.class, getClass().getClassLoader());
    jobManager = (Binding<JobManager>) linker.requestBinding("com.path.android.jobqueue.JobManager", MyGameGridAdapter.class, getClass().getClassLoader());
    dbHelper = (Binding<DbHelper>) linker.requestBinding("com.milevex.app.db.DbHelper", MyGameGridAdapter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(pContext);
    injectMembersBindings.add(packageManager);
    injectMembersBindings.add(jobManager);
    injectMembersBindings.add(dbHelper);
  }

  @Override
  public void injectMembers(MyGameGridAdapter object) {
    // Each get() asks the linked binding for a value at injection time. The adapter's fields have
    // package access, which lets this same-package class assign them directly.
    object.pContext = pContext.get();
    object.packageManager = packageManager.get();
    object.jobManager = jobManager.get();
    object.dbHelper = dbHelper.get();
  }

}
