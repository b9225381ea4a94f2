/*
 * Builds the settings screen after loading settings.xml. The volume bar comes first, then one bar
 * per flock layer of the scene, each keyed by layer index.
 */
package com.beltedex.aquriumhorrorskull;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;

/**
 * The wallpaper's settings: the switches of settings.xml, the sound switch with its volume, and
 * the count and switch of each flock layer of the scene. They take effect on the next start.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        getPreferenceScreen().addPreference(new SeekBarPref(this, "volumeLevel", 0, 100, 50, getString(R.string.sound)));
        SceneAssets scene = SceneAssets.getInstance();
        // The wallpaper may not have loaded the scene in this process yet. It is then loaded for
        // the display size so its layers can be listed.
        if (scene.sprites == null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            scene.loadScene(this, metrics.widthPixels, metrics.heightPixels);
        }
        for (int index = 0; index < scene.sprites.size(); index++) {
            SpriteConfig config = (SpriteConfig) scene.sprites.get(index);
            if (config.isMultiple()) {
                // The same defaults as WallpaperEngine.spawnSprites.
                int count = config.getType() == SpriteType.RAIN || config.getType() == SpriteType.SNOWFALL ? 100
                        : ((String) scene.spriteNames.get(index)).contains("_random") ? 50 : 10;
                // The title is formatted with the layer index and the lower-cased type name.
                String title = getString(R.string.layer_count, index, config.getType().name().toLowerCase());
                // The keys "seekBar" + index and "seekBarEnabled" + index tie each bar to the
                // layer at that index, with a range of 0 to 200.
                getPreferenceScreen().addPreference(new SeekBarPref(this, "seekBar" + index, index, 200, count, title));
            }
        }
    }
}
