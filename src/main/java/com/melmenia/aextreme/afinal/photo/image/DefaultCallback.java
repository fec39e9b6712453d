package com.melmenia.aextreme.afinal.photo.image;

/**
 * EasyImage callbacks with a silent cancel; screens write the picked and error cases.
 */
public abstract class DefaultCallback implements EasyImage.Callbacks {

    @Override
    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
