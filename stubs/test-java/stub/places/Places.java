/*
 * Stands in for the geocoding service behind android.location.Geocoder: on a phone the platform
 * asks a backend over the network for the address of a point, and this machine has none. A
 * Robolectric shadow of Geocoder (named in robolectric.properties, so every Geocoder the app makes
 * uses it) that answers getFromLocation from the places tests add: those within 100 m of the
 * point, nearest first; an empty list where no place is known, as the service answers there.
 */
package stub.places;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class Places {
    private static final List<Address> known = new ArrayList<>();

    /** Adds a place at this point with its address lines. */
    public static synchronized void add(double latitude, double longitude, String... lines) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        for (int i = 0; i < lines.length; i++) address.setAddressLine(i, lines[i]);
        known.add(address);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        synchronized (Places.class) {
            List<Address> near = new ArrayList<>();
            for (Address a : known) if (metres(a, latitude, longitude) <= 100) near.add(a);
            near.sort(Comparator.comparingDouble(a -> metres(a, latitude, longitude)));
            return new ArrayList<>(near.subList(0, Math.min(maxResults, near.size())));
        }
    }

    private static float metres(Address a, double latitude, double longitude) {
        float[] result = new float[1];
        Location.distanceBetween(latitude, longitude, a.getLatitude(), a.getLongitude(), result);
        return result[0];
    }
}
