package com.lormevio.accounting.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows an icon drawable by its resource name, optionally tinted.
 */
public class JZImageView extends ImageView {

    public JZImageView(Context context) {
        super(context);
    }

    public JZImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the drawable named imageName, untinted; an unknown name clears the image. */
    public void setImageName(String imageName) {
        clearColorFilter();
        setImageResource(getResources().getIdentifier(imageName, "drawable", getContext().getPackageName()));
    }

    /** Shows the builder's drawable tinted with its colour. */
    public void setImageState(Builder builder) {
        setImageName(builder.imageName);
        setColorFilter(builder.color, PorterDuff.Mode.SRC_IN);
    }

    public static class Builder {
        private String imageName;
        private int color;

        public Builder imageName(String imageName) {
            this.imageName = imageName;
            return this;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }
    }
}
