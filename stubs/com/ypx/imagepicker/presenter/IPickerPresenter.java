// Stand-in for YImagePicker's IPickerPresenter (com.ypx.imagepicker.presenter.IPickerPresenter): the
// app's hooks for what the picker tells the user.
package com.ypx.imagepicker.presenter;

import android.content.Context;

import java.io.Serializable;

public interface IPickerPresenter extends Serializable {
    /** A message from the picker (a file that could not be taken, and the like). */
    void tip(Context context, String msg);

    /** More items were picked than maxCount allows; only the first maxCount are kept. */
    void overMaxCountTip(Context context, int maxCount);
}
