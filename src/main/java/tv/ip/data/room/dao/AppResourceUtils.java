/*
 * Mixes static helpers with abstract view callbacks that subclasses implement. The locale pair
 * stores an app locale string as one attribute of an XML file in private app storage and reads it
 * back, deleting the file whenever the value is empty. Other static helpers check arguments, clamp
 * integers, binary-search sorted arrays, reject non-instantiable classes, and pack four size
 * bounds into one long. The XML resource helpers check for an android-namespace attribute before
 * they read it from a TypedArray. Instance methods that are not abstract have no-op or zero
 * defaults, so subclasses override only what they need.
 */
package tv.ip.data.room.dao;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;

import androidx.core.content.res.d;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import retrofit2.e0;
import retrofit2.r0;

public abstract class AppResourceUtils {
    /**
     * An empty appLocales deletes the record file instead of writing it, so a later readAppLocales
     * finds no file and returns an empty string.
     */
    public static void saveAppLocales(Context context, String appLocales) {
        if (appLocales.equals("")) {
            context.deleteFile("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
        } else {
            FileOutputStream fos = null;
            try {
                // Context.MODE_PRIVATE replaces any earlier record rather than appending to it.
                fos = context.openFileOutput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file", Context.MODE_PRIVATE);
            } catch (FileNotFoundException e) {
                Log.w("AppLocalesStorageHelper", String.format("Storing App Locales : FileNotFoundException: Cannot open file %s for writing ", "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file"));
                // If the file cannot be opened, the failure is only logged; no exception reaches
                // the caller and nothing is written.
                return;
            }
            XmlSerializer serializer = Xml.newSerializer();
            try {
                serializer.setOutput(fos, null);
                serializer.startDocument("UTF-8", Boolean.TRUE);
                serializer.startTag(null, "locales");
                serializer.attribute(null, "application_locales", appLocales);
                serializer.endTag(null, "locales");
                serializer.endDocument();
                Log.d("AppLocalesStorageHelper", "Storing App Locales : app-locales: " + appLocales + " persisted successfully.");
            } catch (Exception e) {
                Log.w("AppLocalesStorageHelper", "Storing App Locales : Failed to persist app-locales: " + appLocales, e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Returns the application_locales attribute of the first start tag named locales, or an empty
     * string when the record file does not exist.
     */
    public static String readAppLocales(Context context) {
        String appLocales = "";
        FileInputStream fis;
        try {
            fis = context.openFileInput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
        } catch (FileNotFoundException e) {
            Log.w("AppLocalesStorageHelper", "Reading app Locales : Locales record file not found: androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
            return "";
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fis, "UTF-8");
            // The loop stops at END_DOCUMENT, or at an end tag whose depth is at or above this
            // starting depth.
            int outerDepth = parser.getDepth();
            while (true) {
                int next = parser.next();
                // TEXT has no name. Only the first start tag named locales is read.
                if (next == XmlPullParser.END_DOCUMENT || (next == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth)) {
                    break;
                } else if (next != XmlPullParser.END_TAG && next != XmlPullParser.TEXT && parser.getName().equals("locales")) {
                    appLocales = parser.getAttributeValue(null, "application_locales");
                    break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.w("AppLocalesStorageHelper", "Reading app Locales : Unable to parse through file :androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
        // An empty result removes the record file, so later reads take the file-not-found path.
        if (appLocales.isEmpty()) {
            context.deleteFile("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
        } else {
            Log.d("AppLocalesStorageHelper", "Reading app Locales : Locales read from file: androidx.appcompat.app.AppCompatDelegate.application_locales_record_file , appLocales: " + appLocales);
        }
        return appLocales;
    }

    /**
     * Subclasses must supply these view callbacks: capture checks, horizontal and vertical
     * position clamping, release with velocities, and state and position change notices.
     */
    public abstract boolean isViewCapturedAt(View view, int i);

    public abstract int clampViewPositionHorizontal(View view, int i);


    public abstract int clampViewPositionVertical(View view, int i);

    public abstract void onViewReleased(View child, float xVelocity, float yVelocity);

    public abstract void onViewDragStateChanged(int state);

    public abstract void onViewPositionChanged(View changedView, int left, int top);

    /**
     * The default hooks do nothing, and getItemOffset and getCount return 0 until a subclass
     * overrides them.
     */
    public void onSizeChanged(int viewWidth , int viewHeight) {}

    public int getItemOffset(View fromChild) {
        return 0;
    }

    public void onReset() {}

    public void onAttach(View view, int pointerId) {}

    public int getCount() {
        return 0;
    }

    /**
     * Each call builds a new e0 around this instance; createObserver and createBuilder differ only
     * in the int passed, 1 here and 0 below.
     */
    public e0 createObserver() {
        return new e0(this, 1);
    }

    public e0 createBuilder() {
        return new e0(this, 0);
    }


    /**
     * Both reflective exceptions declared here propagate to the caller unchanged.
     */
    public abstract Object instantiate(Class type) throws IllegalAccessException, InvocationTargetException;

    public abstract void bindValue(r0 builder, Object value);
    public abstract List filterEntries(String name, List entries);


    public static  void checkNotNull(Object reference, String errorMessage) {
        if (reference == null) throw new NullPointerException(errorMessage) ;
    }

    /**
     * Bounds are inclusive and lower is tested first, so clamp(15, 0, 10) gives 10 and clamp(-3,
     * 0, 10) gives 0.
     */
    public static int  clamp(int num, int lower, int up){
        return  (num < lower) ? lower : ((num > up) ? (up) : num);
    }

    /**
     * Zero passes; only negative values throw, and the exception carries no message.
     */
    public static  void checkNonNegative(final int value) {
        if (value < 0) throw new IllegalArgumentException();
    }

    public static  void checkArgument(final String message, final boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Requires searchArray sorted ascending. It returns the index of a match, or -(insertionPoint
     * + 1). For example, searching {1, 3, 5} for 4 moves low to 2 and then high to 1, so the
     * result is -3. An empty array gives -1.
     */
    public static  int binarySearch(int[] searchArray, final int searchValue) {
        int lowIndex = 0;
        int highIndex = searchArray.length - 1;
        while (lowIndex <= highIndex) {
            // The unsigned shift keeps the midpoint non-negative even if lowIndex + highIndex
            // overflows int.
            int middleIndex = (lowIndex + highIndex) >>> 1;
            int middleValue = searchArray[middleIndex];
            if (searchValue > middleValue)
                lowIndex = middleIndex + 1;
            else if (searchValue < middleValue)
                highIndex = middleIndex - 1;
            else
                return middleIndex;
        }
        // A miss is always negative, even when the insertion point is 0, so callers recover that
        // point as -result - 1.
        return -(lowIndex + 1);
    }

    /**
     * Packs the minimum and maximum width and height into a single long,
     * with a two-bit tag selecting how the bits are split between width and height.
     */
    public static long packConstraints(final int minWidth, final int maxWidth, final int minHeight, final int maxHeight){
        // Each max must be at least its min and both mins must be non-negative; any other input
        // throws before packing starts.
        if (maxWidth < minWidth) {
            throw new IllegalArgumentException("maxWidth(" + maxWidth + ") must be >= than minWidth(" + minWidth + ")");
        }
        if (maxHeight < minHeight) {
            throw new IllegalArgumentException("maxHeight(" + maxHeight + ") must be >= than minHeight(" + minHeight + ")");
        }
        if (minWidth < 0 || minHeight < 0) {
            throw new IllegalArgumentException("minWidth(" + minWidth + ") and minHeight(" + minHeight + ") must be >= 0");
        }
        // An unbounded (Integer.MAX_VALUE) maximum is sized by its minimum instead, so an
        // unbounded side needs only enough bits for its min.
        int height = maxHeight == Integer.MAX_VALUE ? minHeight : maxHeight;
        int heightBits = com.google.firebase.heartbeatinfo.d.d(height);
        int width = maxWidth == Integer.MAX_VALUE ? minWidth : maxWidth;
        int widthBits = com.google.firebase.heartbeatinfo.d.d(width);
        // Width and height must fit into 31 bits together; otherwise the call throws.
        if (heightBits + widthBits > 31) {
            throw new IllegalArgumentException("Can't represent a width of " + width + " and height of " + height
                    + " in Constraints");
        }
        long constraintTypeBits;
        // Each of the four accepted widthBits results maps to a tag from 0 to 3, and any other
        // result throws IllegalStateException.
        if (widthBits == 13) {
            constraintTypeBits = 3L;
        } else if (widthBits == 18) {
            constraintTypeBits = 1L;
        } else if (widthBits == 15) {
            constraintTypeBits = 2L;
        } else if (widthBits == 16) {
            constraintTypeBits = 0L;
        } else {
            throw new IllegalStateException("Should only have the provided constants.");
        }
        // Maximums are stored plus one so that 0 can mean unbounded. For example, a maxWidth of
        // 100 is stored as 101, while Integer.MAX_VALUE is stored as 0.
        int maxWidth1 = maxWidth == Integer.MAX_VALUE ? 0 : maxWidth + 1;
        int maxHeight1 = maxHeight == Integer.MAX_VALUE ? 0 : maxHeight + 1;
        // The height fields' shift is looked up by tag, so the tag decides where minHeight and
        // maxHeight1 sit in the long.
        int heightOffset = androidx.compose.ui.unit.a_2.b[(int) constraintTypeBits];
        // The tag occupies the lowest two bits, minWidth starts at bit 2, and maxWidth1 at bit 33.
        // Because + binds tighter than <<, maxHeight1 is shifted by heightOffset + 31. Each int is
        // widened to long before shifting.
        return (long) maxWidth1 << 33 | (constraintTypeBits | (long) minWidth << 2) | (long) minHeight << heightOffset
                | (long) maxHeight1 << heightOffset + 31;
    }

    /**
     * Throws UnsupportedOperationException, naming the class, when clz is an interface or an
     * abstract class.
     */
    public static void checkInstantiable(Class<?> clz) {
        final int modifiers = clz.getModifiers();
        // Interfaces also report the abstract modifier, so checking for an interface first gives
        // them the more specific message.
        if (Modifier.isInterface(modifiers)) {
            throw new UnsupportedOperationException("Interface can't be instantiated! Interface name: " + clz.getName());
        }
        if (Modifier.isAbstract(modifiers)) {
            throw new UnsupportedOperationException("Abstract class can't be instantiated! Class name: " + clz.getName());
        }
    }

    /**
     * Reads a complex color attribute. Falls back to an empty color when the attribute
     * is not set or cannot be inflated.
     *
     * @param mAttributesList the typed attribute values
     * @param xmlWrapper     the parser positioned on the current tag
     * @param theme          the theme used for inflation (may be null)
     * @param value          the attribute name to look for
     * @param definedValueId the index of the attribute in the typed array
     * @return the parsed color
     */
    public static d createComplexColor(final TypedArray mAttributesList, final XmlPullParser xmlWrapper, final Resources.Theme theme, final String value, final int definedValueId) {
        d inflate;
        // When the attribute is absent the method skips straight to the zero-valued fallback,
        // without reading the TypedArray.
        if (hasAttribute(xmlWrapper, value)) {
            final TypedValue typedValue = new TypedValue();
            mAttributesList.getValue(definedValueId, typedValue);
            // A plain color is used directly, without inflation.
            if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return new d(typedValue.data, 0, null, null);
            }
            final Resources resources = mAttributesList.getResources();
            final int resourceId = mAttributesList.getResourceId(definedValueId, 0);
            try {
                // Inflation errors are logged and treated like a null result, so they end in the
                // fallback instead of propagating.
                inflate = d.b(resources, resourceId, theme);
            } catch (Exception ex) {
                Log.e("ComplexColorCompat", "Failed to inflate ComplexColor.", ex);
                inflate = null;
            }
            if (inflate != null) {
                return inflate;
            }
        }
        // Reached when the attribute is absent or inflation gave nothing; the caller always gets a
        // non-null value.
        return new d( 0, 0, null, null);
    }
    /**
     * Returns the string at the given index if the attribute is set on the current tag, otherwise null.
     * @param mAttributesList: The typed attribute values.
     * @param xmlWrapper: The parser for the XML.
     * @param value: The attribute to check for presence in the XML.
     * @param index: The index of the attribute in the TypedArray.
     * @return The attribute's string, or null if the attribute is not set.
     */
    public static String getOptionalString(final TypedArray mAttributesList, final XmlResourceParser xmlWrapper, final String value, final int index) {
        return hasAttribute(xmlWrapper, value)
                ? mAttributesList.getString(index)
                : null;
    }
    /**
     * Checks whether the current XML tag sets the given attribute in the android namespace.
     *
     * @param xmlWrapper the parser positioned on the current tag
     * @param value      the attribute to check for
     * @return {@code true} if present, {@code false} otherwise
     */
    public static boolean hasAttribute(final XmlPullParser xmlWrapper, final String value) {
        // Only attributes in the android namespace count; the same name without a namespace or in
        // another namespace reads as absent.
        return xmlWrapper. getAttributeValue( "http://schemas.android.com/apk/res/android", value) != null;
    }
    public static TypedArray obtainStyledAttributes ( final android.content.res.Resources resources,
                                                      final android.content.res.Resources.Theme theme,
                                                      final android.util.AttributeSet mAttrSet,
                                                      final int[] attrsId ) {
        // With no theme, values are read from resources without resolving theme attributes. With a
        // theme, it resolves them with no default style attribute or style resource.
        return (theme == null)
                ? resources.obtainAttributes (mAttrSet, attrsId)
                : theme.obtainStyledAttributes(mAttrSet, attrsId, 0, 0);
    }

}
