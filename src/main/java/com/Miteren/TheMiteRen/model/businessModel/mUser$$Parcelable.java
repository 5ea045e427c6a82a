package com.Miteren.TheMiteRen.model.businessModel;

import android.os.Parcel;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

/**
 * Writes an mUser into a Parcel (id, name, email, authHeader) and reads it back.
 */
public class mUser$$Parcelable {

    /**
     * An instance already written to this parcel goes out only as its key, so a user reached twice
     * is written once and read back as one shared object.
     */
    public static void write(mUser user, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(user);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(user));
            parcel.writeString(user.id);
            parcel.writeString(user.name);
            parcel.writeString(user.email);
            parcel.writeString(user.authHeader);
        }
    }

    public static mUser read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved key belongs to an object still being built, so meeting it again means a
            // reference loop.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (mUser) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        mUser user = new mUser();
        identityMap.put(reservation, user);
        // Fields are read in the order write() sends them; changing one order without the other
        // shifts every string.
        user.id = parcel.readString();
        user.name = parcel.readString();
        user.email = parcel.readString();
        user.authHeader = parcel.readString();
        identityMap.put(identity, user);
        return user;
    }
}
