package com.galvevo.actimate.model;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Holds the app's typefaces, loaded once from the font assets.
 */
public class FontManager {

    private static FontManager instance;

    public final Typeface typeface;
    public final Typeface titleFont;
    public final Typeface bodyFont;

    private FontManager(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FreeUniversal-Regular.ttf");
        titleFont = Typeface.createFromAsset(context.getAssets(), "fonts/SquadaOne-Regular.ttf");
        bodyFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    /**
     * The fonts are loaded on the first call; later calls return the same instance.
     */
    public static FontManager getInstance(Context context) {
        if (instance == null)
            instance = new FontManager(context);
        return instance;
    }
}
