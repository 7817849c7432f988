/*
 * Lets the dependency graph create and inject GameListGridFragment. attach looks up bindings for
 * its four injected fields by key and a members binding for GridListFragment; getDependencies
 * reports all five so the graph can check and link them. get builds a new fragment and injects it,
 * and injectMembers fills the fields before passing the object to the superclass binding.
 */
package com.milevex.app.ui;

import android.content.Context;

import com.milevex.app.BootstrapServiceProvider;
import com.milevex.app.authenticator.LogoutService;
import com.milevex.app.db.DbHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Serves as both the provider and the members injector for the fragment, so fields can be injected
 * into an instance Android has already created.
 */
public final class GameListGridFragment$$InjectAdapter extends Binding<GameListGridFragment>
    implements Provider<GameListGridFragment>, MembersInjector<GameListGridFragment> {
  private Binding<BootstrapServiceProvider> serviceProvider;
  private Binding<LogoutService> logoutService;
  private Binding<Context> mContext;
  private Binding<DbHelper> dbHelper;
  private Binding<GridListFragment> supertype;

  public GameListGridFragment$$InjectAdapter() {
    // Registers the provide key and the members key for the fragment class and marks the binding
    // as not a singleton, so each get call builds a new instance.
    super("com.milevex.app.ui.GameListGridFragment", "members/com.milevex.app.ui.GameListGridFragment", false, GameListGridFragment.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    serviceProvider = (Binding<BootstrapServiceProvider>) linker.requestBinding("com.milevex.app.BootstrapServiceProvider", GameListGridFragment.class, getClass().getClassLoader());
    logoutService = (Binding<LogoutService>) linker.requestBinding("com.milevex.app.authenticator.LogoutService", GameListGridFragment.class, getClass().getClassLoader());
    mContext = (Binding<Context>) linker.requestBinding("android.content.Context", GameListGridFragment.class, getClass().getClassLoader());
    dbHelper = (Binding<DbHelper>) linker.requestBinding("com.milevex.app.db.DbHelper", GameListGridFragment.class, getClass().getClassLoader());
    // Requests the superclass members binding by its members key, so GridListFragment's own
    // injected fields are filled as well.
    supertype = (Binding<GridListFragment>) linker.requestBinding("members/com.milevex.app.ui.GridListFragment", GameListGridFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(serviceProvider);
    injectMembersBindings.add(logoutService);
    injectMembersBindings.add(mContext);
    injectMembersBindings.add(dbHelper);
    injectMembersBindings.add(supertype);
  }

  @Override public GameListGridFragment get() {
    GameListGridFragment result = new GameListGridFragment();
    injectMembers(result);
    return result;
  }

  /**
   * The subclass fields are set first and the superclass binding runs last; each field gets
   * whatever its binding's get returns at that moment.
   */
  @Override public void injectMembers(GameListGridFragment object) {
    object.serviceProvider = serviceProvider.get();
    object.logoutService = logoutService.get();
    object.mContext = mContext.get();
    object.dbHelper = dbHelper.get();
    supertype.injectMembers(object);
  }

}
