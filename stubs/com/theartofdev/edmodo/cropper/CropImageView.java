// Stand-in for the image cropper's CropImageView (com.theartofdev.edmodo.cropper), which is not
// served from Maven Central. The app uses only its Guidelines option; the stand-in's crop screen
// (CropImageActivity) has no view of its own.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    /**
     * Whether a crop view draws its guide lines.
     */
    public enum Guidelines {
        ON
    }

    private CropImageView() {
    }
}
