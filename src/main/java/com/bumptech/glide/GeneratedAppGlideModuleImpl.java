/*
 * Forwards Glide's start-up configuration to a single CustomAppGlideModule and supplies the
 * factory that Glide's RequestManagerRetriever uses to create request managers. applyOptions and
 * registerComponents pass their arguments on unchanged. Manifest modules are switched off, so the
 * custom module is the only source of options and components.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.miritra.CustomAppGlideModule;
import com.miritra.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * Glide looks this class up by name (no-argument constructor) at start-up. It hands Glide the
 * app's CustomAppGlideModule options and makes Glide.with() build GlideRequests.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  /**
   * Created once in the constructor and used by both forwarding methods, so any state the custom
   * module keeps is shared between the options call and the registry call.
   */
  private final CustomAppGlideModule appGlideModule;

  GeneratedAppGlideModuleImpl() {
    appGlideModule = new CustomAppGlideModule();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  /** No manifest modules: the options come from CustomAppGlideModule alone. */
  @Override
  public boolean isManifestParsingEnabled() {
    return false;
  }

  @NonNull
  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    // Empty set: no module is excluded, and with manifest parsing off there are none to exclude
    // anyway.
    return Collections.emptySet();
  }

  @NonNull
  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    // Each build call returns a new GlideRequests, so Glide.with() gives back the app's own
    // RequestManager subclass rather than a plain RequestManager.
    return new RequestManagerRetriever.RequestManagerFactory() {
      @NonNull
      @Override
      public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
          @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        return new GlideRequests(glide, lifecycle, treeNode, context);
      }
    };
  }
}
