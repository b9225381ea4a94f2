/*
 * Each time the row's view is bound, the stored integer is loaded into the bar and the stored
 * switch into the box. The bar's value is then written back on every change.
 */
package com.beltedex.aquriumhorrorskull;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

/**
 * A preference with a check box and a bar. The box is stored as "seekBarEnabled" + index by
 * SeekBarCheckListener; the bar's value is stored under the preference's own key.
 */
class SeekBarPref extends Preference implements SeekBar.OnSeekBarChangeListener {
    SeekBar seekBar;
    final int index;
    private final int max;
    private final int defaultValue;


    SeekBarPref(Context context, String key, int index, int max, int defaultValue, CharSequence title) {
        super(context);
        setKey(key);
        setTitle(title);
        setLayoutResource(R.layout.seekbar_pref);
        this.index = index;
        this.max = max;
        this.defaultValue = defaultValue;
    }


    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The box key is built from index alone, so prefs with the same index share one switch. A
        // missing value counts as enabled.
        boolean enabled = getSharedPreferences().getBoolean("seekBarEnabled" + index, true);
        seekBar = view.findViewById(R.id.seekBar);
        // Listeners are cleared first so that loading the stored values runs neither
        // onProgressChanged nor SeekBarCheckListener.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(max);
        // Uses the constructor's default until a value has been stored.
        seekBar.setProgress(getPersistedInt(defaultValue));
        seekBar.setEnabled(enabled);
        seekBar.setOnSeekBarChangeListener(this);
        CheckBox box = view.findViewById(R.id.enabled);
        box.setOnCheckedChangeListener(null);
        box.setChecked(enabled);
        box.setOnCheckedChangeListener(new SeekBarCheckListener(this));
    }


    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Persists on every change, also in the middle of a drag.
        persistInt(progress);
    }


    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }


    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }


    // Widened to this package so that SeekBarCheckListener can refresh the view.
    @Override
    protected void notifyChanged() {
        super.notifyChanged();
    }
}
