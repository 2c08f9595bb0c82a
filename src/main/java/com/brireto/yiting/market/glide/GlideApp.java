/*
 * Returns Glide's request manager for a context as GlideRequests. The cast holds because the app's
 * Glide module builds that type.
 */
package com.brireto.yiting.market.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * 应用的 Glide 入口，发放的是 GlideRequests
 */
public final class GlideApp {
    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
