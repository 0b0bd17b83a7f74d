/*
 * Rebuilds ParcelImpl objects from a Parcel and creates typed ParcelImpl arrays of the requested
 * length.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

public final class ParcelImplCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new ParcelImpl[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return ParcelImpl.CREATOR.createFromParcel(parcel);
    }
}
