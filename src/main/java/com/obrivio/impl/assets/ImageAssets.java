package com.obrivio.impl.assets;

/**
 * Images shipped inside the library, as Base64 PNG.
 */
public enum ImageAssets {
    /** Loading placeholder of the redirect page: a plain grey bar. */
    REDIRECT_LOADING_IMG("iVBORw0KGgoAAAANSUhEUgAAACgAAAAMCAIAAACfoWgaAAAAGklEQVR42mOYN0CAYdTiUYtHLR61eNRiYgEACeN47jnC71YAAAAASUVORK5CYII=");

    public final String base64;

    ImageAssets(String base64) {
        this.base64 = base64;
    }
}
