/*
 * Static helpers for an Android game's UI. They load drawables by resource name or id, optionally
 * picking a planet-specific variant chosen from StorageManager.planet() through
 * GameUtilities.planetBaseToUse. They also read plain or zlib-compressed asset text, format
 * numbers (Roman numerals, grouped or suffixed large numbers, hh:mm:ss), blend colors, shift
 * bitmap HSV, and resize, place and restyle views. The only shared state is the static suffix
 * cache filled by alphaSuffixOf. Several view methods defer their work with post() until the view
 * has a measured size, and most layout setters require ConstraintLayout.LayoutParams on the view.
 */
package com.rendavex.minimine.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavex.minimine.R;
import com.rendavex.minimine.singletons.StorageManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

/**
 * Holds only static members; the one mutable static is the suffix cache.
 */
public final class Utilities {
    /**
     * Stroke width in pixels passed to GradientDrawable.setStroke by the rounded-corner overloads
     * that take no width; setBorderColor uses its own width of 6.
     */
    private static final int DefaultStrokeWidth = 4;

    // Drawable / Resource Methods ...

    public static Drawable getDrawable(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, and the id overload turns the resulting
        // lookup failure into a null drawable.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return getDrawable(context, id);
    }

    /**
     * Any exception, including a missing resource, leaves drawable null;
     * setToImageNamedApplyingCurrentPlanetTheme relies on that null to fall back to the unthemed
     * image.
     */
    public static Drawable getDrawable(Context context, int id) {
        Drawable drawable = null;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later the drawable is inflated against the application context's
                // theme, not the theme of the view's activity.
                drawable = context.getResources().getDrawable(id, context.getApplicationContext().getTheme());
            } else {
                drawable = context.getResources().getDrawable(id);
            }
        } catch (Exception ex) {

        }
        return drawable;
    }

    public static Drawable getNonAntiAliasDrawable(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        Resources resources = context.getResources();
        // Decodes the raw bitmap directly instead of going through getDrawable, so the drawable's
        // paint can have anti-aliasing and dithering turned off below.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
        BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
        drawable.setAntiAlias(false);
        drawable.setDither(false);
        return drawable;
    }

    public static String getResourceName(Context context, int resourceId) {
        // Gives the bare entry name without package or type, e.g. "icon" for an id from
        // R.drawable; an unknown id throws Resources.NotFoundException.
        return context.getResources().getResourceEntryName(resourceId);
    }

    public static void setToImageNamed(ImageView imageView, String name) {
        Context context = imageView.getContext();

        Drawable drawable = imageView.getDrawable();
        // Detaches the previous drawable's callback so it no longer invalidates this view once it
        // is replaced.
        if (drawable != null && drawable.getCallback() != null) {
            drawable.setCallback(null);
        }

        drawable = getDrawable(context, name);

        imageView.setImageDrawable(drawable);
    }

    /**
     * Chosen instead of the ImageView overload whenever the argument's static type is ImageButton;
     * this one does not detach the old drawable's callback.
     */
    public static void setToImageNamed(ImageButton imageButton, String name) {
        Context context = imageButton.getContext();

        imageButton.setImageDrawable(getDrawable(context, name));
    }

    public static void setBackgroundToImageNamed(ImageButton imageButton, String name) {
        Context context = imageButton.getContext();

        imageButton.setBackground(getDrawable(context, name));
    }

    public static void setToImageResourceId(ImageView imageView, int imageId) {
        Context context = imageView.getContext();

        // Round-trips the id through its entry name so the name-based path, with its callback
        // detaching, is reused.
        setToImageNamed(imageView, getResourceName(context, imageId));
    }

    public static void setToImageResourceId(ImageButton imageButton, int imageId) {
        Context context = imageButton.getContext();

        // Because the argument is an ImageButton, this resolves to the ImageButton name overload.
        setToImageNamed(imageButton, getResourceName(context, imageId));
    }

    public static void setBackgroundToImageResourceId(ImageButton imageButton, int imageId) {
        Context context = imageButton.getContext();

        setBackgroundToImageNamed(imageButton, getResourceName(context, imageId));
    }

    public static void setToBitmap(ImageView imageView, Bitmap bitmap) {
        Context context = imageView.getContext();

        // Passing Resources lets the BitmapDrawable take its target density from the display
        // metrics.
        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
    }

    public static void setToImageNamedApplyingCurrentPlanetTheme(ImageView imageView, String name) {
        // The themed name is name + "_" + base, e.g. "rock" with base 3 becomes "rock_3"; when
        // base is 1 or less, or that drawable is missing, the plain name is used instead.
        int planet = StorageManager.planet();
        // A stored planet of 0 or below is treated as planet 1 before the base is looked up.
        planet = Math.max(1, planet);
        int planetOverride = GameUtilities.planetBaseToUse(planet);

        Drawable drawable = null;
        if (planetOverride > 1) {
            drawable = getDrawable(imageView.getContext(), name + "_" + planetOverride);
        }

        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        } else {
            setToImageNamed(imageView, name);
        }
    }

    public static void setToImageResourceIdApplyingCurrentPlanetTheme(ImageView imageView, int imageId) {
        Context context = imageView.getContext();

        // Converts the id to its entry name so the "_<base>" suffix can be appended to it.
        setToImageNamedApplyingCurrentPlanetTheme(imageView, getResourceName(context, imageId));
    }

    // String Methods ...

    public static String loadStringFromAsset(Context context, String fileName) {
        // Sizes the buffer from available() and does a single read, then decodes those bytes as
        // UTF-8; an IOException gives null.
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            json = null;
        }
        return json;
    }

    public static String loadDecompressedStringFromAsset(Context context, String fileName) {
        // Starting from "" means a successful read returns the inflated text appended to an empty
        // string.
        String json = "";
        try {
            // The asset must hold zlib-compressed data. An empty stream gives "" and an
            // IOException gives null. The 5-byte chunks are joined and decoded once, with the
            // default charset, so no character is split.
            InputStream is = context.getAssets().open(fileName);

            // The compressed bytes are read in the same single-read way as loadStringFromAsset
            // before being inflated.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            InflaterInputStream iis = new InflaterInputStream(bais);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[5];
            int rlen = -1;
            while ((rlen = iis.read(buf)) != -1) {
                bytes.write(buf, 0, rlen);
            }
            iis.close();
            json += new String(bytes.toByteArray());
        } catch (IOException ex) {
            ex.printStackTrace();
            json = null;
        }
        return json;
    }

    public static String convertToIntString(String floatString) {

        // Truncates without rounding at the first dot: "12.98" gives "12", "-3.5" gives "-3", and
        // ".5" gives "" because split returns an empty first element.
        if (floatString.contains(".")) {
            return floatString.split("\\.")[0];
        }
        return floatString;
    }

    public static String convertIntToRomanNumeral(int number) {
        // Only 0 to 9999 is converted; other values come back as plain decimal text, e.g. -5 gives
        // "-5", and 0 gives "" since every digit is zero.
        String ret = String.valueOf(number);
        if (number >= 0 && number <= 9999) {
            String[] r_ones = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX"};
            String[] r_tens = {"X", "XX", "XXX", "XL", "L", "LX", "LXX", "LXXX", "XC"};
            String[] r_hundreds = {"C", "CC", "CCC", "CD", "D", "DC", "DCC", "DCCC", "CM"};
            // Thousands are written as repeated M up to nine, so 4000 is "MMMM" and 9999 is
            // "MMMMMMMMMCMXCIX".
            String[] r_thousands = {"M", "MM", "MMM", "MMMM", "MMMMM", "MMMMMM", "MMMMMMM", "MMMMMMMM", "MMMMMMMMM"};

            // Digits are peeled off from the largest place down, e.g. 1994 gives 1, 9, 9, 4 and so
            // "M" + "CM" + "XC" + "IV" = "MCMXCIV"; each table is indexed by digit minus 1.
            int thousands = number / 1000;
            number -= thousands * 1000;

            int hundreds = number / 100;
            number -= hundreds * 100;

            int tens = number / 10;
            number -= tens * 10;

            int ones = number;

            ret = "";

            ret += (thousands > 0) ? r_thousands[thousands - 1] : "";
            ret += (hundreds > 0) ? r_hundreds[hundreds - 1] : "";
            ret += (tens > 0) ? r_tens[tens - 1] : "";
            ret += (ones > 0) ? r_ones[ones - 1] : "";

            ret = ret.toUpperCase();
        }

        return ret;
    }

    /**
     * Memo of alphaSuffixOf results keyed by its argument; it is static and never cleared, so each
     * distinct index is computed once per process.
     */
    static Map<Integer, String> cache = new HashMap<>();

    public static String suffixForPeriods(int periods) {
        String ret;
        // periods is the number of three-character groups: 0 and 1 get no suffix, 2 gives K, 3
        // gives M, and so on up to 11 for Z.
        String[] suffixes = {"", "", "K", "M", "B", "T", "Q", "V", "W", "X", "Y", "Z"};

        if (periods < suffixes.length) {
            ret = suffixes[periods];
        } else {
            // Past the table, 12 periods maps to base 1, 13 to base 2, and so on into
            // alphaSuffixOf.
            int base = periods - (suffixes.length - 1);
            ret = alphaSuffixOf(base);
        }

        return ret;
    }

    /**
     * Counts upward in base 27 with ':' as the zero digit and skips every result containing ':',
     * which leaves A..Z, AA, AB, and so on in order. It returns the (n+26)-th survivor, so the 26
     * single letters are passed over: for n = 1, i = 27 formats as "A:" and is skipped, and i = 28
     * gives "AA". The work grows with n, so the cache keeps repeat calls cheap.
     */
    private static String alphaSuffixOf(int n) {
        int offset = 26; // 1 = aa, 2 = ab, etc
        int start = n + offset;
        int inputNumber = n;

        String lastMatch = cache.get(inputNumber);

        if (lastMatch == null) {
            int i = 1;
            int matchCount = 0;
            lastMatch = "A";
            while (matchCount < start) {
                String alphaSuffix = formatNumber(i, 27);
                if (!alphaSuffix.contains(":")) {
                    lastMatch = alphaSuffix;
                    ++matchCount;
                }
                ++i;
            }
            cache.put(inputNumber, lastMatch);
        }

        return lastMatch;
    }

    public static String toSuffixFormat(BigDecimal number) {
        // Formats the decimal's toString() text.
        return toSuffixFormat(number.toString());
    }

    public static String toSuffixFormat(long number) {
        // Formats the decimal digits of the long, keeping any fractional handling off.
        return toSuffixFormat(String.valueOf(number), false);
    }

    public static String toSuffixFormat(String number) {
        return toSuffixFormat(number, false);
    }

    public static String toSuffixFormat(String number, boolean removeAfterDecimalIfNoSuffix) {
        // Counts every character, including a sign or dot, e.g. "1234567" has 7 characters and
        // gives 3 periods, and "-123" gives 2.
        int periods = (int)Math.ceil(number.length() / 3.0f);
        String ret = "";

        String suffix = suffixForPeriods(periods);
        String numeral = number;

        // Only texts of 10 or more characters (at least 4 periods) take this suffix path, so the
        // suffix computed for shorter ones is never shown. Example: "12345678901" has 11
        // characters, which gives 4 periods, suffix "B" and divisor 10^9; leftSide is "12",
        // rightSide is "345" and the result is "12.345B". Non-numeric text throws
        // NumberFormatException from BigDecimal.
        if (periods >= 4) {
            String divisor = "1";
            for (int i = 1; i < periods; ++i) {
                // divisor becomes 1 followed by 3 × (periods − 1) zeros, a power of ten, so the
                // exact BigDecimal.divide calls below always terminate.
                divisor += "000";
            }

            BigDecimal numeralLeftBigDecimal = new BigDecimal(numeral);
            BigDecimal divisorLeftBigDecimal = new BigDecimal(divisor);
            String leftSide = convertToIntString(numeralLeftBigDecimal.divide(divisorLeftBigDecimal).toString());

            // Find the numbers to the right of the leftSide
            String numeralRight = numeral.substring(leftSide.length());

            if (numeralRight.length() < 1) {
                System.out.print("wtf");
            }
            // numeralRight is the text after leftSide's characters, e.g. "345678901"; this relies
            // on leftSide being a prefix of numeral, which holds for plain digit strings.
            BigDecimal numeralRightBigDecimal = new BigDecimal(numeralRight);
            // One group fewer of zeros, so the right side's top three digits land before the
            // decimal point: 345678901 / 10^6 = 345.678901 gives "345".
            BigDecimal divisorRightBigDecimal = new BigDecimal(divisor.substring(0, divisor.length() - 3));

            String rightSide = "";
            rightSide = convertToIntString(numeralRightBigDecimal.divide(divisorRightBigDecimal).toString());

            // Check for possible leading 0s on the right side
            String zeros = "";
            // A leading zero is lost in the division, e.g. "12045678901" gives right digits
            // "045678901" and a quotient of "45"; the counted zero restores "045".
            while (numeralRight.startsWith("0")) {
                numeralRight = numeralRight.substring(1);
                zeros += "0";
            }
            // From here rightSide is forced to exactly three digits: zeros are added on the right,
            // or it is cut without rounding.
            // Put the leading zeros back in front of the rightSide
            rightSide = zeros + rightSide;

            // Add padding to the rightSide if needed
            while (rightSide.length() < 3) {
                rightSide += "0";
            }

            // Shorten the rightSide if needed
            if (rightSide.length() > 3) {
                // Cutting drops digits rather than rounding, so "12.3459B" can never appear, and
                // "12.345" is shown for 12,345,999,999.
                rightSide = rightSide.substring(0, 3);
            }

            // Combine leftSide & rightSide into the final number
            numeral = leftSide + "." + rightSide;

            // Add the appropriate suffix
            number = numeral + suffix;

            // Return the final number with a suffix
            return number;
        } else {
            // add commas to number for better readability
            for (int i = numeral.length(), count = 0; i > 0; i--, count++) {
                // Walks from the end and inserts a comma every third character; inserting at i
                // leaves the indices below i unchanged, so "1234567" becomes "1234,567" and then
                // "1,234,567".
                if (count % 3 == 0 && count != 0) {
                    StringBuilder numeralMutable = new StringBuilder(numeral);
                    numeralMutable.insert(i, ",");
                    numeral = numeralMutable.toString();
                }
            }

            ret = numeral;
            number = ret;
        }

        // Before we return, make sure that there are a minimum of 3 digits in the ret
        if (number.contains(".")) {
            // Reached only from the comma branch, since the suffix branch has already returned;
            // any fractional part is padded to at least three digits, e.g. "5.2" becomes "5.200",
            // and longer fractions are kept.
            String[] split = number.split("\\.");

            if (split.length >= 2) {
                // Rebuilding from the first two pieces drops anything after a second dot.
                number = split[0] + "." + split[1];

                String[] split2 = number.split("\\.");
                while (split2[1].length() < 3) {
                    number += "0";
                    split2 = number.split("\\.");
                }
            }
        }

        // Strips the fraction only when no uppercase letter, and so no suffix, is present, e.g.
        // "5.200" becomes "5".
        if (removeAfterDecimalIfNoSuffix) {
            if (number.contains(".")) {
                if (!number.matches(".*[A-Z]+.*")) { // don't have uppercase alpha in number
                    String[] split = number.split("\\.");
                    number = split[0];
                }
            }

        }

        return number;
    }

    private static String formatNumber(int number, int digits) {
        // With 27 digits the alphabet is ":A..Z", so ':' is digit 0 and A to Z are 1 to 26.
        return formatNumber(number, ":ABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(0, digits));
    }

    /**
     * Recursive base conversion that emits the most significant digit first, e.g. 28 in base 27 is
     * 1·27 + 1, giving "AA".
     */
    private static String formatNumber(int number, String alphabet) {
        String ret = "";
        int base = alphabet.length();

        if (number < base) {
            ret = alphabet.substring(number, number + 1);
        } else {
            int i = number % base;
            ret = formatNumber(number / base, alphabet) + alphabet.substring(i, i + 1);
        }

        return ret;
    }

    private static String hexColor(int colorInt) {
        // The mask drops the alpha byte, e.g. 0xFF00FF80 gives "#00FF80".
        return String.format("#%06X", (0xFFFFFF & colorInt));
    }

    public static void setMulticolorText(TextView textView, List<String> strings, List<Integer> colors) {
        setMulticolorText(textView, strings, colors, "");
    }

    public static void setMulticolorText(TextView textView, List<String> strings, List<Integer> colors, String separator) {
        String ret = "";
        // Pairs strings with colors only up to the shorter list, so extra entries are ignored and
        // empty lists give empty text.
        int lastIndex = Math.min(strings.size(), colors.size()) - 1;
        for (int i = 0; i <= lastIndex; ++i) {
            String text = strings.get(i);
            int color = colors.get(i);
            String hexColor = hexColor(color);

            // Each string is placed into the HTML unescaped, so '<' or '&' in it is parsed as
            // markup; the separator goes between pairs, outside any font tag.
            ret += "<font color='" + hexColor + "'>" + text + "</font>";

            if (i < lastIndex) {
                ret += separator;
            }
        }

        Spanned spanned;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the mode must be given explicitly; LEGACY matches what the older
            // single-argument call does.
            spanned = Html.fromHtml(ret, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(ret);
        }
        textView.setText(spanned);
    }

    // Text Methods ...

    public static void safeSetTextSize(TextView textView, int textSize) {

        // Caps the size at 90% of the view's height in dp, e.g. 100 px at density 2 is 50 dp, so
        // 45 is the most allowed and a request of 60 becomes 45. A view not yet laid out has
        // height 0, which forces size 0.
        float density = textView.getContext().getResources().getDisplayMetrics().density;
        float height = textView.getHeight();
        float heightDP = height / density;
        int maxTextSize = (int)(heightDP * 0.9f);

        // Check if we require a smaller font size
        if (textSize > maxTextSize) {
            textSize = maxTextSize;
        }

        // Set the font size
        textView.setTextSize(textSize);
    }

    // Math Methods ...

    public static int mixTwoColors( int color1, int color2, float amount )
    {
        // Blends each 8-bit channel linearly, with amount as color1's weight: 1 gives color1 and 0
        // gives color2. For red 200 and 40 at 0.25, 50 + 30 = 80; fractions are truncated and
        // amount is expected in 0..1.
        final byte ALPHA_CHANNEL = 24;
        final byte RED_CHANNEL   = 16;
        final byte GREEN_CHANNEL =  8;
        final byte BLUE_CHANNEL  =  0;

        final float inverseAmount = 1.0f - amount;

        int a = (int)((color1 >> ALPHA_CHANNEL & 0xff) * amount +
                (color2 >> ALPHA_CHANNEL & 0xff) * inverseAmount) & 0xff;
        int r = (int)((color1 >> RED_CHANNEL & 0xff) * amount +
                (color2 >> RED_CHANNEL & 0xff) * inverseAmount) & 0xff;
        int g = (int)((color1 >> GREEN_CHANNEL & 0xff) * amount +
                (color2 >> GREEN_CHANNEL & 0xff) * inverseAmount) & 0xff;
        int b = (int)((color1 & 0xff) * amount +
                (color2 & 0xff) * inverseAmount) & 0xff;

        return a << ALPHA_CHANNEL | r << RED_CHANNEL | g << GREEN_CHANNEL | b << BLUE_CHANNEL;
    }

    /**
     * Adds the three offsets to every pixel and returns a new ARGB_8888 bitmap, leaving src
     * untouched. Saturation and value are clamped to 0..1, and because Color.HSVToColor(float[])
     * sets alpha to 255, transparent pixels come back opaque.
     */
    public static Bitmap updateHSV(Bitmap src, float settingHue, float settingSat, float settingVal) {
        int w = src.getWidth();
        int h = src.getHeight();

        int[] mapSrcColor = new int[w * h];
        int[] mapDestColor = new int[w * h];
        float[] pixelHSV = new float[3];
        int index = 0;

        src.getPixels(mapSrcColor, 0, w, 0, 0, w, h);

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels are stored row-major with stride w, matching the getPixels call above.
                index = y * w + x;

                Color.colorToHSV(mapSrcColor[index], pixelHSV);

                // Change the hue
                pixelHSV[0] += settingHue;
                // Hue shifts wrap around the color wheel.
                if (pixelHSV[0] < 0.0f) {
                    // Only one 360 step is applied, so offsets within ±360 keep the hue in range,
                    // e.g. 350 + 20 = 370 becomes 10.
                    pixelHSV[0] += 360.0f;
                } else if (pixelHSV[0] > 360.0f) {
                    pixelHSV[0] -= 360.0f;
                }

                // Change the saturation
                pixelHSV[1] += settingSat;
                if (pixelHSV[1] < 0.0f) {
                    pixelHSV[1] = 0.0f;
                } else if (pixelHSV[1] > 1.0f) {
                    pixelHSV[1] = 1.0f;
                }

                // Change the value
                pixelHSV[2] += settingVal;
                if (pixelHSV[2] < 0.0f) {
                    pixelHSV[2] = 0.0f;
                } else if (pixelHSV[2] > 1.0f) {
                    pixelHSV[2] = 1.0f;
                }

                // Update the pixel
                mapDestColor[index] = Color.HSVToColor(pixelHSV);
            }
        }

        return Bitmap.createBitmap(
                mapDestColor, w, h, Bitmap.Config.ARGB_8888);
    }

    // Reflection Methods ...

    public static int getDrawableResourceId(String name) {
        // Looks the name up as a static field of the generated R.drawable class, e.g. "icon" reads
        // R.drawable.icon.
        return getResourceId(name, R.drawable.class);
    }

    public static int getResourceId(String name, Class<?> resourceClass) {
        int resourceId = 0;
        try {
            Field field = resourceClass.getDeclaredField(name);
            // For a static field the object argument to getInt is ignored; a missing or non-int
            // field is rethrown as a RuntimeException naming the field and class.
            resourceId = field.getInt(field);
        } catch (Exception ex) {
            throw new RuntimeException("No resource ID found for: "
                    + name + " / " + resourceClass, ex);
        }
        return resourceId;
    }

    // View Methods

    public static void setFontSize(final TextView textView, final float fractionOfHeight) {
        // A view that is not laid out yet has height 0, so the sizing waits one posted message; if
        // the height is still 0 then, the text size becomes 0.
        if (textView.getHeight() == 0) {
            textView.post(new Runnable() {
                @Override public void run() {
                    _setFontSize(textView, fractionOfHeight);
                }
            });
        } else {
            _setFontSize(textView, fractionOfHeight);
        }
    }

    private static void _setFontSize(TextView textView, float fractionOfHeight) {
        // Size is in raw pixels and truncated, e.g. an 80 px tall view with fraction 0.5 gets 40
        // px text.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int)(textView.getHeight() * fractionOfHeight));
    }

    public static void disableClippingOfParents(View v) {
        // A view with no parent is left as it is; above it, every ViewGroup from v upward has
        // clipping turned off while each parent is itself a View.
        if (v.getParent() == null) {
            return;
        }

        if (v instanceof ViewGroup) {
            ((ViewGroup) v).setClipChildren(false);
        }

        if (v.getParent() instanceof View) {
            disableClippingOfParents((View) v.getParent());
        }
    }

    public static String secondsAsString(int secondsToConvert) {
        // Splits seconds into parts without wrapping hours at 24, e.g. 3725 gives "01:02:05";
        // Java's remainder is negative for negative input, so each negative part is clamped to 0
        // and -65 gives "00:00:00".
        int seconds = secondsToConvert % 60;
        int minutes = (secondsToConvert / 60) % 60;
        int hours = secondsToConvert / 3600;

        if (seconds < 0)
            seconds = 0;
        if (minutes < 0)
            minutes = 0;
        if (hours < 0)
            hours = 0;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static void setToRoundedCornerBackground(final View view) {
        // Re-posts itself on every pass until both width and height are nonzero, then uses factor
        // 0, which becomes the 0.5 default, and no stroke.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    setToRoundedCornerBackground(view);
                }
            });
            return;
        }

        setToRoundedCornerBackground(view, 0f, 0);
    }

    public static void setToRoundedCornerBackground(final View view, int strokeColor) {
        // Keeps the 0.5 default radius factor and adds a stroke of DefaultStrokeWidth when
        // strokeColor is nonzero.
        setToRoundedCornerBackground(view, 0f, strokeColor);
    }

    public static void setToRoundedCornerBackground(final View view, final float cornerRadiusFactor, final int strokeColor) {
        // Defers once through post when the height is 0; the width is not checked here.
        if (view.getHeight() > 0) {
            _setToRoundedCornerBackground(view, cornerRadiusFactor, strokeColor, DefaultStrokeWidth);
        } else {
            view.post(new Runnable() {
                @Override
                public void run() {
                    _setToRoundedCornerBackground(view, cornerRadiusFactor, strokeColor, DefaultStrokeWidth);
                }
            });
        }
    }

    public static void setToRoundedCornerBackground(final View view, final float cornerRadiusFactor, final int strokeColor, final int strokeWidth) {
        if (view.getHeight() > 0) {
            _setToRoundedCornerBackground(view, cornerRadiusFactor, strokeColor, strokeWidth);
        } else {
            view.post(new Runnable() {
                @Override
                public void run() {
                    _setToRoundedCornerBackground(view, cornerRadiusFactor, strokeColor, strokeWidth);
                }
            });
        }
    }

    private static void _setToRoundedCornerBackground(View view, float cornerRadiusFactor, int strokeColor, int strokeWidth) {
        // The existing background is reused where possible. A ColorDrawable's color seeds a new
        // GradientDrawable, and a GradientDrawable is modified in place. Anything else, including
        // null, becomes a transparent rectangle.
        Drawable drawable = view.getBackground();

        int solidColor = 0;
        GradientDrawable shape = null;

        // If we previously set the background to be a LayerDrawable in order to implement a border,
        // we will get a LayerDrawable object back from calling getBackground
        // Get the first layer, which will be the base background color
        if (drawable instanceof LayerDrawable) {
            LayerDrawable shapeLayered = (LayerDrawable) drawable;

            if (shapeLayered.getNumberOfLayers() > 0) {
                drawable = shapeLayered.getDrawable(0);
            }
        }

        if (drawable instanceof ColorDrawable) {
            solidColor = ((ColorDrawable) drawable).getColor();
        } else if (drawable instanceof GradientDrawable) {
            shape = (GradientDrawable) drawable;
        }

        if (shape == null) {
            shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setColor(solidColor);
        }

        if (cornerRadiusFactor == 0) {
            // Factor 0 means 0.5, which makes the shorter side fully round; a negative factor sets
            // no radii, so a reused shape keeps its current corners.
            cornerRadiusFactor = 0.5f;
        }

        if (cornerRadiusFactor > 0) {
            // The radius follows the shorter side, e.g. a 120×40 view at 0.5 gets min(20, 60) =
            // 20.
            float radius = Math.min(view.getHeight() * cornerRadiusFactor, view.getWidth() * cornerRadiusFactor);
            shape.setCornerRadii(new float[]{radius, radius,
                    radius, radius,
                    radius, radius,
                    radius, radius});
        }

        // Color 0 adds no stroke, so a reused shape keeps any stroke it already had.
        if (strokeColor != 0) {
            shape.setStroke(strokeWidth, strokeColor);
        }

        view.setBackground(shape);
        view.requestLayout();
    }

    // Sets a border of the given color, keeping the current background color
    public static void setBorderColor(View view, int borderColor) {
        // The stroke is a fixed 6 px and this method does not unwrap a LayerDrawable, so a layered
        // background is replaced by a transparent rectangle, while an existing GradientDrawable
        // keeps its corners.
        Drawable drawable = view.getBackground();

        int solidColor = 0;
        GradientDrawable shape = null;

        if (drawable instanceof ColorDrawable) {
            solidColor = ((ColorDrawable) drawable).getColor();
        } else if (drawable instanceof GradientDrawable) {
            shape = (GradientDrawable) drawable;
        }

        if (shape == null) {
            shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setColor(solidColor);
        }

        if (borderColor != 0) {
            shape.setStroke(6, borderColor);
        }

        view.setBackground(shape);
        view.requestLayout();
    }

    public static void addChildMatchParent(ViewGroup viewGroup, View view) {
        // The view is added only when removeFromParent reports it free, i.e. it is non-null and
        // not held by a non-ViewGroup parent.
        if (Utilities.removeFromParent(view)) {
            viewGroup.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public static void addChildBelowViewMatchParent(ViewGroup viewGroup, View view, View independentView) {
        if (Utilities.removeFromParent(view)) {
            // The index is read after removal, so it stays correct when view was an earlier child
            // of the same group. Inserting there makes view draw beneath independentView; if
            // independentView is not a child, view is appended on top.
            int indexOfChild = viewGroup.indexOfChild(independentView);
            if (indexOfChild >= 0)
                viewGroup.addView(view, indexOfChild, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            else
                addChildMatchParent(viewGroup, view);
        }
    }

    public static void addChild(ViewGroup viewGroup, View view, int x, int y, int w, int h) {
        if (Utilities.removeFromParent(view)) {
            // The view is pinned to the parent's left and top edges and placed by its margins, so
            // (x, y) is an offset in pixels from the parent's top-left corner.
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(w, h);
            lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.leftMargin = x;
            lp.topMargin = y;
            viewGroup.addView(view, lp);
        }
    }

    public static void setPosition(View view, int x, int y) {
        // This and the other ConstraintLayout setters cast getLayoutParams(), so a view whose
        // params are of another type throws ClassCastException; setLayoutParams is what makes the
        // change trigger a new layout.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
    }

    public static void setWidthHeight(View view, int w, int h) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        lp.width = w;
        lp.height = h;
        view.setLayoutParams(lp);
    }

    public static void setAspectRatio(View view, int w, int h) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        // Stored as a decimal string produced by float division, e.g. 16 and 9 give "1.7777778".
        lp.dimensionRatio = String.valueOf((float) w / h);
        view.setLayoutParams(lp);
    }

    public static float getAspectRatio(View view) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();

        float ratio = 0f;

        // Handles both the "w:h" form, e.g. "16:9" giving about 1.778, and a plain number such as
        // the string setAspectRatio stores.
        if (lp.dimensionRatio.contains(":")) {
            String[] comps = lp.dimensionRatio.split(":");
            float width = Float.parseFloat(comps[0]);
            float height = Float.parseFloat(comps[1]);
            ratio = width / height;
        } else {
            ratio = Float.parseFloat(lp.dimensionRatio);
        }


        return ratio;
    }

    public static int getHeight(View view) {
        // Returns the layout parameter, not the measured size, so it may be MATCH_PARENT (-1),
        // WRAP_CONTENT (-2) or 0.
        return view.getLayoutParams().height;
    }

    public static int getWidth(View view) {
        // Like getHeight, this is the requested layout width, not the measured width.
        return view.getLayoutParams()
                .width;
    }

    public static int getTopMargin(View view) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();

        return lp.topMargin;
    }

    public static int getBottomMargin(View view) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();

        return lp.bottomMargin;
    }

    public static void setFrame(View view, int x, int y, int w, int h) {
        // Sets position and size together, so a single setLayoutParams call triggers one relayout.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.leftMargin = x;
        lp.topMargin = y;
        lp.width = w;
        lp.height = h;
        view.setLayoutParams(lp);
    }

    public static void setGuidelineGuidePercent(Guideline guideline, float percent) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        // percent is the guideline's position as a fraction of the parent, from 0 to 1.
        lp.guidePercent = percent;
        guideline.setLayoutParams(lp);
    }

    public static int convertDPToPixels(Context context, int dp) {
        // Scales by display density and truncates, e.g. 10 dp at density 2.625 is 26.25, which
        // becomes 26 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void setTopAndBottomMarginDP(View view, int topMargin, int bottomMargin) {
        Context context = view.getContext();
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();

        // Both margins are given in dp and stored in pixels, as the layout params require.
        topMargin = convertDPToPixels(context, topMargin);
        bottomMargin = convertDPToPixels(context, bottomMargin);

        lp.topMargin = topMargin;
        lp.bottomMargin = bottomMargin;
        view.setLayoutParams(lp);
    }

    public static void setLeftAndRightMarginDP(View view, int leftMargin, int rightMargin) {
        Context context = view.getContext();
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();

        leftMargin = convertDPToPixels(context, leftMargin);
        rightMargin = convertDPToPixels(context, rightMargin);

        lp.leftMargin = leftMargin;
        lp.rightMargin = rightMargin;
        view.setLayoutParams(lp);
    }

    public static void setHeightDP(View view, int height) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        lp.height = convertDPToPixels(view.getContext(), height);
        view.setLayoutParams(lp);
    }

    public static void setHeight(View view, int height) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    public static void setWidth(View view, int width) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        lp.width = width;
        view.setLayoutParams(lp);
    }

    public static void setTextSizeDP(TextView view, int size) {
        // Rounds the dp size down to whole pixels and sets it in px, so unlike sp sizes it ignores
        // the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertDPToPixels(view.getContext(), size));
    }

    public static boolean removeFromParent(View view) {
        // Returns true when view is non-null and ends up without a parent, either because it had
        // none or because its ViewGroup parent removed it. It returns false for null or for a
        // non-ViewGroup parent, which stays attached.
        boolean ret = false;
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                } else {
                    return ret;
                }
            }
            ret = true;
        }
        return ret;
    }

    public static Rect getRectInView(ViewGroup parentView, View childView) {
        Rect bounds = new Rect();

        // The drawing rect includes the child's scroll offset; offsetDescendantRectToMyCoords
        // throws IllegalArgumentException if childView is not a descendant of parentView.
        childView.getDrawingRect(bounds);
        parentView.offsetDescendantRectToMyCoords(childView, bounds);

        return bounds;
    }

    public static void hideChildrenMomentarily(final ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            // INVISIBLE keeps each child's layout space while hiding it for the current frame.
            viewGroup.getChildAt(i).setVisibility(View.INVISIBLE);
        }

        viewGroup.post(new Runnable() {
            @Override
            public void run() {
                // Every child present when the posted message runs is made VISIBLE, including
                // children added meanwhile and any that were GONE or INVISIBLE beforehand.
                for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                    viewGroup.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        });

    }
}
