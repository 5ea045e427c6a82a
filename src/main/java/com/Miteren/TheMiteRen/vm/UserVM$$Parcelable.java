/*
 * Turns an AccountVM into an Android Parcel and back through the Parceler wrapper interface; the
 * wrapper holds that AccountVM in a field named userVM and returns it from getUserVM. The layout
 * is an identity key, then password, name, the nested mUser and email. mUser goes through
 * mUser$$Parcelable on the same IdentityCollection, and read must take the fields in that exact
 * order.
 */
package com.Miteren.TheMiteRen.vm;

import android.databinding.ObservableField;
import android.os.Parcel;
import android.os.Parcelable;

import com.Miteren.TheMiteRen.model.businessModel.mUser$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UserVM$$Parcelable
        implements Parcelable, ParcelWrapper
{

    public UserVM$$Parcelable(AccountVM accountVM)
    {
        userVM = accountVM;
    }

    public int describeContents()
    {
        return 0;
    }

    public Object getParcel()
    {
        return getUserVM();
    }

    public AccountVM getUserVM()
    {
        return userVM;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(userVM, parcel, flags, new IdentityCollection());
    }

    public static void write(AccountVM accountVM, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // An object already in the identity map is written as its key alone, and read returns the
        // earlier instance for that key.
        int identity = identityMap.getKey(accountVM);
        if(identity != -1)
        {
            parcel.writeInt(identity);
        } else
        {
            parcel.writeInt(identityMap.put(accountVM));
            // A missing field is written as -1; otherwise 1 is written, then its current string. A
            // field holding null comes back as a field holding null.
            if(accountVM.password == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeString(accountVM.password.get());
            }
            if(accountVM.name == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeString(accountVM.name.get());
            }
            mUser$$Parcelable.write(accountVM.user, parcel, flags, identityMap);
            if(accountVM.email == null)
                parcel.writeInt(-1);
            else
            {
                parcel.writeInt(1);
                parcel.writeString(accountVM.email.get());
            }
        }
    }

    public static AccountVM read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (AccountVM)identityMap.get(identity);
        } else
        {
            // The slot is reserved and filled before mUser is read, so a reference back to this
            // AccountVM from inside it returns this instance. An identity found still only
            // reserved stops the read with ParcelerRuntimeException.
            int reservation = identityMap.reserve();
            AccountVM accountVM = new AccountVM();
            identityMap.put(reservation, accountVM);
            accountVM.password = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            accountVM.name = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            accountVM.user = mUser$$Parcelable.read(parcel, identityMap);
            accountVM.email = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            identityMap.put(identity, accountVM);
            return accountVM;
        }
    }

    public static final android.os.Parcelable.Creator<UserVM$$Parcelable> CREATOR = new android.os.Parcelable.Creator<UserVM$$Parcelable>() {

        public UserVM$$Parcelable createFromParcel(Parcel parcel)
        {
            // A fresh identity map per parcel, as in writeToParcel, keeps the keys aligned between
            // writing and reading.
            return new UserVM$$Parcelable(UserVM$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public UserVM$$Parcelable[] newArray(int size)
        {
            return new UserVM$$Parcelable[size];
        }

    };
    private AccountVM userVM;

}
