package com.miritra;

import android.support.annotation.NonNull;
import android.view.View;

import com.bumptech.glide.Glide;

/**
 * 入口类, 返回强类型的GlideRequests。
 * The cast holds because GeneratedAppGlideModuleImpl makes Glide build GlideRequests.
 */
public final class GlideApp {

  private GlideApp() {
  }

  @NonNull
  public static GlideRequests with(@NonNull View view) {
    return (GlideRequests) Glide.with(view);
  }
}
