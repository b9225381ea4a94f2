/*
 * Particle's scene constructor groups these kinds into falling, rising, horizontal, wandering and
 * still movers.
 */
package com.beltedex.aquriumhorrorskull;

/**
 * What a sprite is, read from its asset name; it decides how the sprite moves.
 */
enum SpriteType {
    FIREFLY, STAR, BUTTERFLY, BUBBLE, LEAF, CLOUD, FISH, BIRD, DIAMOND, FLOWER, HEART, SNOW, COFFEE, NUT, RAIN,
    SNOWFALL, PUMPKIN, SPIDER, BAT, METEOR, STATIC
}
