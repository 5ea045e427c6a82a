/*
 * Copies a FirmwareViewModel into a Parcel and back using Parceler's identity tracking. An
 * IdentityCollection gives each object an integer key, and an object met again in the same pass is
 * written as that key alone. write and read must consume the same values in the same order. The
 * nested firmware model uses the same map, so objects shared across the graph are still shared
 * after unparceling.
 */
package com.Miteren.TheMiteRen.vm;

import android.databinding.ObservableField;
import android.os.Parcel;
import android.os.Parcelable;

import com.Miteren.TheMiteRen.model.businessModel.mFirmware$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parceler wrapper for FirmwareViewModel. Its layout is the key, then name, then the nested firmware
 * model.
 */
public class FirmwareVM$$Parcelable implements Parcelable, ParcelWrapper<FirmwareViewModel> {
    private FirmwareViewModel firmwareVM;

    @Override
    public FirmwareViewModel getParcel() {
        return firmwareVM;
    }

    public FirmwareVM$$Parcelable(FirmwareViewModel firmwareVM) {
        this.firmwareVM = firmwareVM;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(firmwareVM, parcel, flags, new IdentityCollection());
    }

    public static void write(FirmwareViewModel firmwareVM, Parcel parcel, int flags, IdentityCollection identityMap) {
        // An instance that was already written is only referenced by its key.
        int identity = identityMap.getKey(firmwareVM);
        // getKey yields -1 for an object not yet written in this pass.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put registers the object and returns its new key, and read uses that key to file the
            // rebuilt instance.
            parcel.writeInt(identityMap.put(firmwareVM));
            // A flag of -1 marks a null field and 1 a present one, and read only tests whether the
            // flag is negative.
            if (firmwareVM.name == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeString(firmwareVM.name.get());
            }
            mFirmware$$Parcelable.write(firmwareVM.firmware, parcel, flags, identityMap);
        }
    }

    public static final Creator<FirmwareVM$$Parcelable> CREATOR = new Creator<FirmwareVM$$Parcelable>() {
        @Override
        public FirmwareVM$$Parcelable[] newArray(int size) {
            return new FirmwareVM$$Parcelable[size];
        }

        @Override
        public FirmwareVM$$Parcelable createFromParcel(Parcel parcel) {
            // Each unparcel starts from a fresh IdentityCollection, matching the fresh one in
            // writeToParcel.
            return new FirmwareVM$$Parcelable(read(parcel, new IdentityCollection()));
        }
    };

    public static FirmwareViewModel read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        int reservation;
        ObservableField<String> name;
        if (identityMap.containsKey(identity)) {
            // A key that is known but still reserved belongs to an instance whose read has not
            // finished, so it is not handed out.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (FirmwareViewModel) identityMap.get(identity);
            }
        } else {
            // The new instance sits in a reserved slot while its fields are read and is filed
            // under the parcel's key only once it is complete.
            reservation = identityMap.reserve();
            FirmwareViewModel firmwareVM = new FirmwareViewModel();
            identityMap.put(reservation, firmwareVM);
            if (parcel.readInt() < 0) {
                name = null;
            } else {
                // A present flag always rebuilds the field as a new ObservableField around the
                // string read.
                name = new ObservableField<String>(parcel.readString());
            }
            firmwareVM.name = name;
            firmwareVM.firmware = mFirmware$$Parcelable.read(parcel, identityMap);
            identityMap.put(identity, firmwareVM);
            return firmwareVM;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
