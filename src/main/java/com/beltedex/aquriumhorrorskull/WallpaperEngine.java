/*
 * Runs a live wallpaper made of layered background bitmaps and animated Particle sprites, taken
 * from the SceneAssets singleton. Preferences can add one touch effect: an erasable glass overlay,
 * a web, sparks, fireworks, stamps or a static overlay, plus an optional scrolling mist strip.
 * onSurfaceChanged and onVisibilityChanged both call resetState and then, when visible,
 * startEngine, which loads the scene, builds sprites, starts the move loop and draws the first
 * frame. Two loops repost themselves and share the sprite list: moveSprites on the service's
 * moveHandler every 16 ms, and drawFrame on drawHandler while visible. onTouchEvent passes work to
 * the draw loop through shared fields: the trail lists, the burst and stamp lists, and
 * scrollOffset.
 */
package com.beltedex.aquriumhorrorskull;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Random;

class WallpaperEngine extends WallpaperService.Engine {
    final LiveWallpaperService service;
    /**
     * True from ACTION_DOWN until ACTION_UP; while it is set, every touch event extends the glass
     * trail, scrolls the scene or adds a spark.
     */
    private boolean touching;
    /**
     * Holds the result of loadScene. While it is false, moveSprites returns without reposting, so
     * the move loop stops. drawFrame draws nothing but still reposts itself.
     */
    private boolean ready;
    private int screenWidth;
    private int screenHeight;
    /**
     * Horizontal shift of a scene wider than the screen. startEngine centres it: a 1440-wide scene
     * on a 1080-wide screen gives (1440 - 1080) / 2 = 180. Dragging keeps it between 0 and
     * sceneWidth - screenWidth.
     */
    private int scrollOffset;
    /**
     * X position of the first of two mist copies drawn side by side. It counts down one pixel per
     * frame and returns to 0 after it passes minus the mist width.
     */
    private int mistOffset;
    private Bitmap background;
    /**
     * True for misted, drops and frozen glass and for the web. In these modes touches erase holes
     * in glassBitmap, and dragging does not scroll.
     */
    private boolean glassEnabled;
    /**
     * Scene x of the finger at ACTION_DOWN, which is screen x plus scrollOffset. A drag then sets
     * scrollOffset = touchStartX - current x.
     */
    private int touchStartX;
    private int touchX;
    private int touchY;
    /**
     * Previous spark position, used as the start point of the next spark. Both start at -1 and are
     * never reset.
     */
    private int lastTouchX = -1;
    private int lastTouchY = -1;
    /**
     * Scene particles built by spawnSprites. Each one's layer is its index into the parallel
     * SceneAssets sprite lists.
     */
    private ArrayList<Particle> sprites;
    /**
     * Stamps placed by taps. They are drawn without scroll and dropped once they leave the screen.
     */
    private ArrayList<Particle> stampSprites;
    /**
     * Spark and firework particles. drawFrame moves and draws them, and drops each one once it is
     * off screen or older than 1000 ms.
     */
    private ArrayList<Particle> burstSprites;
    /**
     * Set when a faded trail is removed. drawFrame then rebuilds glassBitmap from background,
     * which restores every erased area at once.
     */
    private boolean pathDirty;
    /**
     * Screen points of the drag in progress in glass mode.
     */
    private ArrayList<Point> currentTrail;
    /**
     * Finished trails, kept in step with trailFades: trailFades at index i is the number of frames
     * left for trails at index i.
     */
    private ArrayList<ArrayList<Point>> trails;
    private ArrayList<Integer> trailFades;
    /**
     * Set in onCreate to SRC_OUT with a transparent colour. Porter-Duff SRC_OUT gives source times
     * (1 - destination alpha), so drawing a transparent source clears the covered glass pixels and
     * lets the scene show through.
     */
    private Paint erasePaint;
    private Canvas glassCanvas;
    private Bitmap glassBitmap;
    private Bitmap mistBitmap;
    private boolean webEnabled;
    private boolean mistEnabled;
    private int trailLife;
    private Random random = new Random();
    /**
     * Radius of the erase circles in pixels, set on the first touch to 30 dp. For example, density
     * 2.0 gives (int)(60 + 0.5) = 60.
     */
    private int strokeRadius;
    private boolean sparksEnabled;
    private boolean fireworksEnabled;
    private boolean stampsEnabled;
    private GestureDetector gestureDetector;
    /**
     * "0" means no overlay. Any other value is the asset name given to loadFittedBitmap.
     */
    private String effectName;
    Context context;
    SharedPreferences prefs;
    /**
     * The same instances are used for posting and for removeCallbacks, so pending runs can be
     * cancelled.
     */
    private final Runnable drawRunnable = new DrawRunnable(this);
    private final Runnable moveRunnable = new MoveRunnable(this);
    private SceneAssets resources;


