/*
 * Forwards Glide's option, component-registration and manifest-parsing hooks to one
 * MyAppGlideModule built in the constructor. It leaves out no modules and makes Glide create its
 * request managers as AppGlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.synerio.toolkit.helpers.AppGlideRequests;
import com.synerio.toolkit.helpers.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Written by hand in place of the class Glide's annotation processor generates for
 * MyAppGlideModule (no processor runs in this build). Glide finds it by name, so that
 * Glide.with(...) returns AppGlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyAppGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new MyAppGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set keeps every module found through manifest parsing, whenever that parsing is
        // on.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference matches the factory's signature, so every RequestManager Glide
        // builds through this module is an AppGlideRequests.
        return AppGlideRequests::new;
    }
}
