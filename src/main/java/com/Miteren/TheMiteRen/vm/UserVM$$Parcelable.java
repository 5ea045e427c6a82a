package com.Miteren.TheMiteRen.vm;

import android.databinding.ObservableField;
import android.os.Parcel;
import android.os.Parcelable;

import com.Miteren.TheMiteRen.model.businessModel.mUser$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper that writes an AccountVM: password, name, nested mUser, then email.
 */
public class UserVM$$Parcelable
        implements Parcelable, ParcelWrapper
{

    public UserVM$$Parcelable(AccountVM accountvm)
    {
        userVM = accountvm;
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

    public void writeToParcel(Parcel parcel, int i)
    {
        write(userVM, parcel, i, new IdentityCollection());
    }

    public static void write(AccountVM accountvm, Parcel parcel, int i, IdentityCollection identityMap)
    {
        // Already written instances are sent as their id only.
        int j = identityMap.getKey(accountvm);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identityMap.put(accountvm));
            if(accountvm.password == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                // The password value is written into the parcel as a plain string.
                parcel.writeString(accountvm.password.get());
            }
            if(accountvm.name == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeString(accountvm.name.get());
            }
            // The nested user goes between name and email; read must keep the same position.
            mUser$$Parcelable.write(accountvm.user, parcel, i, identityMap);
            if(accountvm.email == null)
                parcel.writeInt(-1);
            else
            {
                parcel.writeInt(1);
                parcel.writeString(accountvm.email.get());
            }
        }
    }

    public static AccountVM read(Parcel parcel, IdentityCollection identityMap)
    {
        int i = parcel.readInt();
        if(identityMap.containsKey(i))
        {
            // A reserved but unfinished id means the object refers to itself while being built,
            // which cannot be resolved.
            if(identityMap.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (AccountVM)identityMap.get(i);
        } else
        {
            int j = identityMap.reserve();
            AccountVM accountvm = new AccountVM();
            // Registered before fields are read so nested mUser references back to it resolve.
            identityMap.put(j, accountvm);
            accountvm.password = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            accountvm.name = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            accountvm.user = mUser$$Parcelable.read(parcel, identityMap);
            accountvm.email = parcel.readInt() < 0 ? null : new ObservableField<>(parcel.readString());
            identityMap.put(i, accountvm);
            return accountvm;
        }
    }

    public static final android.os.Parcelable.Creator<UserVM$$Parcelable> CREATOR = new android.os.Parcelable.Creator<UserVM$$Parcelable>() {

        public UserVM$$Parcelable createFromParcel(Parcel parcel)
        {
            return new UserVM$$Parcelable(UserVM$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public UserVM$$Parcelable[] newArray(int i)
        {
            return new UserVM$$Parcelable[i];
        }

    };
    private AccountVM userVM;

}
