package com.brireto.yiting.market.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * GlideRequests 使用的请求配置类型
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
