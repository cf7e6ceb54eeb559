/*
 * Gives each drawable a stable URI and turns URIs back into drawables, using two maps that the
 * shared ImageLoader holds. toUri creates a URI the first time it sees a drawable and returns the
 * stored one after that. register files the drawable in the loader's cache under that URI, and
 * getDrawable reads the cache. Every map access here is made while holding the loader's monitor.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

class DrawableUriMapper implements DrawableMapper {

    private static final String[] uriStrings;
    static {
        // Decode the obfuscated string constants
        final String[] encoded = new String[]{"", ""};
        uriStrings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] charArray = encoded[n].toCharArray();
            for (int i = 0, length = charArray.length; i < length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 120;
                        break;
                    case 1:
                        key = 36;
                        break;
                    case 2:
                        key = 9;
                        break;
                    case 3:
                        key = 37;
                        break;
                    default:
                        key = 119;
                        break;
                }
                charArray[i] = (char) (charArray[i] ^ key);
            }
            uriStrings[n] = new String(charArray).intern();
        }
    }

    final ImageLoader loader;

    DrawableUriMapper(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public URI toUri(Drawable drawable) throws URISyntaxException {
        synchronized (loader) {
            if (loader.drawableUris.containsKey(drawable)) {
                return loader.drawableUris.get(drawable);
            }
            // Assign the next free index to a new drawable
            int index = loader.drawableUris.size();
            // The index is the map's size before the insert, so with two drawables mapped, a third
            // gets "2" as the scheme-specific part of an opaque URI under a stored scheme.
            URI uri = new URI(uriStrings[0], Integer.toString(index), null);
            loader.drawableUris.put(drawable, uri);
            return uri;
        }
    }

    @Override
    public void register(Drawable drawable) {
        // Java monitors are reentrant, so the lock taken again in toUri does not block, and other
        // threads locking the loader see the URI lookup and the cache put as one step.
        synchronized (loader) {
            try {
                loader.drawableCache.put(toUri(drawable), drawable);
            } catch (URISyntaxException e) {
                ApptimizeLog.reportError(ImageLoader.TAG, uriStrings[1]);
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public Drawable getDrawable(URI uri) {
        synchronized (loader) {
            return loader.drawableCache.get(uri);
        }
    }

    @Override
    public Resources getResources() {
        return loader.getResources();
    }

}
