/*
 * Wraps Glide's RequestBuilder so that each option call on a request chain returns
 * AppRequestBuilder with the same TranscodeType, and app code can keep chaining without casting
 * back. Most methods pass their arguments to super and cast the result. load and listener call
 * super for its effect and return this. If super hands back a builder of another class, the cast
 * throws ClassCastException at runtime; the generic part of each cast is unchecked.
 */
package com.synerio.toolkit.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

import java.io.File;

/**
 * Overrides only narrow return types so chained calls keep AppRequestBuilder. Instances are
 * created by AppGlideRequests.as with that instance as the request manager.
 */
public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so builders come from code in this package, such as AppGlideRequests.as,
     * and not from callers elsewhere.
     */
    AppRequestBuilder(Glide glide,
                      com.bumptech.glide.RequestManager requestManager,
                      Class<TranscodeType> transcodeClass,
                      Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Merges the values set in o into this request, so a whole options object, such as an
     * AppRequestOptions, is taken in one call.
     */
    @Override
    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> o) {
        return (AppRequestBuilder<TranscodeType>) super.apply(o);
    }

    @Override
    public AppRequestBuilder<TranscodeType> dontTransform() {
        return (AppRequestBuilder<TranscodeType>) super.dontTransform();
    }

    /**
     * Gives an independent copy for branching a chain: later option calls on the copy leave this
     * builder unchanged.
     */
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> decode(Class<?> clazz) {
        return (AppRequestBuilder<TranscodeType>) super.decode(clazz);
    }

    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    /**
     * i is an Android resource id shown when the load fails; placeholder takes the same kind of id
     * for while the load runs.
     */
    @Override
    public AppRequestBuilder<TranscodeType> error(int i) {
        return (AppRequestBuilder<TranscodeType>) super.error(i);
    }

    @Override
    public AppRequestBuilder<TranscodeType> dontAnimate() {
        return (AppRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(File file) {
        // Returns this rather than the super result, so the chain stays on this instance. load(Object)
        // and listener do the same.
        super.load(file);
        return this;
    }

    /**
     * obj goes to super unchanged, and Glide picks the loader from its runtime type, such as a
     * String URL or a Uri.
     */
    @Override
    public AppRequestBuilder<TranscodeType> load(Object obj) {
        super.load(obj);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    /**
     * i and i2 are the target width and height in pixels, used instead of the target view's size.
     */
    @Override
    public AppRequestBuilder<TranscodeType> override(int i, int i2) {
        return (AppRequestBuilder<TranscodeType>) super.override(i, i2);
    }

    @Override
    public AppRequestBuilder<TranscodeType> placeholder(int i) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(i);
    }

    @Override
    public AppRequestBuilder<TranscodeType> priority(com.bumptech.glide.Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * Y ties the value type to the option, so a value of the wrong type does not compile.
     */
    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(com.bumptech.glide.load.Option<Y> option, Y y) {
        return (AppRequestBuilder<TranscodeType>) super.set(option, y);
    }

    @Override
    public AppRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.Key signature) {
        return (AppRequestBuilder<TranscodeType>) super.signature(signature);
    }

    /**
     * f scales the target size: 0.5 on a 200 by 100 target loads at 100 by 50. Glide rejects
     * values outside 0 to 1.
     */
    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float f) {
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(f);
    }

    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean b) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(b);
    }

    @Override
    public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean b) {
        return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(b);
    }

    /**
     * Replaces any listener set earlier on this builder instead of adding to it.
     */
    @Override
    public AppRequestBuilder<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
        super.listener(listener);
        return this;
    }
}
