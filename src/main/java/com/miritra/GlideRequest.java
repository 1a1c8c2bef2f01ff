/*
 * Subclass of Glide's RequestBuilder whose three overrides change nothing but the return type.
 * Each one calls the base method and casts the result, so a chain such as placeholder then
 * circleCrop stays a GlideRequest.
 */
package com.miritra;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;

/**
 * 强类型的RequestBuilder, 链式调用时保持GlideRequest类型。
 * */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {

  /**
   * Package-private, so code outside this package cannot call the constructor directly.
   */
  GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
    // The base returns this builder (or its clone), so the cast holds.
    return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> circleCrop() {
    return (GlideRequest<TranscodeType>) super.circleCrop();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
    // The base applies the bitmap transformation; as in placeholder, the cast only narrows the
    // type that is returned.
    return (GlideRequest<TranscodeType>) super.transform(transformation);
  }
}
