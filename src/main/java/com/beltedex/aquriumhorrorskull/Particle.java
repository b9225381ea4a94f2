/*
 * Each Particle is one moving sprite. The scene constructor makes a layer sprite and the burst
 * constructor makes a touch effect, and each keeps its own position, speed and direction in
 * pixels. move advances one step and, for a flock, wraps the sprite round its area. draw picks the
 * strip frame from the uptime clock and paints it with its trail and transform. Callers read and
 * set position and direction and give a speed boost for a push. A fish that ends a pass stays
 * still until setCanMove(true) is called.
 */
package com.beltedex.aquriumhorrorskull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Random;

/**
 * One sprite on screen. Its strip's frames play in turn and it moves as its config says: by its
 * type, gravity, wind and sine sway, and faster away from a touch for a while after a push.
 */
class Particle {
    /**
     * One generator, shared by all particles, for start points, directions, turns and rest times.
     */
    private static final Random random = new Random();
    private final Bitmap strip;
    private final SpriteConfig config;
    private final int layer;
    private final int areaWidth;
    private final int areaHeight;
    private final int width;
    private final int height;
    private final boolean burst;
    /**
     * Wall-clock time, not uptime, read through getCreatedTime.
     */
    private final long createdTime = System.currentTimeMillis();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Last positions, oldest first, drawn fading behind a sprite with a trail.
     */
    private final ArrayList<Point> trail = new ArrayList<>();
    private int x;
    private int y;
    private int speedX;
    private int speedY;
    private int directionX = 1;
    private int directionY = 1;
    /**
     * 1 for kinds that always fall, -1 for kinds that always rise, 0 for the others.
     */
    private int naturalDirectionY;
    /**
     * Set only for the kinds the switch leaves to default (FIREFLY, STAR, BUTTERFLY, PUMPKIN),
     * which turn on each axis now and then.
     */
    private boolean wanders;
    /**
     * Extra pixels per step while fleeing, counted down by move.
     */
    private int speedBoost;
    private boolean canMove = true;
    /**
     * Uptime in ms at which a resting fish's rest ends.
     */
    private long waitUntil;
    /**
     * Counted even while the sprite cannot move, so sway, rotation and swing go on during a rest.
     */
    private int steps;


    private Particle(Bitmap strip, SpriteConfig config, int layer, int areaWidth, int areaHeight, boolean burst) {
        this.strip = strip;
        this.config = config;
        this.layer = layer;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
        this.burst = burst;
        // The frame width is truncated: a 400 px strip of 2 frames gives 200 px frames. frames
        // must be at least 1.
        this.width = strip.getWidth() / config.getFrames();
        this.height = strip.getHeight();
    }


    /**
     * A scene sprite, moving in the area; a flock wraps round it. A flock starts at a random point
     * of the place, a single sprite where its offsets put it in the place (the area when the place
     * is 0). An offset on one axis, as from an edge token, fixes that axis for a flock too.
     */
    Particle(Context context, int layer, Bitmap strip, SpriteConfig config, int areaWidth, int areaHeight, int placeWidth, int placeHeight) {
        this(strip, config, layer, areaWidth, areaHeight, false);
        // Base speed grows with the area: 800 px high gives 2 px per step, and anything under 800
        // gives 1.
        int speed = Math.max(1, areaHeight / 400);
        switch (config.getType()) {
            case STATIC:
                break;
            case RAIN:
            case SNOW:
            case SNOWFALL:
            case LEAF:
            case NUT:
            case FLOWER:
            case DIAMOND:
            case SPIDER:
                this.speedY = speed;
                this.naturalDirectionY = 1;
                break;
            case BUBBLE:
            case HEART:
            case COFFEE:
                this.speedY = speed;
                this.naturalDirectionY = -1;
                break;
            case FISH:
            case BIRD:
            case BAT:
            case CLOUD:
            case METEOR:
                this.speedX = speed;
                // Horizontal travellers start left or right at random. Because directionY stays 1,
                // a METEOR also drops at the same speed.
                this.directionX = random.nextBoolean() ? 1 : -1;
                if (config.getType() == SpriteType.METEOR) {
                    this.speedY = speed;
                }
                break;
            default:
                this.wanders = true;
                this.speedX = speed;
                this.speedY = speed;
                this.directionX = random.nextBoolean() ? 1 : -1;
                this.directionY = random.nextBoolean() ? 1 : -1;
        }
        // Falling and rising kinds take their fixed vertical direction, while the others keep the
        // random or default value set above.
        if (this.naturalDirectionY != 0) {
            this.directionY = this.naturalDirectionY;
        }
        int offsetX = 0;
        int offsetY = 0;
        // Several offset tokens add up on each axis.
        for (Point offset : config.getOffsets()) {
            offsetX += offset.x;
            offsetY += offset.y;
        }
        int roomWidth = placeWidth > 0 ? placeWidth : areaWidth;
        int roomHeight = placeHeight > 0 ? placeHeight : areaHeight;
        boolean flock = config.isMultiple();
        // A single sprite, or a flock with an x offset, is centred in the room and shifted by
        // offset percent of the free room. With room 960 and width 200, offset 0 gives 380, -50
        // gives 0 and 50 gives 760.
        this.x = flock && offsetX == 0 ? random.nextInt(Math.max(1, roomWidth)) : roomWidth / 2 - width / 2 + offsetX * (roomWidth - width) / 100;
        // The same on y: with room 800, height 200 and offset 10, y is 300 + 60 = 360.
        this.y = flock && offsetY == 0 ? random.nextInt(Math.max(1, roomHeight)) : roomHeight / 2 - height / 2 + offsetY * (roomHeight - height) / 100;
    }


