/*
 * Handles a preference checkbox toggle: enables or disables that preference's seek bar, commits
 * the state under "seekBarEnabled" plus its index, then calls notifyChanged so the preference
 * refreshes.
 */
package com.beltedex.aquriumhorrorskull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class SeekBarCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SeekBarPref pref;

    SeekBarCheckListener(SeekBarPref pref) {
        this.pref = pref;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(pref.getContext()).edit();
        pref.seekBar.setEnabled(isChecked);

        // Index 0 gives "seekBarEnabled0", which playRandomSound reads as the sound switch.
        editor.putBoolean("seekBarEnabled" + pref.index, isChecked);
        editor.commit();

        pref.notifyChanged();
    }
}
