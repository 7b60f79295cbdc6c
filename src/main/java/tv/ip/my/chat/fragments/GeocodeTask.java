/*
 * Turns a latitude and longitude into a short place label on a background thread and shows it on a
 * profile screen. doInBackground reverse-geocodes the point, picks the locality or sub-admin area,
 * appends a short admin area and the country code, and returns the label or null. onPostExecute,
 * on the main thread, writes the label into owner.cityNameView, reveals owner.mapView and clears
 * owner.locationTask.
 */
package tv.ip.my.chat.fragments;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public final class GeocodeTask extends AsyncTask {
    public final ProfileFragment owner;
    /**
     * Held weakly so a pending lookup does not keep the activity alive. If the reference is
     * cleared, the lookup is skipped and the label comes back empty.
     */
    public final WeakReference<FragmentActivity> activityRef;

    public GeocodeTask(final ProfileFragment owner, final FragmentActivity activity) {
        this.owner = owner;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public final Object doInBackground(final Object[] params) {
        String result = null;
        try {
            String s = "";
            if (activityRef.get() != null) {
                final Geocoder geocoder = new Geocoder((Context) activityRef.get(), Locale.getDefault());
                List<Address> list = geocoder.getFromLocation(((Double[]) params)[0], ((Double[]) params)[1], 1);
                // No address found for the point means no label.
                if (list.size() == 0) {
                    return null;
                }
                List<Address> list2;
                // The label starts with the locality, or else the sub-admin area. When only the
                // admin area or the country name is present, that value is used for the second
                // lookup but is not put at the front of the label.
                if(list.get(0).getLocality() != null) {
                    list2 = geocoder.getFromLocationName(list.get(0).getLocality(), 1);
                    s = list.get(0).getLocality() + "";
                } else {
                    if(list.get(0).getSubAdminArea() == null) {
                        if(list.get(0).getAdminArea() != null) {
                            list2 = geocoder.getFromLocationName(list.get(0).getAdminArea(), 1);
                        } else {
                            if(list.get(0).getCountryName() == null) {
                                return null;
                            }
                            list2 = geocoder.getFromLocationName(list.get(0).getCountryName(), 1);
                        }
                    } else {
                        list2 = geocoder.getFromLocationName(list.get(0).getSubAdminArea(), 1);
                        s = list.get(0).getSubAdminArea() + "";
                    }
                }
                // Only admin areas of five characters or fewer are appended, so short codes join
                // the label and long names do not. Example: locality "Campinas", admin area "SP"
                // and country code "BR" give "Campinas, SP, BR".
                if (list.get(0).getAdminArea() != null && list.get(0).getAdminArea().length() <= 5) {
                    if (s.length() > 0) {
                        s += ", ";
                    }
                    s += list.get(0).getAdminArea();
                }
                if (list.get(0).getCountryCode() != null) {
                    if (s.length() > 0) {
                        s += ", ";
                    }
                    s += list.get(0).getCountryCode();
                }
                // The forward lookup's coordinates are read and then dropped. An empty list2
                // throws here, and the catch turns that into a null result.
                list2.get(0).getLatitude();
                list2.get(0).getLongitude();
            }
            result = s;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public final void onPostExecute(final Object o) {
        final String s = (String) o;
        if(s != null && owner.getActivity() != null) {
            if(owner.cityNameView != null) {
                owner.cityNameView.setText(s);
            }
            if(owner.mapView != null) {
                owner.mapView.setVisibility(View.VISIBLE);
            }
        }
        // Cleared on every path, so owner.locationTask is null once the task finishes.
        owner.locationTask = null;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }
}
