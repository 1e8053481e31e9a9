package com.facebook.ads;

/**
 * Stand-in for the ads library's banner size (ads are not rebuilt here). Only the size the app
 * asks for is named.
 */
public enum AdSize {
    BANNER_HEIGHT_50
}
