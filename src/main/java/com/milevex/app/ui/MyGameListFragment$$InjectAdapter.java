/*
 * Supplies MyGameListFragment instances to Dagger's runtime linker and fills their injected
 * fields. attach looks up one binding for each of the five injected fields and one for
 * GridListFragment's members, and getDependencies reports all six as member-injection
 * dependencies. get and injectMembers then read a value from each binding, so attach must have run
 * before either is called, or the binding fields are still null.
 */
package com.milevex.app.ui;

import android.content.Context;
import android.content.pm.PackageManager;

import com.milevex.app.BootstrapServiceProvider;
import com.milevex.app.authenticator.LogoutService;
import com.milevex.app.db.DbHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MyGameListFragment$$InjectAdapter extends Binding<MyGameListFragment> implements Provider<MyGameListFragment>, MembersInjector<MyGameListFragment> {
  private Binding<BootstrapServiceProvider> serviceProvider;
  private Binding<LogoutService> logoutService;
  private Binding<Context> mContext;
  private Binding<DbHelper> dbHelper;
  private Binding<PackageManager> packageManager;
  private Binding<GridListFragment> supertype;

  public MyGameListFragment$$InjectAdapter() {
    // The first key is the provider key and the second is the members key, so this binding serves
    // both kinds of request; false marks it as not a singleton, so each get builds a new fragment.
    super("com.milevex.app.ui.MyGameListFragment", "members/com.milevex.app.ui.MyGameListFragment", false, MyGameListFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    serviceProvider = (Binding<BootstrapServiceProvider>) linker.requestBinding("com.milevex.app.BootstrapServiceProvider", MyGameListFragment.class, getClass().getClassLoader());
    logoutService = (Binding<LogoutService>) linker.requestBinding("com.milevex.app.authenticator.LogoutService", MyGameListFragment.class, getClass().getClassLoader());
    mContext = (Binding<Context>) linker.requestBinding("android.content.Context", MyGameListFragment.class, getClass().getClassLoader());
    dbHelper = (Binding<DbHelper>) linker.requestBinding("com.milevex.app.db.DbHelper", MyGameListFragment.class, getClass().getClassLoader());
    packageManager = (Binding<PackageManager>) linker.requestBinding("android.content.pm.PackageManager", MyGameListFragment.class, getClass().getClassLoader());
    // The members/ key asks for the members-injection binding of the parent class rather than a
    // provider for it, so fields that GridListFragment declares for injection are also filled.
    supertype = (Binding<GridListFragment>) linker.requestBinding("members/com.milevex.app.ui.GridListFragment", MyGameListFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six go into injectMembersBindings and getBindings stays empty, because get uses the
    // no-argument constructor and needs nothing injected for construction.
    injectMembersBindings.add(serviceProvider);
    injectMembersBindings.add(logoutService);
    injectMembersBindings.add(mContext);
    injectMembersBindings.add(dbHelper);
    injectMembersBindings.add(packageManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MyGameListFragment get() {
    MyGameListFragment result = new MyGameListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MyGameListFragment object) {
    object.serviceProvider = serviceProvider.get();
    object.logoutService = logoutService.get();
    object.mContext = mContext.get();
    object.dbHelper = dbHelper.get();
    object.packageManager = packageManager.get();
    // The parent's members are injected after this class's five fields are set.
    supertype.injectMembers(object);
  }

}
