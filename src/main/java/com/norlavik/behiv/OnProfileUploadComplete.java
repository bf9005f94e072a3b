package com.norlavik.behiv;

/**
 * Called when a profile upload ends; error is true when it failed.
 */
public interface OnProfileUploadComplete {

    /**
     * A boxed Boolean: unboxing a null argument in a condition throws NullPointerException.
     */
    void onProfileUploadComplete(Boolean error);
}
