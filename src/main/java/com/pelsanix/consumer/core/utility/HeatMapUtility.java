/*
 * Picks and decodes a sport-specific pitch bitmap, measures the pitch from the view that holds it,
 * and builds the JavaScript call string that passes the pitch size, an intensity and the recorded
 * points to a heat map renderer. The bitmap is looked up in four static tables keyed by pitch
 * type. The tables are filled once in the static initializer and are only read after that.
 * Orientation swaps width and height in both getPitchSize and getJavascriptExecution, so the same
 * isPortrait value should be passed to both calls for one heat map.
 */
package com.pelsanix.consumer.core.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.google.gson.Gson;
import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.enumeration.PitchTypeEnum;
import com.pelsanix.consumer.core.models.Tuple;
import com.pelsanix.consumer.core.models.heatmap.HeatMapPoint;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HeatMapUtility {

    /**
     * Each table maps a pitch type to a mipmap resource id. A type that was never put into a
     * table, or a null type, gets null from get. Unboxing that null to int throws, and
     * retrievePitchImage then falls back to Pitch.
     */
    private static final Map<PitchTypeEnum, Integer> PitchImagesBlurPortrait = new HashMap<>();
    private static final Map<PitchTypeEnum, Integer> PitchImagesPortrait = new HashMap<>();

    private static final Map<PitchTypeEnum, Integer> PitchImagesBlurLandscape = new HashMap<>();
    private static final Map<PitchTypeEnum, Integer> PitchImagesLandscape = new HashMap<>();

    static {
        // All four blocks list the same eleven types, so every orientation and blur pairing
        // resolves for each of them. Pitch must stay in all four tables because it is the fallback
        // type.
        PitchImagesBlurPortrait.put(PitchTypeEnum.Pitch, R.mipmap.heatmap_portrait_blur_football);
        PitchImagesBlurPortrait.put(PitchTypeEnum.FootballFiveASide, R.mipmap.heatmap_portrait_blur_football_fiveaside);
        PitchImagesBlurPortrait.put(PitchTypeEnum.Rugby, R.mipmap.heatmap_portrait_blur_rugby);
        PitchImagesBlurPortrait.put(PitchTypeEnum.Gaa, R.mipmap.heatmap_portrait_blur_gaa);
        PitchImagesBlurPortrait.put(PitchTypeEnum.Lacrosse, R.mipmap.heatmap_portrait_blur_lacrosse);
        PitchImagesBlurPortrait.put(PitchTypeEnum.Tennis, R.mipmap.heatmap_portrait_blur_tennis);
        PitchImagesBlurPortrait.put(PitchTypeEnum.RugbyLeague, R.mipmap.heatmap_portrait_blur_rugby_league);
        PitchImagesBlurPortrait.put(PitchTypeEnum.AmericanFootball, R.mipmap.heatmap_portrait_blur_america);
        PitchImagesBlurPortrait.put(PitchTypeEnum.Hockey, R.mipmap.heatmap_portrait_blur_hockey);
        PitchImagesBlurPortrait.put(PitchTypeEnum.Baseball, R.mipmap.heatmap_portrait_blur_baseball);
        PitchImagesBlurPortrait.put(PitchTypeEnum.AussieRules, R.mipmap.heatmap_portrait_blur_austrailia);

        PitchImagesPortrait.put(PitchTypeEnum.Pitch, R.mipmap.heatmap_portrait_football);
        PitchImagesPortrait.put(PitchTypeEnum.FootballFiveASide, R.mipmap.heatmap_portrait_football_fiveaside);
        PitchImagesPortrait.put(PitchTypeEnum.Rugby, R.mipmap.heatmap_portrait_rugby);
        PitchImagesPortrait.put(PitchTypeEnum.Gaa, R.mipmap.heatmap_portrait_gaa);
        PitchImagesPortrait.put(PitchTypeEnum.Lacrosse, R.mipmap.heatmap_portrait_lacrosse);
        PitchImagesPortrait.put(PitchTypeEnum.Tennis, R.mipmap.heatmap_portrait_tennis);
        PitchImagesPortrait.put(PitchTypeEnum.RugbyLeague, R.mipmap.heatmap_portrait_rugby_league);
        PitchImagesPortrait.put(PitchTypeEnum.AmericanFootball, R.mipmap.heatmap_portrait_america);
        PitchImagesPortrait.put(PitchTypeEnum.Hockey, R.mipmap.heatmap_portrait_hockey);
        PitchImagesPortrait.put(PitchTypeEnum.Baseball, R.mipmap.heatmap_portrait_baseball);
        PitchImagesPortrait.put(PitchTypeEnum.AussieRules, R.mipmap.heatmap_portrait_austrailia);

        PitchImagesBlurLandscape.put(PitchTypeEnum.Pitch, R.mipmap.heatmap_landscape_blur_football);
        PitchImagesBlurLandscape.put(PitchTypeEnum.FootballFiveASide, R.mipmap.heatmap_landscape_blur_fiveaside);
        PitchImagesBlurLandscape.put(PitchTypeEnum.Rugby, R.mipmap.heatmap_landscape_blur_rugby);
        PitchImagesBlurLandscape.put(PitchTypeEnum.Gaa, R.mipmap.heatmap_landscape_blur_gaa);
        PitchImagesBlurLandscape.put(PitchTypeEnum.Lacrosse, R.mipmap.heatmap_landscape_blur_lacrosse);
        PitchImagesBlurLandscape.put(PitchTypeEnum.Tennis, R.mipmap.heatmap_landscape_blur_tennis);
        PitchImagesBlurLandscape.put(PitchTypeEnum.RugbyLeague, R.mipmap.heatmap_landscape_blur_rugby_league);
        PitchImagesBlurLandscape.put(PitchTypeEnum.AmericanFootball, R.mipmap.heatmap_landscape_blur_america);
        PitchImagesBlurLandscape.put(PitchTypeEnum.Hockey, R.mipmap.heatmap_landscape_blur_hockey);
        PitchImagesBlurLandscape.put(PitchTypeEnum.Baseball, R.mipmap.heatmap_landscape_blur_baseball);
        PitchImagesBlurLandscape.put(PitchTypeEnum.AussieRules, R.mipmap.heatmap_landscape_blur_austrailia);

        PitchImagesLandscape.put(PitchTypeEnum.Pitch, R.mipmap.heatmap_landscape_football);
        PitchImagesLandscape.put(PitchTypeEnum.FootballFiveASide, R.mipmap.heatmap_landscape_football_fiveaside);
        PitchImagesLandscape.put(PitchTypeEnum.Rugby, R.mipmap.heatmap_landscape_rugby);
        PitchImagesLandscape.put(PitchTypeEnum.Gaa, R.mipmap.heatmap_landscape_gaa);
        PitchImagesLandscape.put(PitchTypeEnum.Lacrosse, R.mipmap.heatmap_landscape_lacrosse);
        PitchImagesLandscape.put(PitchTypeEnum.Tennis, R.mipmap.heatmap_landscape_tennis);
        PitchImagesLandscape.put(PitchTypeEnum.RugbyLeague, R.mipmap.heatmap_landscape_rugby_league);
        PitchImagesLandscape.put(PitchTypeEnum.AmericanFootball, R.mipmap.heatmap_landscape_america);
        PitchImagesLandscape.put(PitchTypeEnum.Hockey, R.mipmap.heatmap_landscape_hockey);
        PitchImagesLandscape.put(PitchTypeEnum.Baseball, R.mipmap.heatmap_landscape_baseball);
        PitchImagesLandscape.put(PitchTypeEnum.AussieRules, R.mipmap.heatmap_landscape_austrailia);
    }

    /**
     * Decodes the pitch image for the given pitch type, falling back to the default pitch on failure
     *
     * @param type       - type of pitch to be retrieved
     * @param isPortrait - the orientation
     * @param isBlurred  - whether the blurred image should be used
     * @return the decoded pitch bitmap
     */
    public static Bitmap retrievePitchImage(PitchTypeEnum type, boolean isPortrait, boolean isBlurred) {
        // req application context
        Context appContext = PelsaNixApplication.getAppContext();

        // The try covers both the table lookup and the decode, so a missing table entry and a
        // decode that throws both end in the catch below.
        try {

            // isPortrait picks the pair of tables and isBlurred picks the blurred or plain one
            // within it. For example, (Rugby, false, true) reads PitchImagesBlurLandscape and
            // decodes heatmap_landscape_blur_rugby.
            if (isPortrait) {
                if (isBlurred)
                    return BitmapFactory.decodeResource(appContext.getResources(), PitchImagesBlurPortrait.get(type));
                else
                    return BitmapFactory.decodeResource(appContext.getResources(), PitchImagesPortrait.get(type));
            } else {
                if (isBlurred)
                    return BitmapFactory.decodeResource(appContext.getResources(), PitchImagesBlurLandscape.get(type));
                else
                    return BitmapFactory.decodeResource(appContext.getResources(), PitchImagesLandscape.get(type));
            }

        } catch (Exception ex) {

            // Retries once with Pitch and the same orientation and blur flags.
            // BitmapFactory.decodeResource returns null when it cannot decode an image rather than
            // throwing, so a null bitmap is returned as is and does not reach this fallback.
            return retrievePitchImage(PitchTypeEnum.Pitch, isPortrait, isBlurred);

        }
    }

    /**
     * Uses the plain, unblurred image for the given orientation.
     */
    public static Bitmap retrievePitchImage(PitchTypeEnum type, boolean isPortrait) {
        return retrievePitchImage(type, isPortrait, false);
    }

    /**
     * Defaults to the landscape, unblurred image.
     */
    public static Bitmap retrievePitchImage(PitchTypeEnum type) {
        return retrievePitchImage(type, false, false);
    }

    /**
     * Determine the size of the pitch based off the containing view's size
     *
     * @param img        - pitch image bitmap
     * @param view       - the view which contains the pitch image
     * @param isPortrait - the orientation of the view
     * @return returns the size of the pitch
     */
    public static Tuple<Integer, Integer> getPitchSize(Bitmap img, View view, boolean isPortrait) {

        // In landscape the roles are swapped, so the view's width is reported as the height. For a
        // view 1080 wide and 1920 tall, portrait gives height 1920 and width 1080, and landscape
        // gives height 1080 and width 1920.
        int height = isPortrait ? view.getHeight() : view.getWidth();
        int width = isPortrait ? view.getWidth() : view.getHeight();

        // The tuple holds height first and width second, so x is the height and y is the width.
        return new Tuple<>(height, width);
    }

    /**
     * Builds the java script command that will be executed against the heat map renderer
     *
     * @param pitchSize   - size of the image
     * @param intensity   - intensity value passed to the renderer
     * @param data        - array of recorded data points
     * @param isPortrait - the orientation of the view
     * @return returns a string that can be executed against the js render
     */
    public static String getJavascriptExecution(Tuple<Integer, Integer> pitchSize, double intensity, HeatMapPoint[] data, boolean isPortrait) {

        // Undoes the swap made in getPitchSize, so with the same isPortrait flag the first number
        // is always the view's height and the second its width. For the 1080×1920 view, portrait
        // passes x then y (1920, 1080), and landscape passes y then x (also 1920, 1080). Locale.US
        // keeps a point in %f whatever the device locale, so an intensity of 0.5 is written as
        // 0.500000. Gson serialises the points as a JSON array literal.
        return String.format(Locale.US, "loadHeatMapData(%d, %d, %f, %s);",
                isPortrait ? pitchSize.x : pitchSize.y,
                isPortrait ? pitchSize.y : pitchSize.x,
                intensity, new Gson().toJson(data));
    }
}
