/*
 * Particle.draw makes the first four into canvas transforms; STAMP steps there.
 */
package com.beltedex.aquriumhorrorskull;

/**
 * How a sprite is drawn or used beside its movement, read from its asset name.
 */
enum SpriteBehavior {
    ROTATE, PENDULUM, SCALE, PRESS, FIREWORK, STAMP
}
