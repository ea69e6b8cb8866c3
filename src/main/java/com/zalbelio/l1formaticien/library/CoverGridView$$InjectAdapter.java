package com.zalbelio.l1formaticien.library;

import com.zalbelio.l1formaticien.configuration.SettingsService;
import com.zalbelio.l1formaticien.library.model.LibraryModel;
import com.zalbelio.l1formaticien.utils.AssetUtils;
import com.zalbelio.l1formaticien.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of dependencies and a {@code MembersInjector}
 * of {@code CoverGridView}.
 *
 */
public final class CoverGridView$$InjectAdapter
    extends Binding<CoverGridView>
    implements MembersInjector<CoverGridView> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<AssetUtils> _assetUtils;

  /**
   * Members-only binding: no provide key, so the view is created by the layout inflater and only
   * its fields are filled here.
   */
  public CoverGridView$$InjectAdapter() {
    super(null, "members/com.zalbelio.l1formaticien.library.CoverGridView", false, CoverGridView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified type name of the injected field.
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.zalbelio.l1formaticien.utils.DeviceUtils", CoverGridView.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.zalbelio.l1formaticien.configuration.SettingsService", CoverGridView.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.zalbelio.l1formaticien.library.model.LibraryModel", CoverGridView.class);
    _assetUtils = (Binding<AssetUtils>) linker.requestBinding("com.zalbelio.l1formaticien.utils.AssetUtils", CoverGridView.class);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are field injections, so they go into injectMembersBindings and none into
    // getBindings.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_assetUtils);
  }

  /**
   * Inject the bindings found above
   * into the dependent fields.
   */
  @Override
  public void injectMembers(CoverGridView object) {
    // No supertype binding is requested, so only these four fields are injected; this runs inside
    // the view constructors before the fields are read.
    object._deviceUtils = _deviceUtils.get();
    object._settingsService = _settingsService.get();
    object._libraryModel = _libraryModel.get();
    object._assetUtils = _assetUtils.get();
  }

}
