// Stand-in for the image library's OkHttp integration module, made by reflection.
package com.bumptech.glide.integration.okhttp3;

/**
 * Registers no OkHttp loader, unlike Glide's module.
 */
public class OkHttpGlideModule {
    public OkHttpGlideModule() {}
}