    /**
     * Engine is an inner class of WallpaperService, so its superclass constructor needs the outer
     * service instance, passed through service.super(). startEngine reloads prefs from the service
     * itself.
     */
    WallpaperEngine(LiveWallpaperService service) {
        service.super();
        this.service = service;
        context = service.getBaseContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        resources = SceneAssets.getInstance();
    }


    /**
     * drawFrame calls this inside its layer loop, so stamps are drawn once per layer in the same
     * frame. Each stamp is drawn before its bounds check, so it gets one last draw on the frame it
     * is removed.
     */
    private void drawStamps(Canvas canvas) {
        if (!(this.stampSprites != null && this.stampSprites.size() > 0)) {
            return;
        }
        // Stamps are dropped once they have left the screen in their direction of travel
        for (int j = this.stampSprites.size() - 1; j >= 0; j--) {
            this.stampSprites.get(j).draw(canvas, 0);
            // The exit test depends on the direction. A stamp moving down goes once y >
            // screenHeight, and one moving up goes once y < -height. The x axis works the same way
            // with screenWidth and width.
            if (this.stampSprites.get(j).getDirectionY() > 0 && this.stampSprites.get(j).getY() > this.screenHeight) {
                this.stampSprites.remove(this.stampSprites.get(j));
            } else if (this.stampSprites.get(j).getDirectionY() < 0 && this.stampSprites.get(j).getY() < (-this.stampSprites.get(j).getHeight())) {
                this.stampSprites.remove(this.stampSprites.get(j));
            } else if (this.stampSprites.get(j).getDirectionX() > 0 && this.stampSprites.get(j).getX() > this.screenWidth) {
                this.stampSprites.remove(this.stampSprites.get(j));
            } else if (this.stampSprites.get(j).getDirectionX() < 0 && this.stampSprites.get(j).getX() < (-this.stampSprites.get(j).getWidth())) {
                this.stampSprites.remove(this.stampSprites.get(j));
            }
        }
    }


    /**
     * Draws every sprite of one layer, then decides whether that layer's sprites may move. Layers
     * whose name is anchored to an edge (_left, _right, _top, _bottom) and snowfall sprites are
     * drawn at screen positions; the rest are shifted by -scrollOffset.
     */
    private void drawLayer(Canvas canvas, int layer) {
        if (this.sprites == null) {
            return;
        }
        boolean move = true;
        boolean firstFish = true;
        for (Particle particle : this.sprites) {
            if (particle.getLayer() == layer) {
                if (particle.getKind().equals(SpriteType.SNOWFALL) || ((String) this.resources.spriteNames.get(layer)).contains("_left") || ((String) this.resources.spriteNames.get(layer)).contains("_right") || ((String) this.resources.spriteNames.get(layer)).contains("_top") || ((String) this.resources.spriteNames.get(layer)).contains("_bottom")) {
                    particle.draw(canvas, 0);
                } else {
                    particle.draw(canvas, -this.scrollOffset);
                }
                // The first waiting fish found in a layer whose name contains "_group" clears
                // move. After that, nothing in the layer gets setCanMove(true) this frame; in
                // every other case all the layer's sprites are allowed to move.
                if (move && particle.getKind().equals(SpriteType.FISH) && ((String) this.resources.spriteNames.get(layer)).contains("_group") && firstFish && particle.isWaiting()) {
                    firstFish = false;
                    move = false;
                }
            }
        }
        if (move) {
            for (Particle particle : this.sprites) {
                if (particle.getLayer() == layer) {
                    particle.setCanMove(true);
                }
            }
        }
    }


