// Stand-in for the Android-Image-Cropper library (not served here): holds the guidelines option.
package com.theartofdev.edmodo.cropper;

/**
 * There is no crop view in this stand-in; only the option the app passes to the builder.
 */
public class CropImageView {

    public enum Guidelines {
        ON
    }
}
