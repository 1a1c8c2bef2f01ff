package com.miritra;

import com.bumptech.glide.request.RequestOptions;

/**
 * 强类型的RequestOptions; GlideRequests keeps its default options in this type.
 * */
public final class GlideOptions extends RequestOptions {

  public GlideOptions() {
  }
}
