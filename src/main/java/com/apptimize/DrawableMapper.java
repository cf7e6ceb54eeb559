/*
 * Translates between drawables and URIs and exposes a Resources instance. toUri can fail with
 * URISyntaxException.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

interface DrawableMapper {
    URI toUri(Drawable drawable) throws URISyntaxException;

    void register(Drawable drawable);

    Drawable getDrawable(URI uri);

    Resources getResources();
}