    /**
     * A burst particle, starting centred on the touch. Fireworks (value 1 to 10) fly out from it
     * at value * 36 degrees; a spark (value 0) flies on along the drag from the previous touch,
     * and only falls with its gravity when there was none (-1).
     */
    Particle(Context context, Bitmap strip, SpriteConfig config, int screenWidth, int screenHeight, float value, int fromX, int fromY, int toX, int toY) {
        this(strip, config, -1, screenWidth, screenHeight, true);
        this.x = toX - width / 2;
        this.y = toY - height / 2;
        double velocityX = 0;
        double velocityY = 0;
        if (value > 0) {
            // value * PI / 5 radians is value * 36 degrees. With y growing downwards, value 1
            // heads down-right and value 5 straight left (cos -1, sin about 0).
            double angle = value * Math.PI / 5;
            // A screen 800 px high gives 8 px per step.
            int speed = Math.max(1, screenHeight / 100);
            velocityX = Math.cos(angle) * speed;
            velocityY = Math.sin(angle) * speed;
        } else if (fromX >= 0) {
            // A quarter of the drag per step, so a 100 px drag to the right gives 25 px per step.
            velocityX = (toX - fromX) / 4.0;
            velocityY = (toY - fromY) / 4.0;
        }
        // Signed velocities are split into a direction of plus or minus 1 and a rounded whole
        // speed, as move expects. A velocity under 0.5 becomes speed 0.
        this.directionX = velocityX < 0 ? -1 : 1;
        this.directionY = velocityY < 0 ? -1 : 1;
        this.speedX = (int) Math.round(Math.abs(velocityX));
        this.speedY = (int) Math.round(Math.abs(velocityY));
    }


    /**
     * One step. A flock wraps round its area; a fish that leaves it ends a pass and waits 1 to 3
     * seconds, and longer until its layer lets it go.
     */
    void move(int offsetX) {
        this.steps++;
        if (!this.canMove) {
            return;
        }
        // Wind and gravity are not scaled by direction, so they also move a sprite whose speed is
        // 0.
        int dx = this.directionX * this.speedX + this.config.getWind();
        int dy = this.directionY * this.speedY + this.config.getGravity();
        if (this.speedBoost > 0) {
            dx += this.directionX * this.speedBoost;
            dy += this.directionY * this.speedBoost;
            this.speedBoost--;
            // A push may turn a falling or rising sprite the other way, and it resumes its fixed
            // direction when the boost runs out.
            if (this.speedBoost == 0 && this.naturalDirectionY != 0) {
                this.directionY = this.naturalDirectionY;
            }
        }
        if (this.config.isSinusoidal()) {
            // Sways up to 3 px per step either way, with a period of about 50 steps (2 * PI * 8).
            dx += (int) Math.round(3 * Math.sin(this.steps / 8.0));
        }
        if (this.config.isTrail()) {
            // The position is recorded before the step, so the trail lags behind the sprite. Past
            // five points the oldest is dropped.
            this.trail.add(new Point(this.x, this.y));
            if (this.trail.size() > 5) {
                this.trail.remove(0);
            }
        }
        this.x += dx;
        this.y += dy;
        // Each axis of a wanderer flips with a separate 1 in 100 chance per step.
        if (this.wanders && random.nextInt(100) == 0) {
            this.directionX = -this.directionX;
        }
        if (this.wanders && random.nextInt(100) == 0) {
            this.directionY = -this.directionY;
        }
        // Bursts, stamps and single sprites may leave the area freely; only flocks wrap round it.
        if (this.burst || this.config.getBehavior() == SpriteBehavior.STAMP || !this.config.isMultiple()) {
            return;
        }
        // Only a horizontal wrap ends a pass; a vertical wrap moves the sprite but leaves
        // passEnded as the x check set it.
        boolean passEnded = true;
        if (this.x > this.areaWidth) {
            // The sprite reappears just outside the opposite edge, so it slides back in. Past a
            // right edge of 960 it restarts at -width.
            this.x = -this.width;
        } else if (this.x < -this.width) {
            this.x = this.areaWidth;
        } else {
            passEnded = false;
        }
        if (this.y > this.areaHeight) {
            this.y = -this.height;
        } else if (this.y < -this.height) {
            this.y = this.areaHeight;
        }
        if (passEnded && this.config.getType() == SpriteType.FISH) {
            this.canMove = false;
            // The rest lasts 1000 to 2999 ms of uptime, but canMove stays false afterwards until
            // setCanMove(true).
            this.waitUntil = SystemClock.uptimeMillis() + 1000 + random.nextInt(2000);
        }
    }


