/*
 * Builds OTGameGridFragment instances and fills their injected fields for the Dagger 1 object
 * graph. attach looks up each dependency's binding from the Linker by its key string, and
 * getDependencies reports those bindings back to the graph. get creates the fragment with its
 * no-argument constructor and passes it to injectMembers, which sets four fields and then hands
 * the object to the GridListFragment members binding. attach must run before get or injectMembers,
 * because the Binding fields stay null until it does.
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

public final class OTGameGridFragment$$InjectAdapter extends Binding<OTGameGridFragment>
    implements Provider<OTGameGridFragment>, MembersInjector<OTGameGridFragment> {
  private Binding<BootstrapServiceProvider> serviceProvider;
  private Binding<LogoutService> logoutService;
  private Binding<Context> mContext;
  private Binding<DbHelper> dbHelper;
  private Binding<GridListFragment> supertype;

  public OTGameGridFragment$$InjectAdapter() {
    // The first key is the provide key and the second the members-injection key; false marks the
    // binding as not singleton, so each get() returns a new fragment.
    super("com.milevex.app.ui.OTGameGridFragment", "members/com.milevex.app.ui.OTGameGridFragment", false, OTGameGridFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    serviceProvider = (Binding<BootstrapServiceProvider>) linker.requestBinding("com.milevex.app.BootstrapServiceProvider", OTGameGridFragment.class, getClass().getClassLoader());
    logoutService = (Binding<LogoutService>) linker.requestBinding("com.milevex.app.authenticator.LogoutService", OTGameGridFragment.class, getClass().getClassLoader());
    mContext = (Binding<Context>) linker.requestBinding("android.content.Context", OTGameGridFragment.class, getClass().getClassLoader());
    dbHelper = (Binding<DbHelper>) linker.requestBinding("com.milevex.app.db.DbHelper", OTGameGridFragment.class, getClass().getClassLoader());
    // This one asks for a "members/" key, so it injects into an existing object rather than
    // providing one; the trailing false means GridListFragment need not declare injectable
    // members.
    supertype = (Binding<GridListFragment>) linker.requestBinding("members/com.milevex.app.ui.GridListFragment", OTGameGridFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into injectMembersBindings and none into getBindings, because the fragment is
    // built through a plain constructor with nothing injected.
    injectMembersBindings.add(serviceProvider);
    injectMembersBindings.add(logoutService);
    injectMembersBindings.add(mContext);
    injectMembersBindings.add(dbHelper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public OTGameGridFragment get() {
    OTGameGridFragment result = new OTGameGridFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(OTGameGridFragment object) {
    object.serviceProvider = serviceProvider.get();
    object.logoutService = logoutService.get();
    object.mContext = mContext.get();
    object.dbHelper = dbHelper.get();
    // The superclass fields are injected after this class's own four fields.
    supertype.injectMembers(object);
  }

}
