/*
 * Keeps one shared set of scene assets: it lists the app's asset root, orders the names, and files
 * each one by substrings of its normalized name as a background, sprite, spark, firework or stamp
 * effect, sound or fog image. Images are measured first with a bounds-only decode through the
 * shared decodeOptions, then decoded fully and scaled to the target width and height. Sprite
 * settings come from parseSpec reading the name's tokens. loadScene fills the lists and prefs that
 * playRandomSound relies on, and sounds pass through playSound to a SoundPlayer, with the static
 * soundPlaying flag blocking a new sound until stopSound or PlaybackEndListener clears it.
 */
package com.beltedex.aquriumhorrorskull;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class SceneAssets {

    /**
     * Set by loadScene from the first background added to backgroundBitmaps: w when that image was
     * scaled to width, otherwise the scaled image width.
     */
    public int screenWidth;
    /**
     * Starts as h in loadScene and is then replaced by the first background's scaled height;
     * sprite and effect heights from percent tokens are taken from this value, not from h.
     */
    public int screenHeight;
    /**
     * One SpriteConfig per accepted sprite file, in sorted name order; spriteBitmaps normally gets
     * the matching bitmap at the same position.
     */
    public ArrayList sprites;
    /**
     * Configs for firework_, stamp_ and spark_ files, filled only for the single effect chosen
     * from preferences in loadScene.
     */
    public ArrayList fireworkSprites;
    public ArrayList stampSprites;
    public ArrayList sparkSprites;
    /**
     * Replaced with a new player by each SoundPlayer run and released by stopSound; the
     * constructor supplies the first one.
     */
    MediaPlayer player;
    public ArrayList spriteBitmaps = new ArrayList();
    public ArrayList sparkBitmaps = new ArrayList();
    public ArrayList fireworkBitmaps = new ArrayList();
    public ArrayList stampBitmaps = new ArrayList();
    public ArrayList backgroundBitmaps = new ArrayList();
    public ArrayList backgroundNames = new ArrayList();
    public ArrayList spriteNames = new ArrayList();
    /**
     * Reused for each bounds-only decode; each loader wraps a freshly read byte array in it.
     */
    private InputStream inputStream;
    /**
     * Loaders set inJustDecodeBounds, so decodeStream with these options only fills outWidth and
     * outHeight; full decodes go through decodeByteArray without options.
     */
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Raw bytes of each sound asset; null until loadScene runs and again after clear, and
     * playRandomSound does nothing while it is null or empty.
     */
    private ArrayList soundData = null;
    private Random random = new Random();
    private static SceneAssets instance = null;
    /**
     * Left null when the interstitialAd string resource is "0"; otherwise set by
     * loadInterstitialAd.
     */
    public static InterstitialAd interstitialAd = null;

    /**
     * Static so PlaybackEndListener can clear it without a reference; set true by playRandomSound
     * and cleared by stopSound or on playback completion.
     */
    static boolean soundPlaying;
    /**
     * Assigned in loadScene and playSound; playRandomSound reads it directly, so one of those must
     * have run first.
     */
    SharedPreferences prefs;

    private SceneAssets() {
        player = new MediaPlayer();
    }

    // reads the sprite settings encoded in the underscore-separated parts of an asset name
    private SpriteConfig parseSpec(String name, int w, int h) {
        // Tokens are checked in the order below and the first matching branch wins; unknown tokens
        // are ignored, and a later setter token overwrites an earlier one of the same kind.
        SpriteConfig cfg = new SpriteConfig();

        // Example: "sprite_fish_4fr_30pr_sin.png" splits into "sprite", "fish", "4fr", "30pr" and
        // "sin.png"; the last loses its extension, giving type FISH, 4 frames, percent 30 and
        // sinusoidal on.
        String[] tokens = name.split("_");

            for (String token : tokens) {
                if (token.contains(".")) { //remove the extension
                    // Only the part before the first dot is kept, so "20pos.png" becomes "20pos".
                    token = token.split("\\.")[0];
                }

                if (token.endsWith("fr")) {
                    // split("[a-z]")[0] keeps the leading digits, so "12fr" gives 12; a token
                    // without leading digits throws NumberFormatException, which neither parseSpec
                    // nor loadScene catches.
                    cfg.setFrames(Integer.valueOf(token.split("[a-z]")[0]));
                } else if (token.endsWith("pr")) {
                    cfg.setPercent(Integer.valueOf(token.split("[a-z]")[0]));
                } else if (token.endsWith("pos")) {
                    // The token needs the form XposYpos, for example "n10pos20pos"; split drops
                    // the trailing empty part, leaving "n10" and "20".
                    String xStr = token.split("pos")[0];
                    String yStr = token.split("pos")[1];
                    // A leading n stands for a minus sign: "n10" becomes "-10", so the offset in
                    // the example is (-10, 20).
                    int xOffset =
                            xStr.startsWith("n") ? Integer.valueOf(xStr.replaceFirst("n", "-")) : Integer.valueOf(xStr);
                    int yOffset =
                            yStr.startsWith("n") ? Integer.valueOf(yStr.replaceFirst("n",
                                    "-")) : Integer.valueOf(yStr);
                    cfg.addOffset(new Point(xOffset, yOffset));
                } else if (token.equals("tr")) {
                    cfg.setTrail(true);
                } else if(token.equals("sin")) {
                    cfg.setSinusoidal(true);
                }
                else if (token.endsWith("ms")) {
                    cfg.setDurationMs(Integer.valueOf(token.split("[a-z]")[0]));
                } else if (token.endsWith("left")) {
                    // Side tokens add fixed 50-pixel offsets that do not scale with w or h.
                    cfg.addOffset(new Point(- 50, 0));
                } else if (token.endsWith("right")) {
                    cfg.addOffset(new Point( 50, 0));
                }else if (token.endsWith("top")) {
                    cfg.addOffset(new Point( 0, - 50));
                }else if (token.endsWith("bottom")) {
                    cfg.addOffset(new Point( 0,  50));
                } else if (token.endsWith("gr")) {
                    // An n anywhere in the token makes the gravity negative; the number must come
                    // first, as in "5ngr".
                    if (token.contains("n")) {
                        int grv = Integer.valueOf(token.split("[a-z]")[0]);
                        if (grv == 0) {
                            cfg.setGravity(0);
                        } else {
                            float prop = 0;
                            float maxDim = h > w ? h : w;
                            // Gravity is per mille of the larger target side, truncated toward
                            // zero, with any nonzero result kept at least 1 in size: 1920 and 5
                            // give 9.6, so 9 (or -9); 100 and 5 give 0.5, so 1 (or -1).
                            prop = maxDim * grv / 1000.0f;
                            if (prop < 1.0f) prop = -1;
                            else prop = -(int) prop;
                            cfg.setGravity((int) prop);
                        }
                    } else {
                        int grv = Integer.valueOf(token.split("[a-z]")[0]);
                        if (grv == 0) {
                            cfg.setGravity(0);
                        } else {
                            float prop = 0;
                            float maxDim = h > w ? h : w;
                            prop = maxDim * grv / 1000.0f;
                            if (prop < 1.0f) prop = 1;
                            else prop = (int) prop;
                            cfg.setGravity((int) prop);
                        }
                    }
                } else if (token.endsWith("wd")) {
                    // Wind uses the same rule as gravity: "3wd" on a 1920 side gives 5.76, so 5,
                    // and "3nwd" gives -5.
                    if (token.contains("n")) {
                        int wd = Integer.valueOf(token.split("[a-z]")[0]);
                        if (wd == 0) {
                            cfg.setWind(0);
                        } else {
                            float prop = 0;
                            float maxDim = h > w ? h : w;
                            prop = maxDim * wd / 1000.0f;
                            if (prop < 1.0f) prop = -1;
                            else prop = -(int) prop;
                            cfg.setWind((int) prop);
                        }
                    } else {
                        int wd = Integer.valueOf(token.split("[a-z]")[0]);
                        if (wd == 0) {
                            cfg.setWind(0);
                        } else {
                            float prop = 0;
                            float maxDim = h > w ? h : w;
                            prop = maxDim * wd / 1000.0f;
                            if (prop < 1.0f) prop = 1;
                            else prop = (int) prop;
                            cfg.setWind((int) prop);
                        }
                    }
                } else if (token.equals("firefly")) {
                    // Type tokens must match exactly, so "fishes" or "fish2" leaves the type
                    // unchanged.
                    cfg.setType(SpriteType.FIREFLY);
                } else if (token.equals("star")) {
                    cfg.setType(SpriteType.STAR);
                } else if (token.equals("butterfly")) {
                    cfg.setType(SpriteType.BUTTERFLY);
                } else if (token.equals("bubble")) {
                    cfg.setType(SpriteType.BUBBLE);
                } else if (token.equals("leaf")) {
                    cfg.setType(SpriteType.LEAF);
                } else if (token.equals("cloud")) {
                    cfg.setType(SpriteType.CLOUD);
                } else if (token.equals("fish")) {
                    cfg.setType(SpriteType.FISH);
                } else if (token.equals("bird")) {
                    cfg.setType(SpriteType.BIRD);
                } else if (token.equals("diamond")) {
                    cfg.setType(SpriteType.DIAMOND);
                } else if (token.equals("flower")) {
                    cfg.setType(SpriteType.FLOWER);
                } else if (token.equals("heart")) {
                    cfg.setType(SpriteType.HEART);
                } else if (token.equals("snow")) {
                    cfg.setType(SpriteType.SNOW);
                } else if (token.equals("coffee")) {
                    cfg.setType(SpriteType.COFFEE);
                } else if (token.equals("nut")) {
                    cfg.setType(SpriteType.NUT);
                } else if (token.equals("rain")) {
                    cfg.setType(SpriteType.RAIN);
                } else if (token.equals("snowfall")) {
                    cfg.setType(SpriteType.SNOWFALL);
                }else if (token.equals("pumpkin")) {
                    cfg.setType(SpriteType.PUMPKIN);
                }else if (token.equals("spider")) {
                    cfg.setType(SpriteType.SPIDER);
                }else if (token.equals("bat")) {
                    cfg.setType(SpriteType.BAT);
                }else if (token.equals("meteor")) {
                    cfg.setType(SpriteType.METEOR);
                }else if (token.equals("static")) {
                    cfg.setType(SpriteType.STATIC);
                }
                else if (token.equals("rotate")) {
                    // Behavior tokens also need an exact match and are set independently of the
                    // type token.
                    cfg.setBehavior(SpriteBehavior.ROTATE);
                } else if (token.equals("pendulum")) {
                    cfg.setBehavior(SpriteBehavior.PENDULUM);
                } else if (token.equals("scale")) {
                    cfg.setBehavior(SpriteBehavior.SCALE);
                }
                else if (token.equals("press")) {
                    cfg.setBehavior(SpriteBehavior.PRESS);
                }else if (token.equals("firework")) {
                    cfg.setBehavior(SpriteBehavior.FIREWORK);
                }else if (token.equals("stamp")) {
                    cfg.setBehavior(SpriteBehavior.STAMP);
                }
            }
        return cfg;
    }

    /**
     * Lazily creates the single instance on first call; every caller shares its lists and player.
     */
    public static SceneAssets getInstance() {
        if(instance == null)
            instance = new SceneAssets();
        return instance;
    }

    private void playSound(Context context,byte[] soundData){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The volume preference is an int, default 50, read into a float so the division is not
        // integer: 50 becomes 0.5 for MediaPlayer.setVolume.
        float vol = prefs.getInt("volumeLevel", 50);
        vol = vol / 100;
        // SoundPlayer writes the bytes to a cache file and prepares a new player on AsyncTask's
        // shared background executor, so the caller does not wait for preparation.
        AsyncTask.execute(new SoundPlayer( this,context, soundData,vol));

    }


    private boolean isWholeNumber(double num) {
        // True when num has no fractional part: 3.0 gives true, 2.5 gives false.
        return num - (int) num == 0;
    }

    public static void loadInterstitialAd(Context context){
        // A resource value of "0" means no ad unit, and interstitialAd then keeps its previous
        // value.
        String id = context.getResources().getString(R.string.interstitialAd);

        if(!id.equals("0")){
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(id);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

    }

    public static boolean isNetworkConnected(Context context) {
        // Returns true only when an active network exists and its state is CONNECTED; a missing
        // service or no active network gives false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(null!=cm){
            NetworkInfo info = cm.getActiveNetworkInfo();
            if(null!=info){
                if(info.getState()== NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }


   public Bitmap loadFittedBitmap(Context context, String name, int w, int h){
       // Names shorter than two characters return null before any asset is read.
       if (name.length() < 2) {
           return null;
       }

        boolean isLandscape = w >= h;

        // In portrait the "_hor" variant is swapped for the "_vert" one so the name matches
        // portrait files.
        if (!isLandscape) name = name.replace("_hor", "_vert");

        String files[] = null;
        try {
            files = context.getAssets().list("");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A bounds-only decode lets the aspect ratio be read without allocating pixels.
        decodeOptions.inJustDecodeBounds = true;

        byte[] imageData = null;

        for (String file : files) {

            String fname = AssetUtils.normalize(file);

            // The first file whose name contains name and fits the orientation is used; when w
            // equals h neither orientation test holds, so nothing matches and null is returned.
            if (fname.contains(name) && ((w > h && !fname.contains("_vert")) || (w < h && !fname.contains("_hor")))) {

                try {
                    imageData = AssetUtils.readBytes(context.getAssets().open(file));

                } catch (IOException e) {
                    e.printStackTrace();
                    imageData = null;
                }
                inputStream = new ByteArrayInputStream(imageData);
                BitmapFactory.decodeStream(inputStream, null, decodeOptions);

                // Worked case for the crop below: w=1080, h=1920 gives 0.5625; a 1000x1000 image
                // has 1.0, so it is scaled to 1920x1920 and a 1080x1920 window is cut starting at
                // x = (1920-1080)/2 = 420.
                float originalAspectRatio = (float) w / (float) h;
                float imageAspectRatio = (float) decodeOptions.outWidth / (float) decodeOptions.outHeight;

                try {
                    // Top and bottom strips fill the width and keep their aspect ratio with no
                    // crop, so the height may differ from h.
                    if (fname.contains("_bottom") || fname.contains("_top")) {
                        return Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), w, (int) (w/imageAspectRatio), true);
                    }
                    try {
                        // Center crop: a target wider than the image scales to width w and trims
                        // equal rows from top and bottom, otherwise it scales to height h and
                        // trims equal columns from both sides.
                        return (originalAspectRatio > imageAspectRatio)?
                                Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), w, (int) (w / imageAspectRatio), true), 0, (int) (w / imageAspectRatio - h) / 2, w, h):
                                Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), (int) (h * imageAspectRatio), h, true), (int) (h * imageAspectRatio - w) / 2, 0, w, h);
                    } catch (OutOfMemoryError ooME) {
                        try {
                            return (originalAspectRatio > imageAspectRatio) ?
                                    Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), w, (int) (w / imageAspectRatio), false), 0, (int) (w / imageAspectRatio - h) / 2, w, h) :
                                    Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), (int) (h * imageAspectRatio), h, false), (int) (h * imageAspectRatio - w) / 2, 0, w, h);
                        } catch (IllegalArgumentException iAE) {
                            iAE.printStackTrace();
                        }
                    }
                } catch (IllegalArgumentException iAE) {
                    iAE.printStackTrace();
                }
            }

        }

        // Reached when no asset matched or no matching decode succeeded.
        return null;
    }

    public boolean playRandomSound(Context context) {
        boolean soundWasPlayed = false;
        // Written by SeekBarCheckListener for index 0; a missing value means enabled.
        boolean soundIsEnabled=prefs.getBoolean("seekBarEnabled0", true);
        if (soundIsEnabled && !soundPlaying && soundData != null && soundData.size() != 0) {
            // Releases the previous player before SoundPlayer creates a new one.
            stopSound();
            // Uniform pick from all loaded sounds: with 3 sounds the index is 0, 1 or 2.
            int selected = random.nextInt(soundData.size());
            playSound(context,(byte[]) soundData.get(selected));
            soundWasPlayed = true;
            // Set at once rather than when playback starts, so calls made while SoundPlayer is
            // still preparing return false.
            SceneAssets.soundPlaying = true;
        }
        return soundWasPlayed;
    }

    public boolean loadScene(Context context, int w, int h) {

        decodeOptions.inJustDecodeBounds = true;
        byte[] imageData = null;

        // prefs is set here so playRandomSound can read it later.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String[] files = null;
        try {
            files = context.getAssets().list("");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // sorted[i] holds the normalized name of files[i]; name tests use sorted, while assets are
        // opened by the matching entry in files.
        String[] sorted = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            sorted[i] = AssetUtils.normalize(files[i]);
        }
        //sort the normalized names and keep the asset names in the same order

        for (int i = 0; i < sorted.length; i++) {
            for (int j = i + 1; j < sorted.length; j++) {
                // Each swap moves both arrays together, since every later loop indexes sorted and
                // files with the same i; comparisons use trimmed names.
                if (sorted[j].trim().compareTo(sorted[i].trim()) < 0) {
                    String temp = sorted[i];
                    sorted[i] = sorted[j];
                    sorted[j] = temp;
                    temp = files[i];
                    files[i] = files[j];
                    files[j] = temp;
                }
            }
        }


        // Requests a collection before the large decodes below.
        System.gc();


        soundData = new ArrayList<byte[]>();
        for (int i = 0; i < files.length; i++) {
            String fname = sorted[i];

            // Matches "sound" with an underscore on at least one side; each match is read whole
            // into memory, in sorted name order.
            if (fname.contains("_sound_") || fname.contains("sound_") || fname.contains("_sound")) {


                byte[] data = null;
                try {
                    data = AssetUtils.readBytes(context.getAssets().open(files[i]));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                soundData.add(data);

            }

        }

        // Default for sprite sizing when no background sets it below; screenWidth keeps its
        // previous value in that case.
        screenHeight = h;

        // Every call rebuilds these lists, so repeated calls do not stack entries from earlier
        // scenes.
        sprites = new ArrayList();
        sparkSprites = new ArrayList();
        fireworkSprites = new ArrayList();
        stampSprites = new ArrayList();
        spriteBitmaps = new ArrayList();
        stampBitmaps = new ArrayList();
        sparkBitmaps = new ArrayList();
        fireworkBitmaps = new ArrayList();

        boolean rain = false;
        boolean snowfall = false;
        boolean sparks = false;
        boolean fireworks = false;
        boolean stamps = false;

        // Only one effect is chosen, in this priority: rain, then snowfall, sparks, fireworks and
        // stamps; with rain and sparks both on, only rain is used.
        if (prefs.getBoolean("rain_enabled", false)) {
            rain = true;
        } else if (prefs.getBoolean("snowfall_enabled", false)) {
            snowfall = true;
        } else if (prefs.getBoolean("sparks_enabled", false)) {
            sparks = true;
        } else if (prefs.getBoolean("fireworks_enabled", false)) {
            fireworks = true;
        } else if (prefs.getBoolean("stamps_enabled", false)) {
            stamps = true;
        }

        // Width over height of the target: 1920x1080 gives about 1.78.
        float targetAspectRatio = (float) w / h;

        backgroundBitmaps = new ArrayList();
        backgroundNames = new ArrayList();
        spriteNames = new ArrayList();


        //get background images from asset directory and put them in the proper ArrayList
        try {
            for (int i = 0; i < files.length; i++) {
                String fname = sorted[i];
                boolean isBg = fname.contains("background");
                boolean isHor = fname.contains("_hor");
                boolean isLs = fname.contains("_landscape");
                boolean isVer = fname.contains("_vert");
                boolean isPort = fname.contains("_portrait");

                // Keeps files named "background" that fit the orientation: portrait drops _hor and
                // _landscape, landscape drops _vert and _portrait, and a square target (w == h)
                // drops all.
                if (!(isBg && ((w < h && !isHor && !isLs) || (w > h && !isVer && !isPort)))) continue;
                imageData = AssetUtils.readBytes(context.getAssets().open(files[i]));
                inputStream = new ByteArrayInputStream(imageData);

                // A blankstub background is decoded at its own size, unscaled, and does not set
                // the screen size.
                if (fname.contains("blankstub")) {
                    backgroundBitmaps.add(BitmapFactory.decodeStream(inputStream, null, null));
                    backgroundNames.add(fname);
                } else {

                BitmapFactory.decodeStream(inputStream, null, decodeOptions);

                float imageAspectRatio = (float) decodeOptions.outWidth / (float) decodeOptions.outHeight;
                try {
                    // Wider target: scale to width w and let the height exceed h. Example:
                    // 1920x1080 (1.78) with a 1.5 image gives 1920x1280 and, if it is the first
                    // background, screenWidth 1920 and screenHeight 1280.
                    if (targetAspectRatio > imageAspectRatio) {
                        backgroundNames.add(fname);
                        backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), w, (int) (w / imageAspectRatio), true));
                        if (backgroundBitmaps.size() == 1) {
                            screenWidth = w;
                            screenHeight = (int) (w / imageAspectRatio);
                        }
                    } else {
                        // Narrower or equal target: scale to height h and let the width exceed w,
                        // except _top and _bottom images, which always take width w.
                        backgroundNames.add(fname);
                        if (fname.contains("_top") || fname.contains("_bottom")) {
                            backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), w, (int) (w / imageAspectRatio), true));
                        } else {
                            backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), (int) (h * imageAspectRatio), h, true));
                        }
                        // Screen size comes only from the first entry in backgroundBitmaps, so
                        // later backgrounds do not change it.
                        if (backgroundBitmaps.size() == 1) {
                            screenWidth = (int) (h * imageAspectRatio);
                            screenHeight = h;
                        }
                    }
                } catch (OutOfMemoryError ooME) {
                    try {
                        if (targetAspectRatio > imageAspectRatio) {
                            backgroundNames.add(fname);
                            backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), w, (int) (w / imageAspectRatio), false));
                            if (backgroundBitmaps.size() == 1) {
                                screenWidth = w;
                                screenHeight = (int) (w / imageAspectRatio);
                            }
                        } else {
                            backgroundNames.add(fname);
                            if (fname.contains("_top") || fname.contains("_bottom")) {
                                backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), w, (int) (w / imageAspectRatio), false));
                            } else {
                                backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), (int) (h * imageAspectRatio), h, false));
                            }
                            if (backgroundBitmaps.size() == 1) {
                                screenWidth = (int) (h * imageAspectRatio);
                                screenHeight = h;
                            }
                        }
                    } catch (IllegalArgumentException iAE) {
                        iAE.printStackTrace();
                    }
                } catch (IllegalArgumentException iAE) {
                    iAE.printStackTrace();
                }
                inputStream.close();
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        }


        try {
            for (int i = 0; i < files.length; i++) {
                String fname = sorted[i];
                // Names containing "sprite" take this branch even when they also contain spark_,
                // firework_ or stamp_.
                if (fname.contains("sprite")) {


                    // Drop sprites load only when the drops_on_glass preference is on.
                    if (sorted[i].contains("_drops_") && !prefs.getBoolean("drops_on_glass", false))
                        continue;

                    // Rain and snowfall sprites load only when that effect won the choice above.
                    if ((fname.contains("_rain") && !rain) || (fname.contains("_snowfall") && !snowfall))
                        continue;
                    if ((w < h && (fname.contains("_hor") || fname.contains("_landscape"))) || (w > h && (fname.contains("_vert") || fname.contains("_portrait"))))
                        continue;
                    // The name is recorded before decoding, blankstub files included.
                    spriteNames.add(fname);

                    imageData = AssetUtils.readBytes(context.getAssets().open(files[i]));
                    inputStream = new ByteArrayInputStream(imageData);
                    if (fname.contains("blankstub")) {
                        // A blankstub sprite gets a default SpriteConfig with no parsed settings
                        // and its bitmap at native size.
                        sprites.add(new SpriteConfig());
                        try {
                            spriteBitmaps.add(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
                        } catch (IllegalArgumentException iAE) {
                            iAE.printStackTrace();
                        }
                    } else {


                        SpriteConfig config = parseSpec(fname, w, h);
                        config.setName(fname);
                        sprites.add(config);
                        BitmapFactory.decodeStream(inputStream, null, decodeOptions);
                        int percent = config.getPercent();
                        int frames = config.getFrames();
                        float imageAspectRatio = (float) decodeOptions.outWidth / (float) decodeOptions.outHeight;
                        // Edge-anchored sprites fill one side: _top and _bottom take width w,
                        // _left and _right take height h, each keeping the image's aspect ratio.
                        if(config.getName().contains("_top") || config.getName().contains("_bottom"))
                            spriteBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), w, (int) (w/imageAspectRatio), true));
                        else if(config.getName().contains("_left") || config.getName().contains("_right"))
                            spriteBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), (int) (h*imageAspectRatio), h, true));
                        else {
                            // trim the width until it splits evenly into the frames
                            for (int div = 0; div < 101; div++) {
                                // Height is percent% of screenHeight and width follows the image
                                // ratio, in integer math from left to right; div is then
                                // subtracted until the width divides by frames. Example:
                                // screenHeight 1920, percent 10, a 333x100 image and 4 frames give
                                // 192, then 639; 639, 638 and 637 fail, so div 3 yields 636x192.
                                // If no div up to 100 works, no bitmap is added.
                                if (isWholeNumber((double) ((screenHeight * percent / 100 * decodeOptions.outWidth / decodeOptions.outHeight) - div) / frames)) {
                                    try {
                                        spriteBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), screenHeight * percent / 100 * decodeOptions.outWidth / decodeOptions.outHeight - div, percent * screenHeight / 100, true));
                                    } catch (IllegalArgumentException iAE) {
                                        iAE.printStackTrace();
                                    }
                                    break;
                                }
                            }
                        }
                        inputStream.close();
                    }
                } else if (  (fname.contains("spark_") && sparks) ||
                        (fname.contains("firework_") && fireworks) ||  (fname.contains("stamp_") && stamps) ) {
                    // Only files of the one chosen effect are read; the other two kinds are
                    // skipped.
                    imageData = AssetUtils.readBytes(context.getAssets().open(files[i]));
                    inputStream = new ByteArrayInputStream(imageData);
                    SpriteConfig config = parseSpec(fname, w, h);
                    // Firework and spark configs are forced to STAR after parsing, overriding any
                    // type token; stamp configs keep the parsed type.
                    if (fname.contains("firework_")) {
                        config.setType(SpriteType.STAR);
                        config.setName(fname);
                        fireworkSprites.add(config);
                    }else if (fname.contains("stamp_")) {
                        config.setName(fname);
                        stampSprites.add(config);
                    } else {
                        config.setType(SpriteType.STAR);
                        config.setName(fname);
                        sparkSprites.add(config);
                    }
                    BitmapFactory.decodeStream(inputStream, null, decodeOptions);
                    int percent = config.getPercent();
                    int frames = config.getFrames();
                    // trim the width until it splits evenly into the frames
                    for (int div = 0; div < 101; div++) {
                        // Effect sprites use the same sizing rule: height is that percent of
                        // screenHeight, and the width is trimmed until it divides by the frame
                        // count.
                        if (isWholeNumber((double) ((screenHeight * percent / 100 * decodeOptions.outWidth / decodeOptions.outHeight) - div) / frames)) {
                            try {
                                if (fname.contains("firework_")) {
                                    fireworkBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), screenHeight * percent / 100 * decodeOptions.outWidth / decodeOptions.outHeight - div, percent * screenHeight / 100, true));

                                }else if (fname.contains("stamp_")) {
                                    stampBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), screenHeight * percent / 100 * decodeOptions.outWidth / decodeOptions.outHeight - div, percent * screenHeight / 100, true));

                                }  else {
                                    sparkBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), screenHeight * percent / 100 * decodeOptions.outWidth / decodeOptions.outHeight - div, percent * screenHeight / 100, true));
                                }
                            } catch (IllegalArgumentException iAE) {
                                iAE.printStackTrace();
                            }
                            break;
                        }
                    }
                    inputStream.close();
                }
            }

        } catch (IOException e) {
            // An IOException ends the remaining sprite and effect loading; the method still
            // returns true, so the result does not report partial loads.
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Returns the first "fog_" asset that scales, at width w with its aspect ratio kept, so
     * 800x400 at w=1080 becomes 1080x540; null when there is none.
     */
    public Bitmap loadFogBitmap(Context context, int w, int h) {
        decodeOptions.inJustDecodeBounds = true;
        String[] files = null;
        byte[] imageData = null;
        try {
            files = context.getAssets().list("");
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (String file : files) {
            String fname = AssetUtils.normalize(file);

            if (fname.contains("fog_")) {

                try {
                    imageData = AssetUtils.readBytes(context.getAssets().open(file));

                } catch (IOException e) {
                    e.printStackTrace();
                    imageData = null;
                }
                inputStream = new ByteArrayInputStream(imageData);
                BitmapFactory.decodeStream(inputStream, null, decodeOptions);
                float imageAspectRatio = (float) decodeOptions.outWidth / (float) decodeOptions.outHeight;
                try {
                    return Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), w, (int) (w/imageAspectRatio), true) ;
                } catch (IllegalArgumentException iAE) {
                    iAE.printStackTrace();
                }

            }

        }
        return null;
    }

    public boolean stopSound() {
        boolean soundWasStopped = false;
        if (player != null) {
            try {
                // pause and stop run only for a playing player; release runs either way.
                if (player.isPlaying()) {
                    player.pause();
                    player.stop();
                }
                // release leaves the same object in player, so a later call can raise
                // IllegalStateException from isPlaying; it is caught and soundPlaying is still
                // cleared.
                player.release();
            } catch (IllegalStateException iSE) {
                iSE.printStackTrace();
            }
            soundPlaying = false;
            soundWasStopped = true;
        }
        return soundWasStopped;
    }



    /**
     * Drops references to sprite, stamp and background bitmaps and to the sounds; spark and
     * firework bitmaps, configs and names stay. With soundData null, playRandomSound returns false
     * until loadScene runs again.
     */
    public void clear() {
        spriteBitmaps = new ArrayList();
        stampBitmaps = new ArrayList();
        backgroundBitmaps = new ArrayList();
        // Fresh options discard the outWidth and outHeight left by earlier decodes.
        decodeOptions = new BitmapFactory.Options();
        soundData = null;
        System.gc();
    }


}
