package com.Miteren.TheMiteRen.vm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for SharerListVM; the sharers list is written as a count followed by each
 * SharerVM.
 */
public class SharerListVM$$Parcelable
        implements Parcelable, ParcelWrapper
{

    public SharerListVM$$Parcelable(SharerListVM sharerlistvm)
    {
        sharerListVM = sharerlistvm;
    }

    public int describeContents()
    {
        return 0;
    }

    public Object getParcel()
    {
        return getSharerListVM();
    }

    public SharerListVM getSharerListVM()
    {
        return sharerListVM;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(sharerListVM, parcel, i, new IdentityCollection());
    }

    public static void write(SharerListVM sharerlistvm, Parcel parcel, int i, IdentityCollection identityMap)
    {
        // Known instances are written as their id only, keeping shared objects shared after
        // reading.
        int j = identityMap.getKey(sharerlistvm);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identityMap.put(sharerlistvm));
            if(sharerlistvm.sharers == null)
            {
                // A count of -1 marks a null list, which read turns back into null rather than an
                // empty list.
                parcel.writeInt(-1);
            } else
            {
                // The size goes first so read knows how many SharerVM records follow; an empty
                // list writes 0 and no items.
                parcel.writeInt(sharerlistvm.sharers.size());
                SharerVM sharervm;
                // Items share this identityMap, so a SharerVM met twice is written in full once
                // and then as an id.
                for(Iterator iterator = sharerlistvm.sharers.iterator(); iterator.hasNext(); SharerVM$$Parcelable.write(sharervm, parcel, i, identityMap))
                    sharervm = (SharerVM)iterator.next();

            }
        }
    }

    public static SharerListVM read(Parcel parcel, IdentityCollection identityMap)
    {
        int i = parcel.readInt();
        if(identityMap.containsKey(i))
        {
            if(identityMap.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (SharerListVM)identityMap.get(i);
        } else
        {
            int j = identityMap.reserve();
            SharerListVM sharerlistvm = new SharerListVM();
            // Registered before the list is read so nested items that point back here resolve to
            // this instance.
            identityMap.put(j, sharerlistvm);
            int k = parcel.readInt();
            ArrayList arraylist;
            if(k < 0)
            {
                arraylist = null;
            } else
            {
                // Read back as an ArrayList whatever list type was written.
                arraylist = new ArrayList(k);
                for(int l = 0; l < k; l++)
                    arraylist.add(SharerVM$$Parcelable.read(parcel, identityMap));

            }
            sharerlistvm.sharers = arraylist;
            identityMap.put(i, sharerlistvm);
            return sharerlistvm;
        }
    }

    public static final android.os.Parcelable.Creator<SharerListVM$$Parcelable> CREATOR = new android.os.Parcelable.Creator<SharerListVM$$Parcelable>() {

        public SharerListVM$$Parcelable createFromParcel(Parcel parcel)
        {
            return new SharerListVM$$Parcelable(SharerListVM$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public SharerListVM$$Parcelable[] newArray(int i)
        {
            return new SharerListVM$$Parcelable[i];
        }

    };
    private SharerListVM sharerListVM;

}
