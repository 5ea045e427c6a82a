package com.Miteren.TheMiteRen.vm;

import android.databinding.ObservableField;
import android.os.Parcel;
import android.os.Parcelable;

import com.Miteren.TheMiteRen.model.businessModel.mSharer$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for SharerVM: the nested mSharer is written first, then name, expiry, email,
 * status.
 */
public class SharerVM$$Parcelable
        implements Parcelable, ParcelWrapper
{

    public SharerVM$$Parcelable(SharerVM sharervm)
    {
        sharerVM = sharervm;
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

    public void writeToParcel(Parcel parcel, int i)
    {
        write(sharerVM, parcel, i, new IdentityCollection());
    }

    public static void write(SharerVM sharervm, Parcel parcel, int i, IdentityCollection identityMap)
    {
        // Repeated instances are written as their id only, keeping shared references intact.
        int j = identityMap.getKey(sharervm);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identityMap.put(sharervm));
            mSharer$$Parcelable.write(sharervm.sharer, parcel, i, identityMap);
            // Each field writes -1 when the ObservableField is null, else 1 and its string; read
            // relies on this exact order.
            if(sharervm.name == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeString(sharervm.name.get());
            }
            if(sharervm.expiry == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeString(sharervm.expiry.get());
            }
            if(sharervm.email == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeString(sharervm.email.get());
            }
            if(sharervm.status == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeString(sharervm.status.get());
            }
        }
    }

    public static SharerVM read(Parcel parcel, IdentityCollection identityMap)
    {
        int i = parcel.readInt();
        if(identityMap.containsKey(i))
        {
            if(identityMap.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (SharerVM)identityMap.get(i);
        } else
        {
            int j = identityMap.reserve();
            // The no-arg constructor runs injection and initVM, which also fills the expiry for an
            // empty date; the fields read next replace those values.
            SharerVM sharervm = new SharerVM();
            // Registered under a reserved id before nested reads so back references resolve to
            // this object.
            identityMap.put(j, sharervm);
            sharervm.sharer = mSharer$$Parcelable.read(parcel, identityMap);
            sharervm.name = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            sharervm.expiry = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            sharervm.email = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            sharervm.status = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            // Also stored under the parcel id so later references in the stream map here.
            identityMap.put(i, sharervm);
            return sharervm;
        }
    }

    public static final android.os.Parcelable.Creator<SharerVM$$Parcelable> CREATOR = new android.os.Parcelable.Creator<SharerVM$$Parcelable>() {

        public SharerVM$$Parcelable createFromParcel(Parcel parcel)
        {
            return new SharerVM$$Parcelable(SharerVM$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public SharerVM$$Parcelable[] newArray(int i)
        {
            return new SharerVM$$Parcelable[i];
        }

    };
    private SharerVM sharerVM;

}
