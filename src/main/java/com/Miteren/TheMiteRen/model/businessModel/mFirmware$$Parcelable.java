package com.Miteren.TheMiteRen.model.businessModel;

import android.os.Parcel;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

/**
 * Writes an mFirmware into a Parcel (name, path) and reads it back.
 */
public class mFirmware$$Parcelable {

    public static void write(mFirmware firmware, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(firmware);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(firmware));
            parcel.writeString(firmware.name);
            parcel.writeString(firmware.path);
        }
    }

    public static mFirmware read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (mFirmware) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        mFirmware firmware = new mFirmware();
        identityMap.put(reservation, firmware);
        firmware.name = parcel.readString();
        firmware.path = parcel.readString();
        identityMap.put(identity, firmware);
        return firmware;
    }
}
