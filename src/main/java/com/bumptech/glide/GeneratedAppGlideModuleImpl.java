/*
 * Glide's application module entry. Options, component registration and the manifest-parsing
 * switch are all forwarded to one CustomAppGlideModule, and its factory builds each request
 * manager as a GlideRequests. That factory is what lets GlideApp.with cast the result of
 * Glide.with to GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.brireto.yiting.market.glide.CustomAppGlideModule;
import com.brireto.yiting.market.glide.GlideRequests;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

/**
 * 供 Glide 查找的应用模块：把配置交给 CustomAppGlideModule，并让 Glide 发放 GlideRequests
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Created together with this object, so all forwarded calls reach the same module instance.
     */
    private final CustomAppGlideModule appGlideModule = new CustomAppGlideModule();

    public GeneratedAppGlideModuleImpl() {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // Empty, so no library module is excluded.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                // Passes Glide's lifecycle, tree node and context straight through, so request
                // scoping follows what Glide supplies.
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
