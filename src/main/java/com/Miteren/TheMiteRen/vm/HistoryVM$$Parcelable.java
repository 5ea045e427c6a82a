package com.Miteren.TheMiteRen.vm;

import android.databinding.ObservableField;
import android.os.Parcel;
import android.os.Parcelable;

import com.Miteren.TheMiteRen.model.businessModel.mHistory$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper that writes and rebuilds a HistoryItemVM field by field, sharing instances
 * through an IdentityCollection.
 */
public class HistoryVM$$Parcelable
        implements Parcelable, ParcelWrapper
{

    public HistoryVM$$Parcelable(HistoryItemVM historyitemvm)
    {
        historyVM = historyitemvm;
    }

    public int describeContents()
    {
        return 0;
    }

    public Object getParcel()
    {
        return getHistoryVM();
    }

    public HistoryItemVM getHistoryVM()
    {
        return historyVM;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(historyVM, parcel, i, new IdentityCollection());
    }

    public static void write(HistoryItemVM historyitemvm, Parcel parcel, int i, IdentityCollection identityMap)
    {
        // An instance already written in this pass is sent as its id alone, so shared references
        // and cycles come back as the same object.
        int j = identityMap.getKey(historyitemvm);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            // New instances get a fresh id, written before any field so read can tell a back
            // reference from a new object.
            parcel.writeInt(identityMap.put(historyitemvm));
            // Each ObservableField is sent as -1 when the field itself is null, otherwise 1 and
            // then its string; read must use the same order: displayTime, unlockLabel, deviceName,
            // address, history.
            if(historyitemvm.displayTime == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeString(historyitemvm.displayTime.get());
            }
            if(historyitemvm.unlockLabel == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeString(historyitemvm.unlockLabel.get());
            }
            if(historyitemvm.deviceName == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeString(historyitemvm.deviceName.get());
            }
            if(historyitemvm.address == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeString(historyitemvm.address.get());
            }
            mHistory$$Parcelable.write(historyitemvm.history, parcel, i, identityMap);
        }
    }

    public static HistoryItemVM read(Parcel parcel, IdentityCollection identityMap)
    {
        int j = parcel.readInt();
        // An id seen before is either finished, and returned, or still only reserved, which means
        // a loop the rebuilder cannot close.
        if(identityMap.containsKey(j))
        {
            if(identityMap.isReserved(j))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (HistoryItemVM)identityMap.get(j);
        } else
        {
            // The slot is reserved and filled before fields are read, so nested back references to
            // this object resolve to it.
            int i = identityMap.reserve();
            HistoryItemVM historyitemvm = new HistoryItemVM();
            identityMap.put(i, historyitemvm);
            // A flag below zero means the field was null; a null string inside a present field is
            // kept as an ObservableField holding null.
            historyitemvm.displayTime = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            historyitemvm.unlockLabel = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            historyitemvm.deviceName = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            historyitemvm.address = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            historyitemvm.history = mHistory$$Parcelable.read(parcel, identityMap);
            // Also stored under the id from the parcel, so later references in the same parcel map
            // to this instance.
            identityMap.put(j, historyitemvm);
            return historyitemvm;
        }
    }

    public static final android.os.Parcelable.Creator<HistoryVM$$Parcelable> CREATOR = new android.os.Parcelable.Creator<HistoryVM$$Parcelable>() {

        public HistoryVM$$Parcelable createFromParcel(Parcel parcel)
        {
            return new HistoryVM$$Parcelable(HistoryVM$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public HistoryVM$$Parcelable[] newArray(int i)
        {
            return new HistoryVM$$Parcelable[i];
        }

    };
    private HistoryItemVM historyVM;

}
