/*
 * Turns a SharerVM into an Android Parcel and back through the Parceler wrapper interface. Its
 * mSharer is nested through mSharer$$Parcelable with the same IdentityCollection, so shared
 * objects keep their identity. The layout is an identity key, then the sharer model, then name,
 * expiry, email and status. Each of the four is written as a -1 marker, or as 1 followed by a
 * string, and read must take them in exactly that order.
 */
package com.Miteren.TheMiteRen.vm;

import android.databinding.ObservableField;
import android.os.Parcel;
import android.os.Parcelable;

import com.Miteren.TheMiteRen.model.businessModel.mSharer$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SharerVM$$Parcelable
        implements Parcelable, ParcelWrapper
{

    public SharerVM$$Parcelable(SharerVM sharerVM)
    {
        this.sharerVM = sharerVM;
    }

    public int describeContents()
    {
        return 0;
    }

    public Object getParcel()
    {
        return getSharerVM();
    }

    public SharerVM getSharerVM()
    {
        return sharerVM;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(sharerVM, parcel, flags, new IdentityCollection());
    }

    public static void write(SharerVM sharerVM, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // An identity other than -1 means this SharerVM was already written to this parcel, so
        // only its key is written and read will return the earlier instance.
        int identity = identityMap.getKey(sharerVM);
        if(identity != -1)
        {
            parcel.writeInt(identity);
        } else
        {
            parcel.writeInt(identityMap.put(sharerVM));
            // The model is written before the four strings, and read restores it before them as
            // well.
            mSharer$$Parcelable.write(sharerVM.sharer, parcel, flags, identityMap);
            // A field that exists but holds null goes out as a null string and comes back as a
            // field holding null; only a missing field is written as -1.
            if(sharerVM.name == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeString(sharerVM.name.get());
            }
            if(sharerVM.expiry == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeString(sharerVM.expiry.get());
            }
            if(sharerVM.email == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeString(sharerVM.email.get());
            }
            if(sharerVM.status == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeString(sharerVM.status.get());
            }
        }
    }

    public static SharerVM read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (SharerVM)identityMap.get(identity);
        } else
        {
            // Reserving and filling the slot before the nested mSharer is read lets references
            // back to this SharerVM resolve to it. An identity found still reserved means its
            // object is unfinished, and the read stops with ParcelerRuntimeException.
            int reservation = identityMap.reserve();
            // The no-argument constructor runs initVM on a new mSharer, but the reads below
            // overwrite everything it sets.
            SharerVM sharerVM = new SharerVM();
            identityMap.put(reservation, sharerVM);
            sharerVM.sharer = mSharer$$Parcelable.read(parcel, identityMap);
            sharerVM.name = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            sharerVM.expiry = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            sharerVM.email = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            sharerVM.status = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            identityMap.put(identity, sharerVM);
            return sharerVM;
        }
    }

    public static final android.os.Parcelable.Creator<SharerVM$$Parcelable> CREATOR = new android.os.Parcelable.Creator<SharerVM$$Parcelable>() {

        public SharerVM$$Parcelable createFromParcel(Parcel parcel)
        {
            // Starts with an empty identity map, as writeToParcel does, so the keys line up
            // between writing and reading.
            return new SharerVM$$Parcelable(SharerVM$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public SharerVM$$Parcelable[] newArray(int size)
        {
            return new SharerVM$$Parcelable[size];
        }

    };
    private SharerVM sharerVM;

}
