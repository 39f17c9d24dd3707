package com.synerio.toolkit.helpers;

import com.bumptech.glide.annotation.GlideModule;

/**
 * Declares no members, so all behaviour comes from com.bumptech.glide.module.AppGlideModule.
 */
@GlideModule
public final class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
