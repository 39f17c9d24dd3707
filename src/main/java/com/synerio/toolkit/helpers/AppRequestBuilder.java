package com.synerio.toolkit.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.c_2;
import com.bumptech.glide.load.l_2;
import com.bumptech.glide.load.resource.bitmap.k_2;
import com.bumptech.glide.q.a;

import java.io.File;

/**
 * Overrides only narrow return types so chained calls keep AppRequestBuilder. Instances are
 * created by AppGlideRequests.l with that instance as the request manager.
 */
public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.i_2<TranscodeType> implements Cloneable {
    AppRequestBuilder(c_2 glide,
                      com.bumptech.glide.j_2 requestManager,
                      Class<TranscodeType> transcodeClass,
                      Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(a<?> o) {
        // The casts require super to return this builder or one of the same runtime class.
        return (AppRequestBuilder<TranscodeType>) super.a(o);
    }

    /**
     * Public name for super.g(), typed to this builder.
     */
    public AppRequestBuilder<TranscodeType> withNoTransition() {
        return (AppRequestBuilder<TranscodeType>) super.g();
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> i(Class<?> clazz) {
        return (AppRequestBuilder<TranscodeType>) super.i(clazz);
    }

    @Override
    public AppRequestBuilder<TranscodeType> j(com.bumptech.glide.load.engine.j_2 diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.j(diskCacheStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> l(k_2 downsampleStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.l(downsampleStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> m(int i) {
        return (AppRequestBuilder<TranscodeType>) super.m(i);
    }

    /**
     * Public name for super.o(), typed to this builder.
     */
    public AppRequestBuilder<TranscodeType> withNoCrossFade() {
        return (AppRequestBuilder<TranscodeType>) super.o();
    }

    @Override
    public AppRequestBuilder<TranscodeType> I0(File file) {
        // Returns this rather than the super result, so the chain stays on this instance. J0 and
        // v0 do the same.
        super.I0(file);
        return (AppRequestBuilder<TranscodeType>) this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> J0(Object obj) {
        super.J0(obj);
        return (AppRequestBuilder<TranscodeType>) this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> Y() {
        return (AppRequestBuilder<TranscodeType>) super.Y();
    }

    @Override
    public AppRequestBuilder<TranscodeType> Z() {
        return (AppRequestBuilder<TranscodeType>) super.Z();
    }

    @Override
    public AppRequestBuilder<TranscodeType> a0() {
        return (AppRequestBuilder<TranscodeType>) super.a0();
    }

    @Override
    public AppRequestBuilder<TranscodeType> f0(int i, int i2) {
        return (AppRequestBuilder<TranscodeType>) super.f0(i, i2);
    }

    @Override
    public AppRequestBuilder<TranscodeType> g0(int i) {
        return (AppRequestBuilder<TranscodeType>) super.g0(i);
    }

    @Override
    public AppRequestBuilder<TranscodeType> h0(com.bumptech.glide.g_2 priority) {
        return (AppRequestBuilder<TranscodeType>) super.h0(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> m0(com.bumptech.glide.load.g_2<Y> option, Y y) {
        return (AppRequestBuilder<TranscodeType>) super.m0(option, y);
    }

    @Override
    public AppRequestBuilder<TranscodeType> n0(com.bumptech.glide.load.f_2 signature) {
        return (AppRequestBuilder<TranscodeType>) super.n0(signature);
    }

    @Override
    public AppRequestBuilder<TranscodeType> o0(float f) {
        return (AppRequestBuilder<TranscodeType>) super.o0(f);
    }

    @Override
    public AppRequestBuilder<TranscodeType> p0(boolean b) {
        return (AppRequestBuilder<TranscodeType>) super.p0(b);
    }

    @Override
    public AppRequestBuilder<TranscodeType> q0(l_2<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.q0(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> u0(boolean b) {
        return (AppRequestBuilder<TranscodeType>) super.u0(b);
    }

    @Override
    public AppRequestBuilder<TranscodeType> v0(com.bumptech.glide.q.e_2<TranscodeType> listener) {
        super.v0(listener);
        return (AppRequestBuilder<TranscodeType>) this;
    }
}
