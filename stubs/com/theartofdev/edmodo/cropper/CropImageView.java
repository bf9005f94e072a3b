// Stand-in for Android-Image-Cropper's CropImageView: the crop options the app sets.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /**
     * Only OFF here; the library's Guidelines also offers ON_TOUCH and ON.
     */
    public enum Guidelines {
        OFF
    }

    public enum RequestSizeOptions {
        RESIZE_INSIDE
    }
}
