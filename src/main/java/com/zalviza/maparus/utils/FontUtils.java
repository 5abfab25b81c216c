/*
 * Builds typefaces and styled text from font files in the app's assets. getExistenceLightFont
 * picks a file by the app language code and loads it anew on each call. getCustomFontString wraps
 * a whole string in spans for a cached typeface, the font colour resource and a fixed size. The
 * private span class keeps its typefaces in a static cache shared by every span.
 */
package com.zalviza.maparus.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

import com.zalviza.maparus.R;
import com.zalviza.maparus.app.App;

public class FontUtils {

    private FontUtils() {}

    public static Typeface getExistenceLightFont(Context context) {
        // Any language code containing "ru" gets the other font file.
        if (App.getLanguageCode().contains("ru")) {
            // createFromAsset runs on every call; nothing in this method caches the result.
            return Typeface.createFromAsset(context.getAssets(), "PTS55F.ttf");
        } else {
            return Typeface.createFromAsset(context.getAssets(), "Existence-Light.ttf");
        }
    }

    public static SpannableString getCustomFontString(Context context, String str) {
        SpannableString s = new SpannableString(str);
        s.setSpan(new TypefaceSpan(context, "Existence-Light.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int color = context.getResources().getColor(R.color.font);
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With dip set to true, 24 means 24 density-independent pixels, not raw pixels.
        s.setSpan(new AbsoluteSizeSpan(24, true), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    private static class TypefaceSpan extends MetricAffectingSpan {

        /**
         * Keyed by asset name and holding up to 12 typefaces. Being static, it lasts for the whole
         * process and is shared across all spans.
         */
        private static LruCache<String, Typeface> sTypefaceCache = new LruCache<>(12);

        private Typeface mTypeface;

        public TypefaceSpan(Context context, String typefaceName) {
            mTypeface = sTypefaceCache.get(typefaceName);

            if (mTypeface == null) {
                mTypeface = Typeface.createFromAsset(context.getApplicationContext()
                        .getAssets(), typefaceName);
                sTypefaceCache.put(typefaceName, mTypeface);
            }
        }

        /**
         * Measuring and drawing set the same typeface, so text is laid out with the same metrics
         * it is drawn with; the subpixel flag enables subpixel glyph positioning.
         */
        @Override
        public void updateMeasureState(TextPaint p) {
            p.setTypeface(mTypeface);
            p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateDrawState(TextPaint p) {
            p.setTypeface(mTypeface);
            p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
