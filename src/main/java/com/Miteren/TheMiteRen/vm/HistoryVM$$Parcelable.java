/*
 * Turns a HistoryItemVM into an Android Parcel and back, so it can be passed through the Parceler
 * wrapper interface. writeToParcel and the CREATOR each start a fresh IdentityCollection. The
 * static write and read pass that same map down into mHistory$$Parcelable, so an object reached
 * twice is stored once and read back as the same instance. The field order used by write must
 * match the order used by read exactly, or every later value is misread.
 */
package com.Miteren.TheMiteRen.vm;

import android.databinding.ObservableField;
import android.os.Parcel;
import android.os.Parcelable;

import com.Miteren.TheMiteRen.model.businessModel.mHistory$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class HistoryVM$$Parcelable
        implements Parcelable, ParcelWrapper
{

    public HistoryVM$$Parcelable(HistoryItemVM historyItemVM)
    {
        this.historyItemVM = historyItemVM;
    }

    /**
     * Returns 0 because nothing in the parcel is a file descriptor.
     */
    public int describeContents()
    {
        return 0;
    }

    public Object getParcel()
    {
        return getHistoryItemVM();
    }

    public HistoryItemVM getHistoryItemVM()
    {
        return historyItemVM;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(historyItemVM, parcel, flags, new IdentityCollection());
    }

    /**
     * The identity key is written first. An object already in the map is written as that key
     * alone, so a repeated reference costs one int. A new object gets a fresh key from put,
     * followed by its fields in the order displayTime, unlockLabel, deviceName, address, history.
     */
    public static void write(HistoryItemVM historyItemVM, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int identity = identityMap.getKey(historyItemVM);
        if(identity != -1)
        {
            parcel.writeInt(identity);
        } else
        {
            parcel.writeInt(identityMap.put(historyItemVM));
            // A missing ObservableField is written as -1; otherwise 1 is written, then its current
            // string. A field that exists but holds null is written as a null string and comes
            // back as a field holding null.
            if(historyItemVM.displayTime == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeString(historyItemVM.displayTime.get());
            }
            if(historyItemVM.unlockLabel == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeString(historyItemVM.unlockLabel.get());
            }
            if(historyItemVM.deviceName == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeString(historyItemVM.deviceName.get());
            }
            if(historyItemVM.address == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeString(historyItemVM.address.get());
            }
            mHistory$$Parcelable.write(historyItemVM.history, parcel, flags, identityMap);
        }
    }

    public static HistoryItemVM read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (HistoryItemVM)identityMap.get(identity);
        } else
        {
            // A slot is reserved and filled with the new instance before the nested mHistory is
            // read, so references back to this item from inside it resolve to this object. An
            // identity found still only reserved names an object that is not finished, which ends
            // in the loop exception.
            int reservation = identityMap.reserve();
            HistoryItemVM historyItemVM = new HistoryItemVM();
            identityMap.put(reservation, historyItemVM);
            // Java evaluates the readInt marker before readString, which keeps the
            // marker-then-string layout that write produced.
            historyItemVM.displayTime = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            historyItemVM.unlockLabel = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            historyItemVM.deviceName = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            historyItemVM.address = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            historyItemVM.history = mHistory$$Parcelable.read(parcel, identityMap);
            // Storing the item under the identity read from the parcel lets a later key-only entry
            // return this instance.
            identityMap.put(identity, historyItemVM);
            return historyItemVM;
        }
    }

    public static final android.os.Parcelable.Creator<HistoryVM$$Parcelable> CREATOR = new android.os.Parcelable.Creator<HistoryVM$$Parcelable>() {

        public HistoryVM$$Parcelable createFromParcel(Parcel parcel)
        {
            return new HistoryVM$$Parcelable(HistoryVM$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public HistoryVM$$Parcelable[] newArray(int size)
        {
            return new HistoryVM$$Parcelable[size];
        }

    };
    private HistoryItemVM historyItemVM;

}
