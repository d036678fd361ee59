/*
 * Rebuilds SlidingPanel.SavedState objects from a parcel and makes typed arrays of them, as the
 * Parcelable.Creator used when unparcelling.
 */
package com.mivorio.dev315366.app300826;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Makes SlidingPanel's saved state from a parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new SlidingPanel.SavedState(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SlidingPanel.SavedState[size];
    }
}
