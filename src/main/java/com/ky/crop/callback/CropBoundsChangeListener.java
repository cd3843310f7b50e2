package com.ky.crop.callback;

/**
 * Told the width-to-height ratio of the crop rectangle whenever the image view takes a new one.
 */
public interface CropBoundsChangeListener {

    void onCropAspectRatioChanged(float cropRatio);
}
