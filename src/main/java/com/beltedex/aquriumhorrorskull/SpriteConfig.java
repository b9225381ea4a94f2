/*
 * The scene parser fills this plain holder token by token, and Particle reads it for size, motion
 * and drawing. Any field no token sets keeps its default.
 */
package com.beltedex.aquriumhorrorskull;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * The settings of one sprite layer, parsed from the tokens of its asset name. The defaults keep a
 * sprite drawable: one frame, 10 percent of the screen height, STATIC.
 */
class SpriteConfig {
    private String name;
    private SpriteType type = SpriteType.STATIC;
    /**
     * Stays null without a behaviour token, and Particle then draws with no transform.
     */
    private SpriteBehavior behavior;
    /**
     * Must stay at least 1, since Particle divides the strip width by it and takes the frame index
     * modulo it.
     */
    private int frames = 1;
    /**
     * Height in percent of the screen height: 25 on an 800 px screen gives 200 px.
     */
    private int percent = 10;
    /**
     * Returned live by getOffsets; Particle adds all entries on each axis.
     */
    private final ArrayList<Point> offsets = new ArrayList<>();
    private boolean trail;
    private boolean sinusoidal;
    /**
     * Particle treats any value below 1 as 1.
     */
    private int durationMs = 100;
    private int gravity;
    private int wind;

    /**
     * A layer of any moving kind is a flock, spawned in the number the settings store; a STATIC
     * layer is one sprite.
     */
    boolean isMultiple() {
        // A type token alone therefore makes a layer a flock, and SettingsActivity offers it a
        // count bar.
        return type != SpriteType.STATIC;
    }

    String getName() { return name; }
    void setName(String name) { this.name = name; }
    SpriteType getType() { return type; }
    void setType(SpriteType type) { this.type = type; }
    SpriteBehavior getBehavior() { return behavior; }
    void setBehavior(SpriteBehavior behavior) { this.behavior = behavior; }
    int getFrames() { return frames; }
    void setFrames(int frames) { this.frames = frames; }
    int getPercent() { return percent; }
    void setPercent(int percent) { this.percent = percent; }
    /** Start offsets in percent of the sprite's free room, -50 to 50, from the centre. */
    ArrayList<Point> getOffsets() { return offsets; }
    void addOffset(Point offset) { offsets.add(offset); }
    boolean isTrail() { return trail; }
    void setTrail(boolean trail) { this.trail = trail; }
    boolean isSinusoidal() { return sinusoidal; }
    void setSinusoidal(boolean sinusoidal) { this.sinusoidal = sinusoidal; }
    /** Time per frame of the strip, in ms. */
    int getDurationMs() { return durationMs; }
    void setDurationMs(int durationMs) { this.durationMs = durationMs; }
    /** Pixels per step downwards, negative upwards. */
    int getGravity() { return gravity; }
    void setGravity(int gravity) { this.gravity = gravity; }
    /** Pixels per step to the right, negative to the left. */
    int getWind() { return wind; }
    void setWind(int wind) { this.wind = wind; }
}
