/*
 * Turns a SharerListVM and its list of SharerVM items into an Android Parcel and back, through the
 * Parceler wrapper interface. The list is written as a count followed by each element through
 * SharerVM$$Parcelable. One IdentityCollection is passed through the whole tree, so an element
 * that appears twice is written once and read back as the same object. write and read must agree
 * on this layout item by item.
 */
package com.Miteren.TheMiteRen.vm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SharerListVM$$Parcelable
        implements Parcelable, ParcelWrapper
{

    public SharerListVM$$Parcelable(SharerListVM sharerListVM)
    {
        this.sharerListVM = sharerListVM;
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

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(sharerListVM, parcel, flags, new IdentityCollection());
    }

    public static void write(SharerListVM sharerListVM, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int identity = identityMap.getKey(sharerListVM);
        if(identity != -1)
        {
            parcel.writeInt(identity);
        } else
        {
            parcel.writeInt(identityMap.put(sharerListVM));
            if(sharerListVM.sharers == null)
            {
                parcel.writeInt(-1);
            } else
            {
                // A null list is written as -1 and an empty one as 0, so read can give back null
                // or an empty list respectively.
                parcel.writeInt(sharerListVM.sharers.size());
                SharerVM sharerVM;
                // The loop body fetches the next element and the update clause then writes it, so
                // each element is written once, in iteration order.
                for(Iterator iterator = sharerListVM.sharers.iterator(); iterator.hasNext(); SharerVM$$Parcelable.write(sharerVM, parcel, flags, identityMap))
                    sharerVM = (SharerVM)iterator.next();

            }
        }
    }

    public static SharerListVM read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (SharerListVM)identityMap.get(identity);
        } else
        {
            // The slot is reserved and filled before the elements are read, so an element that
            // refers back to this list gets this instance. A slot found still only reserved
            // triggers the loop exception.
            int reservation = identityMap.reserve();
            SharerListVM sharerListVM = new SharerListVM();
            identityMap.put(reservation, sharerListVM);
            int size = parcel.readInt();
            ArrayList arraylist;
            if(size < 0)
            {
                arraylist = null;
            } else
            {
                // The count sizes the ArrayList up front; the negative count written for a null
                // list leaves sharers null.
                arraylist = new ArrayList(size);
                for(int index = 0; index < size; index++)
                    arraylist.add(SharerVM$$Parcelable.read(parcel, identityMap));

            }
            sharerListVM.sharers = arraylist;
            identityMap.put(identity, sharerListVM);
            return sharerListVM;
        }
    }

    public static final android.os.Parcelable.Creator<SharerListVM$$Parcelable> CREATOR = new android.os.Parcelable.Creator<SharerListVM$$Parcelable>() {

        public SharerListVM$$Parcelable createFromParcel(Parcel parcel)
        {
            // Each CREATOR call starts a fresh identity map, matching the fresh one in
            // writeToParcel, so the keys line up on both sides.
            return new SharerListVM$$Parcelable(SharerListVM$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public SharerListVM$$Parcelable[] newArray(int size)
        {
            return new SharerListVM$$Parcelable[size];
        }

    };
    private SharerListVM sharerListVM;

}
