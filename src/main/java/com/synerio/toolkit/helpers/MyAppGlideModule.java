package com.synerio.toolkit.helpers;

/**
 * Declares no members, so all behaviour comes from com.bumptech.glide.o.a.
 */
public final class MyAppGlideModule extends com.bumptech.glide.o.a {
}
