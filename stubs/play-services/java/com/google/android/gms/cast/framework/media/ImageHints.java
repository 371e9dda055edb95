package com.google.android.gms.cast.framework.media;

/**
 * Stand-in for the Cast framework: what an image is wanted for; the size it is wanted at is not
 * kept, as nothing here draws it.
 */
public class ImageHints {
    private final int type;

    public ImageHints(int type, int widthInPixels, int heightInPixels) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
