package com.synerio.toolkit.helpers;

import android.graphics.Bitmap;

import com.bumptech.glide.load.l_2;
import com.bumptech.glide.load.resource.bitmap.k_2;
import com.bumptech.glide.q.a;

/**
 * Every override only narrows the return type to AppRequestOptions, so chained calls keep this
 * type. No override adds behaviour of its own.
 */
public final class AppRequestOptions extends com.bumptech.glide.q.f_2 implements Cloneable {
    @Override
    public AppRequestOptions a(a<?> o) {
        // The casts hold only while the superclass returns this instance or one of the same
        // runtime class.
        return (AppRequestOptions) super.a(o);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions i(Class<?> clazz) {
        return (AppRequestOptions) super.i(clazz);
    }

    @Override
    public AppRequestOptions j(com.bumptech.glide.load.engine.j_2 diskCacheStrategy) {
        return (AppRequestOptions) super.j(diskCacheStrategy);
    }

    @Override
    public AppRequestOptions l(k_2 downsampleStrategy) {
        return (AppRequestOptions) super.l(downsampleStrategy);
    }

    @Override
    public AppRequestOptions m(int i) {
        return (AppRequestOptions) super.m(i);
    }

    @Override
    public AppRequestOptions X() {
        // Called for its effect, then returns this, so the chain stays on this instance whatever
        // super.X() returns.
        super.X();
        return (AppRequestOptions) this;
    }

    @Override
    public AppRequestOptions Y() {
        return (AppRequestOptions) super.Y();
    }

    @Override
    public AppRequestOptions Z() {
        return (AppRequestOptions) super.Z();
    }

    @Override
    public AppRequestOptions a0() {
        return (AppRequestOptions) super.a0();
    }

    @Override
    public AppRequestOptions f0(int i, int i2) {
        return (AppRequestOptions) super.f0(i, i2);
    }

    @Override
    public AppRequestOptions g0(int i) {
        return (AppRequestOptions) super.g0(i);
    }

    @Override
    public AppRequestOptions h0(com.bumptech.glide.g_2 priority) {
        return (AppRequestOptions) super.h0(priority);
    }

    @Override
    public <Y> AppRequestOptions m0(com.bumptech.glide.load.g_2<Y> option, Y y) {
        return (AppRequestOptions) super.m0(option, y);
    }

    @Override
    public AppRequestOptions n0(com.bumptech.glide.load.f_2 signature) {
        return (AppRequestOptions) super.n0(signature);
    }

    @Override
    public AppRequestOptions o0(float f) {
        return (AppRequestOptions) super.o0(f);
    }

    @Override
    public AppRequestOptions p0(boolean b) {
        return (AppRequestOptions) super.p0(b);
    }

    @Override
    public AppRequestOptions q0(l_2<Bitmap> transformation) {
        return (AppRequestOptions) super.q0(transformation);
    }

    @Override
    public AppRequestOptions u0(boolean b) {
        return (AppRequestOptions) super.u0(b);
    }
}
