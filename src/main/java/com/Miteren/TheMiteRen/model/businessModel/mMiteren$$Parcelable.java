/*
 * Carries one mMiteren through an Android Parcel by writing its fields in one fixed order and
 * reading them back in that same order. writeToParcel and CREATOR.createFromParcel each start a
 * new IdentityCollection and hand off to the static write and read, which hold all the logic. Both
 * begin with an integer identity. If an instance is already known, write emits only its key, and
 * read returns the stored instance without reading any fields. Every field write must line up
 * one-to-one with the setter call at the same position in read.
 */
package com.Miteren.TheMiteRen.model.businessModel;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class mMiteren$$Parcelable implements Parcelable, ParcelWrapper<mMiteren> {
    /**
     * Android finds this static field by name to rebuild wrappers. Each call builds its own
     * IdentityCollection, so keys never carry over from one parcel to another.
     */
    public static final Parcelable.Creator<mMiteren$$Parcelable> CREATOR = new Parcelable.Creator<mMiteren$$Parcelable>() {
        @Override
        public mMiteren$$Parcelable createFromParcel(Parcel parcel) {
            return new mMiteren$$Parcelable(mMiteren$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public mMiteren$$Parcelable[] newArray(int size) {
            return new mMiteren$$Parcelable[size];
        }
    };
    /**
     * The wrapped model, kept exactly as the constructor got it and returned as is by getParcel.
     */
    private mMiteren miteren;

    public mMiteren$$Parcelable(mMiteren miteren) {
        this.miteren = miteren;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(miteren, parcel, flags, new IdentityCollection());
    }

    public static void write(mMiteren miteren, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // getKey gives -1 for an instance not yet written with this collection. Any other key
        // means the instance was written earlier, so only that int goes out.
        int identity = identityCollection.getKey(miteren);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put registers the instance and returns its new key. The key is written before the
            // fields so that read sees it first.
            parcel.writeInt(identityCollection.put(miteren));
            // The order from here down is a contract with read. Moving, adding or removing one
            // write without the matching setter call there shifts every later value into the wrong
            // field.
            parcel.writeInt(miteren.getTone());
            parcel.writeString(miteren.getMasterKey());
            parcel.writeDouble(miteren.getLatitude());
            parcel.writeInt(miteren.getSecurityLevel());
            parcel.writeString(miteren.getExpiryDate());
            parcel.writeString(miteren.getMarkedByEmail());
            parcel.writeString(miteren.getTimeCreated());
            parcel.writeString(miteren.getId());
            parcel.writeString(miteren.getDeviceUUID());
            parcel.writeDouble(miteren.getLongitude());
            parcel.writeString(miteren.getLastSeenTime());
            parcel.writeString(miteren.getMarkedByUsername());
            parcel.writeInt(miteren.getIsAcceptedFlag());
            parcel.writeInt(miteren.getSharedUserCount());
            parcel.writeInt(miteren.getAccessRightsFlag());
            parcel.writeInt(miteren.getAlertLevel());
            parcel.writeString(miteren.getMessage());
            parcel.writeString(miteren.getUserId());
            parcel.writeString(miteren.getDevicePicture());
            parcel.writeInt(miteren.getIsOwnerFlag());
            // The nullable Integer is written as a marker. Null becomes -1 alone, and a value such
            // as 5 becomes 1 then 5.
            if (miteren.getOffline_status() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(miteren.getOffline_status());
            }
            parcel.writeInt(miteren.getMarkAsLost());
            parcel.writeString(miteren.getSharerName());
            parcel.writeString(miteren.getName());
            parcel.writeString(miteren.getPasscode());
            parcel.writeString(miteren.getSharedUserWithEmail());
            parcel.writeString(miteren.getStartDate());
        }
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public mMiteren getParcel() {
        return miteren;
    }

    public static mMiteren read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        // A key seen before in this parcel means its fields were already read, so nothing more is
        // consumed for this instance.
        if (identityCollection.containsKey(identity)) {
            // A key that is reserved but not yet filled makes read throw ParcelerRuntimeException
            // rather than return a half-built instance.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (mMiteren) identityCollection.get(identity);
            }
        } else {
            mMiteren miteren;
            // The new instance is registered under a reservation before any field is read, so the
            // collection holds it during the read.
            int reservation = identityCollection.reserve();
            miteren = new mMiteren();
            identityCollection.put(reservation, miteren);
            miteren.setTone(parcel.readInt());
            miteren.setMasterKey(parcel.readString());
            miteren.setLatitude(parcel.readDouble());
            miteren.setSecurityLevel(parcel.readInt());
            miteren.setExpiryDate(parcel.readString());
            miteren.setMarkedByEmail(parcel.readString());
            miteren.setTimeCreated(parcel.readString());
            miteren.setId(parcel.readString());
            miteren.setDeviceUUID(parcel.readString());
            miteren.setLongitude(parcel.readDouble());
            miteren.setLastSeenTime(parcel.readString());
            miteren.setMarkedByUsername(parcel.readString());
            miteren.setIsAcceptedFlag(parcel.readInt());
            miteren.setSharedUserCount(parcel.readInt());
            miteren.setAccessRightsFlag(parcel.readInt());
            miteren.setAlertLevel(parcel.readInt());
            miteren.setMessage(parcel.readString());
            miteren.setUserId(parcel.readString());
            miteren.setDevicePicture(parcel.readString());
            miteren.setIsOwnerFlag(parcel.readInt());
            // The marker int is read first. A negative marker gives null and consumes nothing
            // more. Otherwise the next int is the value, so 1 then 5 yields 5.
            miteren.setOffline_status((parcel.readInt() < 0) ? null : parcel.readInt());
            miteren.setMarkAsLost(parcel.readInt());
            miteren.setSharerName(parcel.readString());
            miteren.setName(parcel.readString());
            miteren.setPasscode(parcel.readString());
            miteren.setSharedUserWithEmail(parcel.readString());
            miteren.setStartDate(parcel.readString());
            // The instance is also stored under the key read from the parcel, so a later use of
            // that key in the same parcel returns this instance.
            identityCollection.put(identity, miteren);
            return miteren;
        }
    }
}