    /**
     * Draws the current frame shifted by offsetX, with its trail and its behaviour's transform.
     * Nothing else moves a stamp, so a stamp takes its step here.
     */
    void draw(Canvas canvas, int offsetX) {
        if (this.config.getBehavior() == SpriteBehavior.STAMP) {
            move(offsetX);
        }
        // The frame comes from the uptime clock, not from steps, so sprites sharing a config
        // animate together. With 250 ms frames on 2 frames, 0 to 249 ms shows frame 0, 250 to 499
        // ms frame 1, then frame 0 again. The max guards against a zero duration.
        int frame = (int) (SystemClock.uptimeMillis() / Math.max(1, this.config.getDurationMs()) % this.config.getFrames());
        Rect source = new Rect(frame * this.width, 0, (frame + 1) * this.width, this.height);
        for (int i = 0; i < this.trail.size(); i++) {
            Point point = this.trail.get(i);
            // Alpha rises from the oldest point to the newest and never reaches full. With five
            // points it is 36, 72, 109, 145 and 182.
            this.paint.setAlpha(255 * (i + 1) / (this.trail.size() + 2));
            canvas.drawBitmap(this.strip, source, new Rect(point.x + offsetX, point.y, point.x + offsetX + this.width, point.y + this.height), this.paint);
        }
        // Reset after the trail so the sprite itself is drawn opaque.
        this.paint.setAlpha(255);
        int left = this.x + offsetX;
        float centreX = left + this.width / 2f;
        float centreY = this.y + this.height / 2f;
        float swing = (float) Math.sin(this.steps / 10.0);
        // save and restore keep the transform to this sprite alone.
        canvas.save();
        if (this.config.getBehavior() == SpriteBehavior.ROTATE) {
            // Turns 2 degrees per step, a full turn every 180 steps.
            canvas.rotate(this.steps * 2 % 360, centreX, centreY);
        } else if (this.config.getBehavior() == SpriteBehavior.PENDULUM) {
            // Swings up to 20 degrees either way about its top centre.
            canvas.rotate(20 * swing, centreX, this.y);
        } else if (this.config.getBehavior() == SpriteBehavior.SCALE) {
            // Grows and shrinks by up to 20 percent about its centre.
            canvas.scale(1 + 0.2f * swing, 1 + 0.2f * swing, centreX, centreY);
        } else if (this.config.getBehavior() == SpriteBehavior.PRESS) {
            // Squashes up to 20 percent in height towards its bottom edge, which stays in place.
            canvas.scale(1, 1 - 0.2f * Math.abs(swing), centreX, this.y + this.height);
        }
        canvas.drawBitmap(this.strip, source, new Rect(left, this.y, left + this.width, this.y + this.height), this.paint);
        canvas.restore();
    }


    int getX() {
        return this.x;
    }

    int getY() {
        return this.y;
    }

    void setX(int x) {
        this.x = x;
    }

    void setY(int y) {
        this.y = y;
    }

    int getWidth() {
        return this.width;
    }

    int getHeight() {
        return this.height;
    }

    int getDirectionX() {
        return this.directionX;
    }

    int getDirectionY() {
        return this.directionY;
    }

    void setDirectionX(int directionX) {
        this.directionX = directionX;
    }

    void setDirectionY(int directionY) {
        this.directionY = directionY;
    }

    /**
     * A push: the sprite flees along its direction this many pixels per step faster, one less
     * each step.
     */
    void setSpeedBoost(int speedBoost) {
        this.speedBoost = speedBoost;
    }

    boolean isTouchable() {
        // Bursts and STATIC sprites ignore touches.
        return !this.burst && this.config.getType() != SpriteType.STATIC;
    }

    boolean isFleeing() {
        return this.speedBoost > 0;
    }

    SpriteType getKind() {
        return this.config.getType();
    }

    int getLayer() {
        return this.layer;
    }

    /**
     * True while a fish rests after a pass.
     */
    boolean isWaiting() {
        // After the rest this turns false, but the sprite still does not move until
        // setCanMove(true).
        return !this.canMove && SystemClock.uptimeMillis() < this.waitUntil;
    }

    void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    long getCreatedTime() {
        return this.createdTime;
    }
}
