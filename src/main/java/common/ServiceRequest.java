package common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The request of a one-way service call; its data travels as one bundle in the call's parcel.
 */
public final class ServiceRequest implements Parcelable {
    public final Bundle data;

    public ServiceRequest(Bundle data) {
        this.data = data;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(data);
    }
}
