/*
 * Builds the settings screen from the preferences XML and then fills the city list at run time,
 * because its choices come from Utils and not from the resource.
 */
package com.taldetia.calendar.fragment;

import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.taldetia.calendar.R;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;

import java.util.LinkedHashMap;

/**
 * The settings screen over the default SharedPreferences that Utils reads: city, theme, Islamic
 * date offset and prayer-time method.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);

        // The cities come from the data file, so the list is filled here in its order.
        LinkedHashMap<String, String> cities = Utils.getInstance(getContext()).getCities();
        ListPreference location = (ListPreference) findPreference("Location");
        // Labels come from the map's values and stored values from its keys; the LinkedHashMap
        // gives both in the same order, so label i and value i belong to the same city.
        location.setEntries(cities.values().toArray(new CharSequence[cities.size()]));
        location.setEntryValues(cities.keySet().toArray(new CharSequence[cities.size()]));
    }
}