    /**
     * Only sets effect flags to true. It relies on resetState, which both callers run first,
     * having cleared them. Screen size must already be stored, because loadScene, the bitmap loads
     * and spawnSprites all read it.
     */
    private void startEngine() {
        boolean glassActive = true;
        // ready is decided here, before any sprite exists, so both loops stay idle if the scene
        // fails to load.
        this.ready = this.resources.loadScene(this.context, this.screenWidth, this.screenHeight);
        this.stampSprites = new ArrayList<>();
        this.effectName = "0";
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.service);
        this.mistEnabled = this.prefs.getBoolean("mist_enabled", false);
        // The first enabled preference wins, in this order: web, sparks, fireworks, stamps, then
        // the five overlay names. So at most one touch effect is active; mist is read separately
        // and can be combined with any of them.
        if (this.prefs.getBoolean("web_enabled", false)) {
            this.webEnabled = true;
        } else if (this.prefs.getBoolean("sparks_enabled", false)) {
            this.sparksEnabled = true;
        } else if (this.prefs.getBoolean("fireworks_enabled", false)) {
            this.fireworksEnabled = true;
        } else if (this.prefs.getBoolean("stamps_enabled", false)) {
            this.stampsEnabled = true;
        } else if (this.prefs.getBoolean("drops_on_glass", false)) {
            this.effectName = "drops_on_glass";
        } else if (this.prefs.getBoolean("frozen_glass", false)) {
            this.effectName = "frozen_glass";
        } else if (this.prefs.getBoolean("misted_glass", false)) {
            this.effectName = "misted_glass";
        } else if (this.prefs.getBoolean("crash_glass", false)) {
            this.effectName = "crash_glass";
        } else if (this.prefs.getBoolean("overlay_enabled", false)) {
            this.effectName = "overlay";
        }
        if (!this.effectName.equals("0")) {
            // Only misted, drops and frozen glass stay erasable. crash_glass and overlay keep
            // glassEnabled false and are drawn from background as a static layer.
            if (!this.effectName.equals("misted_glass") && !this.effectName.equals("drops_on_glass") && !this.effectName.equals("frozen_glass")) {
                glassActive = false;
            }
            this.glassEnabled = glassActive;
            this.background = this.resources.loadFittedBitmap(this.context, this.effectName, this.screenWidth, this.screenHeight);
            if (this.glassEnabled) {
                // Erasing works on a mutable ARGB_8888 copy, so background stays whole and can
                // later restore the glass when pathDirty is set.
                this.glassBitmap = this.background.copy(Bitmap.Config.ARGB_8888, true);
                this.glassCanvas = new Canvas(this.glassBitmap);
            }
        }
        if (this.mistEnabled) {
            // The fog is sized to the scene dimensions in SceneAssets, not to the screen.
            this.mistBitmap = this.resources.loadFogBitmap(this.context, this.resources.screenWidth, this.resources.screenHeight);
        }
        // The web is checked after the overlay block and always turns the glass on, using the
        // "web_" asset.
        if (this.webEnabled) {
            this.glassEnabled = true;
            this.background = this.resources.loadFittedBitmap(this.context, "web_", this.screenWidth, this.screenHeight);
            this.glassBitmap = this.background.copy(Bitmap.Config.ARGB_8888, true);
            this.glassCanvas = new Canvas(this.glassBitmap);
        }
        spawnSprites();
        this.scrollOffset = (this.resources.screenWidth - this.screenWidth) / 2;
        // The first move step runs on a new thread. moveSprites then schedules every later step on
        // moveHandler.
        new Thread(this.moveRunnable).start();
        drawFrame();
    }


    /**
     * Uses the same anchoring rule as drawLayer, so a sprite moves in the same coordinate space it
     * is drawn in.
     */
    final void moveSprites() {
        if (!this.ready) {
            return;
        }
        if (this.sprites != null) {
            for (Particle particle : this.sprites) {
                if (((String) this.resources.spriteNames.get(particle.getLayer())).contains("_left") || ((String) this.resources.spriteNames.get(particle.getLayer())).contains("_right") || ((String) this.resources.spriteNames.get(particle.getLayer())).contains("_top") || ((String) this.resources.spriteNames.get(particle.getLayer())).contains("_bottom") || particle.getKind().equals(SpriteType.SNOWFALL)) {
                    particle.move(0);
                } else {
                    particle.move(-this.scrollOffset);
                }
            }
        }
        // Removing before posting leaves at most one pending move. 16 ms gives about 60 steps per
        // second.
        this.service.moveHandler.removeCallbacks(this.moveRunnable);
        this.service.moveHandler.postDelayed(this.moveRunnable, 16);
    }


    /**
     * Builds one Particle per single sprite and a counted crowd for each "multiple" sprite. Both
     * indexes run over the parallel SceneAssets lists of bitmaps, configs and names.
     */
    private void spawnSprites() {
        int numSprites;
        this.sprites = new ArrayList<>();
        for (int index = 0; index < this.resources.spriteBitmaps.size(); index++) {
            if (!((SpriteConfig) this.resources.sprites.get(index)).isMultiple()) {
                if (((String) this.resources.spriteNames.get(index)).contains("_left") || ((String) this.resources.spriteNames.get(index)).contains("_right") || ((String) this.resources.spriteNames.get(index)).contains("_top") || ((String) this.resources.spriteNames.get(index)).contains("_bottom")) {
                    // Edge-anchored singles get 0 for the scene size; the others get the full
                    // scene size.
                    this.sprites.add(new Particle(this.context, index, (Bitmap) this.resources.spriteBitmaps.get(index), (SpriteConfig) this.resources.sprites.get(index), this.screenWidth, this.screenHeight, 0, 0));
                } else {
                    this.sprites.add(new Particle(this.context, index, (Bitmap) this.resources.spriteBitmaps.get(index), (SpriteConfig) this.resources.sprites.get(index), this.screenWidth, this.screenHeight, this.resources.screenWidth, this.resources.screenHeight));
                }
            } else if (this.prefs.getBoolean("seekBarEnabled" + index, true)) {
                if (((SpriteConfig) this.resources.sprites.get(index)).getType().equals(SpriteType.RAIN) || ((SpriteConfig) this.resources.sprites.get(index)).getType().equals(SpriteType.SNOWFALL)) {
                    // These are the default counts when no "seekBar" + index value is saved: 100
                    // for rain or snowfall, 50 for "_random" names and 10 otherwise. For example,
                    // an unsaved rain layer at index 2 spawns 100 particles.
                    numSprites = 100;
                } else if (((String) this.resources.spriteNames.get(index)).contains("_random")) {
                    numSprites = 50;
                } else {
                    numSprites = 10;
                }
                int val = this.prefs.getInt("seekBar" + index, numSprites);
                if (((SpriteConfig) this.resources.sprites.get(index)).getType().equals(SpriteType.SNOWFALL)) {
                    for (int i = 0; i < val; i++) {
                        // Snowfall particles are bounded by the screen itself, matching how
                        // drawLayer and moveSprites treat snowfall without scroll.
                        this.sprites.add(new Particle(this.context, index, (Bitmap) this.resources.spriteBitmaps.get(index), (SpriteConfig) this.resources.sprites.get(index), this.screenWidth, this.screenHeight, this.screenWidth, this.screenHeight));
                    }
                } else if (((String) this.resources.spriteNames.get(index)).contains("_left") || ((String) this.resources.spriteNames.get(index)).contains("_right") || ((String) this.resources.spriteNames.get(index)).contains("_top") || ((String) this.resources.spriteNames.get(index)).contains("_bottom")) {
                    for (int i = 0; i < val; i++) {
                        // Edge-anchored crowds get a span of twice the screen width and no scene
                        // size.
                        this.sprites.add(new Particle(this.context, index, (Bitmap) this.resources.spriteBitmaps.get(index), (SpriteConfig) this.resources.sprites.get(index), this.screenWidth * 2, this.screenHeight, 0, 0));
                    }
                } else {
                    for (int i = 0; i < val; i++) {
                        this.sprites.add(new Particle(this.context, index, (Bitmap) this.resources.spriteBitmaps.get(index), (SpriteConfig) this.resources.sprites.get(index), this.resources.screenWidth, this.screenHeight, this.resources.screenWidth, 0));
                    }
                }
            }
        }
    }


    /**
     * Cancels both loops, stops sound and releases the scene, bitmaps, trails and every effect
     * flag, so that startEngine begins from nothing. mistEnabled is left alone because startEngine
     * reads it again.
     */
    private void resetState() {
        this.service.moveHandler.removeCallbacks(this.moveRunnable);
        this.service.drawHandler.removeCallbacks(this.drawRunnable);
        this.resources.stopSound();
        this.ready = false;
        this.resources.clear();
        this.glassEnabled = false;
        this.background = null;
        this.pathDirty = false;
        this.sprites = null;
        this.currentTrail = new ArrayList<>();
        // Frames a live trail keeps being erased before all but its last point are cleared.
        this.trailLife = 100;
        this.trails = new ArrayList<>();
        this.trailFades = new ArrayList<>();
        this.glassBitmap = null;
        this.webEnabled = false;
        this.effectName = "0";
        this.sparksEnabled = false;
        this.fireworksEnabled = false;
        this.stampsEnabled = false;
        // Asks for a collection after the large bitmaps have been dropped.
        System.gc();
    }


    /**
     * Composes one frame when ready and a canvas can be locked. It then reposts itself while
     * visible, so it draws frame after frame with no delay between posts.
     */
    void drawFrame() {
        SurfaceHolder holder = getSurfaceHolder();
        Canvas canvas = null;
        if (this.ready) {
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.BLACK);
                    // Walks the longer of the two layer lists. Background i is drawn before sprite
                    // layer i, so each sprite layer sits above its background and below the next
                    // one.
                    int imageCount = this.resources.backgroundBitmaps.size() > this.resources.spriteBitmaps.size() ? this.resources.backgroundBitmaps.size() : this.resources.spriteBitmaps.size();
                    for (int layer = 0; layer < imageCount; layer++) {
                        if (layer < this.resources.backgroundBitmaps.size()) {
                            if (layer == 0) {
                                // Layer 0 scrolls with scrollOffset and is centred vertically. For
                                // example, a 2000-high bitmap on a 1920-high screen is drawn at y
                                // = -(2000 - 1920) / 2 = -40.
                                canvas.drawBitmap((Bitmap) this.resources.backgroundBitmaps.get(layer), 
                                    (float) (-this.scrollOffset), 
                                    (float) (-(((Bitmap) this.resources.backgroundBitmaps.get(layer)).getHeight() - this.screenHeight) / 2), null);
                            } else if (((String) this.resources.backgroundNames.get(layer)).contains("_top")) {
                                // _top layers are pinned to the top edge and _bottom layers to the
                                // bottom edge. Both, like the default case, are centred
                                // horizontally and ignore scrollOffset.
                                canvas.drawBitmap((Bitmap) this.resources.backgroundBitmaps.get(layer), 
                                    (float) (-(((Bitmap) this.resources.backgroundBitmaps.get(layer)).getWidth() - this.screenWidth) / 2), 0.0f, null);
                            } else if (((String) this.resources.backgroundNames.get(layer)).contains("_bottom")) {
                                canvas.drawBitmap((Bitmap) this.resources.backgroundBitmaps.get(layer), 
                                    (float) (-(((Bitmap) this.resources.backgroundBitmaps.get(layer)).getWidth() - this.screenWidth) / 2), 
                                    (float) (this.screenHeight - ((Bitmap) this.resources.backgroundBitmaps.get(layer)).getHeight()), null);
                            } else {
                                canvas.drawBitmap((Bitmap) this.resources.backgroundBitmaps.get(layer), 
                                    (float) (-(((Bitmap) this.resources.backgroundBitmaps.get(layer)).getWidth() - this.screenWidth) / 2), 
                                    (float) (-(((Bitmap) this.resources.backgroundBitmaps.get(layer)).getHeight() - this.screenHeight) / 2), null);
                            }
                        }
                        if (layer < this.resources.spriteBitmaps.size()) {
                            drawLayer(canvas, layer);
                        }
                        drawStamps(canvas);
                    }
                    if (this.mistEnabled) {
                        // Two copies side by side on the bottom edge keep the strip seamless. With
                        // a 1000-wide mist, the offset runs from 0 to -1000 while the second copy
                        // fills from offset + 1000, then it wraps to 0.
                        canvas.drawBitmap(this.mistBitmap, (float) this.mistOffset, (float) (this.screenHeight - this.mistBitmap.getHeight()), null);
                        canvas.drawBitmap(this.mistBitmap, (float) (this.mistOffset + this.mistBitmap.getWidth()), (float) (this.screenHeight - this.mistBitmap.getHeight()), null);
                        this.mistOffset--;
                        if (this.mistOffset < (-this.mistBitmap.getWidth())) {
                            this.mistOffset = 0;
                        }
                    }
                    if (this.glassEnabled) {
                        // Erase the touched trail out of the glass overlay
                        if (this.currentTrail.size() > 0) {
                            // The first point only starts the path; a circle of strokeRadius is
                            // added for each later point. The holes stay in glassBitmap, so
                            // dropping points later does not refill them.
                            Path path = new Path();
                            path.moveTo(this.currentTrail.get(0).x, this.currentTrail.get(0).y);
                            for (int i = 1; i < this.currentTrail.size(); i++) {
                                path.addCircle(this.currentTrail.get(i).x, this.currentTrail.get(i).y, this.strokeRadius, Path.Direction.CW);
                            }
                            this.glassCanvas.drawPath(path, this.erasePaint);
                            if (this.trailLife > 0) {
                                this.trailLife--;
                            } else {
                                // The last point stays, so a drag still going on carries on from it.
                                this.currentTrail.subList(0, this.currentTrail.size() - 1).clear();
                            }
                        } else if (this.trails.size() > 0) {
                            for (int j = 0; j < this.trails.size(); j++) {
                                Path oldPath = new Path();
                                ArrayList<Point> oldTrail = this.trails.get(j);
                                if (oldTrail.size() > 0) {
                                    oldPath.moveTo(oldTrail.get(0).x, oldTrail.get(0).y);
                                    for (int k = 1; k < oldTrail.size(); k++) {
                                        oldPath.addCircle(oldTrail.get(k).x, oldTrail.get(k).y, this.strokeRadius, Path.Direction.CW);
                                    }
                                }
                                this.glassCanvas.drawPath(oldPath, this.erasePaint);
                            }
                        }
                        // Expired trails are removed and the glass is restored from the background
                        for (int fade = 0; fade < this.trails.size(); fade++) {
                            // Each frame takes one from every counter until an expired trail is
                            // found. At most one trail is removed per frame, and the break also
                            // avoids index shifts after a removal. A trail added with 200
                            // disappears after about 200 frames.
                            if (this.trailFades.get(fade) <= 0) {
                                this.trails.remove(fade);
                                this.trailFades.remove(fade);
                                this.pathDirty = true;
                                break;
                            }
                            this.trailFades.set(fade, this.trailFades.get(fade) - 1);
                        }
                        // The glass covers the whole scene, drawn from the top-left corner.
                        canvas.drawBitmap(this.glassBitmap, 0.0f, 0.0f, null);
                    } else if (!this.effectName.equals("0")) {
                        // This branch covers only crash_glass and overlay, because the web sets
                        // glassEnabled and sparks, fireworks and stamps leave effectName at "0".
                        canvas.drawBitmap(this.background, 0.0f, 0.0f, null);
                    }
                    if (this.sparksEnabled || this.fireworksEnabled) {
                        // Bursts are moved here in the draw loop, not by moveSprites. Removal
                        // walks backwards so indexes stay valid.
                        for (Particle spark : this.burstSprites) {
                            spark.move(0);
                            spark.draw(canvas, 0);
                        }
                        for (int j = this.burstSprites.size() - 1; j >= 0; j--) {
                            if (this.burstSprites.get(j).getX() < 0 || this.burstSprites.get(j).getX() > this.screenWidth || this.burstSprites.get(j).getY() < 0 || this.burstSprites.get(j).getY() > this.screenHeight) {
                                this.burstSprites.remove(j);
                            } else if (System.currentTimeMillis() - this.burstSprites.get(j).getCreatedTime() > 1000) {
                                this.burstSprites.remove(j);
                            }
                        }
                    }
                    // Rebuilding from background refills every erased area, including those of
                    // trails still alive. They are erased again on later frames when no drag is in
                    // progress.
                    if (this.glassEnabled && this.pathDirty) {
                        if (this.background != null) {
                            this.glassBitmap = this.background.copy(Bitmap.Config.ARGB_8888, true);
                            this.glassCanvas = new Canvas(this.glassBitmap);
                        }
                        this.pathDirty = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    try {
                        holder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Removing before posting keeps at most one frame pending. Once the wallpaper is hidden
        // nothing is posted, and onVisibilityChanged restarts the loop.
        this.service.drawHandler.removeCallbacks(this.drawRunnable);
        if (isVisible()) {
            this.service.drawHandler.post(this.drawRunnable);
        }
    }


    /**
     * Sets up the parts that last across resets: the erase paint, the trail and burst lists, and
     * the double-tap detector that onTouchEvent feeds.
     */
    @Override
    public void onCreate(SurfaceHolder holder) {
        super.onCreate(holder);
        setTouchEventsEnabled(true);
        this.erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        this.erasePaint.setColor(Color.TRANSPARENT);
        this.erasePaint.setAlpha(0);
        this.currentTrail = new ArrayList<>();
        this.trailFades = new ArrayList<>();
        this.burstSprites = new ArrayList<>();
        this.trails = new ArrayList<>();
        this.mistOffset = 0;
        this.gestureDetector = new GestureDetector(this.context, new DoubleTapListener(this));
    }


    /**
     * Ignores the page offsets the launcher sends. In glass and web modes it only re-centres the
     * scene; other modes scroll only by dragging.
     */
    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        if (this.glassEnabled || this.webEnabled) {
            this.scrollOffset = (this.resources.screenWidth - this.screenWidth) / 2;
        }
    }


    /**
     * The new size is stored before the reset and restart, because loading and spawning read
     * screenWidth and screenHeight.
     */
    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.onSurfaceChanged(holder, format, width, height);
        this.screenWidth = width;
        this.screenHeight = height;
        resetState();
        if (isVisible()) {
            startEngine();
        }
    }


    /**
     * Handles touches only while visible and ready, but always passes the event on to the
     * superclass at the end.
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (isVisible() && this.ready) {
            if (this.strokeRadius == 0) {
                this.strokeRadius = (int) ((this.context.getResources().getDisplayMetrics().density * 30.0f) + 0.5f);
            }
            // Every event goes to the gesture detector, so a double tap can open settings in any
            // mode.
            this.gestureDetector.onTouchEvent(event);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    this.touching = true;
                    this.touchStartX = ((int) event.getX()) + this.scrollOffset;
                    // Push radius is a fifth of the screen height, for example 1920 / 5 = 384.
                    int shock = this.screenHeight / 5;
                    if (this.glassEnabled) {
                        this.currentTrail = new ArrayList<>();
                        this.trailLife = 100;
                        this.currentTrail.add(new Point((int) event.getX(), (int) event.getY()));
                    }
                    // A random sound plays only for taps in the central band, more than a third
                    // and less than 0.6 of the screen on both axes, and only while the
                    // "seekBarEnabled0" preference is on.
                    if (event.getX() > ((float) (this.screenWidth / 3)) && event.getX() < this.screenWidth * 0.6 && event.getY() > ((float) (this.screenHeight / 3)) && event.getY() < this.screenHeight * 0.6 && this.prefs.getBoolean("seekBarEnabled0", true)) {
                        this.resources.playRandomSound(this.context);
                    }
                    // Push nearby sprites away from the touch point
                    if (this.sprites != null && this.sprites.size() > 0) {
                        for (Particle particle : this.sprites) {
                            if (particle.isTouchable() && !particle.getKind().equals(SpriteType.RAIN) && !particle.getKind().equals(SpriteType.METEOR) && !particle.getKind().equals(SpriteType.BIRD) && !particle.isFleeing()) {
                                int distance;
                                if (particle.getKind().equals(SpriteType.SNOWFALL)) {
                                    // Snowfall is positioned in screen coordinates, so the touch
                                    // is used as is. Other sprites live in scene coordinates, so
                                    // scrollOffset is added to the touch x.
                                    distance = (int) Math.abs(Math.sqrt(Math.pow((double) ((particle.getX() + (particle.getWidth() / 2)) - event.getX()), 2.0d) + Math.pow((double) ((particle.getY() + (particle.getHeight() / 2)) - event.getY()), 2.0d)));
                                    if (distance < shock) {
                                        if (particle.getX() + (particle.getWidth() / 2) > event.getX()) {
                                            particle.setDirectionX(1);
                                        } else {
                                            particle.setDirectionX(-1);
                                        }
                                        if (particle.getY() + (particle.getHeight() / 2) > event.getY()) {
                                            particle.setDirectionY(1);
                                        } else {
                                            particle.setDirectionY(-1);
                                        }
                                        // The sprite is pushed away from the touch, and the push
                                        // gets stronger closer in. With shock 384 and a distance
                                        // of 84, the boost is (384 - 84) / 10 = 30.
                                        particle.setSpeedBoost((shock - distance) / 10);
                                    }
                                } else {
                                    distance = (int) Math.abs(Math.sqrt(Math.pow((double) ((particle.getX() + (particle.getWidth() / 2)) - (event.getX() + ((float) this.scrollOffset))), 2.0d) + Math.pow((double) ((particle.getY() + (particle.getHeight() / 2)) - event.getY()), 2.0d)));
                                    if (distance < shock) {
                                        if (particle.getX() + (particle.getWidth() / 2) > event.getX() + ((float) this.scrollOffset)) {
                                            particle.setDirectionX(1);
                                        } else {
                                            particle.setDirectionX(-1);
                                        }
                                        if (particle.getY() + (particle.getHeight() / 2) > event.getY()) {
                                            particle.setDirectionY(1);
                                        } else {
                                            particle.setDirectionY(-1);
                                        }
                                        particle.setSpeedBoost((shock - distance) / 10);
                                    }
                                }
                            }
                        }
                    }
                    if (this.fireworksEnabled) {
                        // Each tap adds 10 rounds of every firework bitmap, all starting at the
                        // touch point, with the round number plus one passed to each particle.
                        for (int fireworkIndex = 0; fireworkIndex < 10; fireworkIndex++) {
                            for (int num = 0; num < this.resources.fireworkBitmaps.size(); num++) {
                                this.touchX = (int) event.getX();
                                this.touchY = (int) event.getY();
                                this.burstSprites.add(new Particle(this.context, (Bitmap) this.resources.fireworkBitmaps.get(num), (SpriteConfig) this.resources.fireworkSprites.get(num), this.screenWidth, this.screenHeight, fireworkIndex + 1, this.touchX, this.touchY, this.touchX, this.touchY));
                            }
                        }
                    }
                    if (this.stampsEnabled) {
                        int stampType = this.random.nextInt(this.resources.stampBitmaps.size());
                        this.touchX = (int) event.getX();
                        this.touchY = (int) event.getY();
                        Particle sprite = new Particle(this.context, this.stampSprites.size(), (Bitmap) this.resources.stampBitmaps.get(stampType), (SpriteConfig) this.resources.stampSprites.get(stampType), this.screenWidth, this.screenHeight, 0, 0);
                        // Centres the stamp on the touch. The x shift is half of one frame's
                        // width: a 600-wide strip of 3 frames gives 200, so x = touchX - 100.
                        sprite.setX(this.touchX - (((Bitmap) this.resources.stampBitmaps.get(stampType)).getWidth() / ((SpriteConfig) this.resources.stampSprites.get(stampType)).getFrames()) / 2);
                        sprite.setY(this.touchY - (((Bitmap) this.resources.stampBitmaps.get(stampType)).getHeight() / 2));
                        this.stampSprites.add(sprite);
                        break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    this.touching = false;
                    if (this.glassEnabled) {
                        // The finished drag becomes a trail with 200 frames to live. Since
                        // touching is now false, the block below does not read the new empty list.
                        this.trails.add(this.currentTrail);
                        this.currentTrail = new ArrayList<>();
                        this.trailFades.add(200);
                        break;
                    }
                    break;
            }
            if (this.touching) {
                int distanceApart;
                if (this.glassEnabled) {
                    // Reading the last point relies on the trail never being empty while touching.
                    // ACTION_DOWN adds a point, and the trim in drawFrame keeps the last one.
                    distanceApart = (int) Math.abs(Math.sqrt(Math.pow(((int) event.getX()) - this.currentTrail.get(this.currentTrail.size() - 1).x, 2.0d) + Math.pow(((int) event.getY()) - this.currentTrail.get(this.currentTrail.size() - 1).y, 2.0d)));
                    // Fill the gap to the previous point with intermediate steps
                    if (distanceApart > this.strokeRadius / 3) {
                        for (int i = 0; i < distanceApart / (this.strokeRadius / 10); i++) {
                            boolean positiveX;
                            boolean positiveY = true;
                            if (event.getX() < this.currentTrail.get(this.currentTrail.size() - 1).x) {
                                positiveX = false;
                            } else {
                                positiveX = true;
                            }
                            if (event.getY() < this.currentTrail.get(this.currentTrail.size() - 1).y) {
                                positiveY = false;
                            }
                            int stepX = this.strokeRadius / 10;
                            if (!positiveX) {
                                stepX = -stepX;
                            }
                            int stepY = this.strokeRadius / 10;
                            if (!positiveY) {
                                stepY = -stepY;
                            }
                            this.currentTrail.add(new Point(this.currentTrail.get(this.currentTrail.size() - 1).x + stepX, this.currentTrail.get(this.currentTrail.size() - 1).y + stepY));
                        }
                    }
                    this.currentTrail.add(new Point((int) event.getX(), (int) event.getY()));
                } else if (!(this.webEnabled || this.sparksEnabled || this.fireworksEnabled)) {
                    // On ACTION_DOWN this gives back the current offset. Later moves scroll
                    // opposite to the finger, clamped to the scene: with touchStartX 500 and the
                    // finger at 300, the offset becomes 200.
                    this.scrollOffset = this.touchStartX - ((int) event.getX());
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    } else if (this.scrollOffset > this.resources.screenWidth - this.screenWidth) {
                        this.scrollOffset = this.resources.screenWidth - this.screenWidth;
                    }
                }
                if (this.sparksEnabled) {
                    int sparkIndex = this.random.nextInt(this.resources.sparkBitmaps.size());
                    this.touchX = (int) event.getX();
                    this.touchY = (int) event.getY();
                    // Each event while touching adds one spark running from the previous spark
                    // position to the current one. The very first spark starts from -1, -1.
                    this.burstSprites.add(new Particle(this.context, (Bitmap) this.resources.sparkBitmaps.get(sparkIndex), (SpriteConfig) this.resources.sparkSprites.get(sparkIndex), this.screenWidth, this.screenHeight, 0.0f, this.lastTouchX, this.lastTouchY, this.touchX, this.touchY));
                    this.lastTouchX = this.touchX;
                    this.lastTouchY = this.touchY;
                }
            }
        }
        super.onTouchEvent(event);
    }


    /**
     * Every change in visibility releases everything. Showing the wallpaper reloads the scene from
     * scratch, and hiding it leaves both loops stopped.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        resetState();
        if (visible) {
            startEngine();
        }
    }
}
