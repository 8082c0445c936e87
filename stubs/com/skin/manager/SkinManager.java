package com.skin.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.lormevio.accounting.jz.JZApp;

/**
 * Stand-in for the outside skin library. No skin package is ever loaded here, so the app's own
 * colours are used and drawables come from the app's own resources.
 */
public class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();

    private final ResourceManager resourceManager = new ResourceManager();

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    /**
     * True once a skin is loaded; none is loaded by this stand-in.
     */
    public boolean isUsingSkin() {
        return false;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public static class ResourceManager {

        /**
         * The skin's colour of that name, or -1 when the skin has none.
         */
        public int getColor(String name) {
            return -1;
        }

        /**
         * The skin's drawable of that name, falling back to the app's own drawable of that name.
         */
        public Drawable getDrawable(String name) {
            Context context = JZApp.getAppContext();
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            return id == 0 ? null : ContextCompat.getDrawable(context, id);
        }
    }
}
