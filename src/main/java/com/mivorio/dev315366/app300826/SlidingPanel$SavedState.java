package com.mivorio.dev315366.app300826;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {

	private SlidingPanel$SavedState(Parcel parcel) {
		super(parcel);
		open = parcel.readInt();
	}

	SlidingPanel$SavedState(Parcel parcel, byte ignored) {
		this(parcel);
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		super.writeToParcel(parcel, i);
		parcel.writeInt(open);
	}

	int open;
	public static final Parcelable.Creator CREATOR = new SavedStateCreator();
}
