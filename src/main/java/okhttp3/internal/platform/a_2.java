package okhttp3.internal.platform;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.view.w;
import androidx.lifecycle.m0;
import androidx.lifecycle.n0;
import androidx.lifecycle.p;
import androidx.lifecycle.v;
import androidx.lifecycle.x;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.internal.publicsuffix.PublicSuffixDatabase;
import okhttp3.l0;

import okio.a0;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.activities.MyUriActivity;
import tv.ip.my.activities.RoomActivity;
import tv.ip.my.nestedroom.NestedRoomListener;
import tv.ip.my.nestedroom.NestedRoomUtils;

/**
 * The int a selects the behaviour of the interface methods. Several of them switch on it, and any
 * value with no case takes the default branch.
 */
public class a_2
  implements androidx.profileinstaller.d, com.google.android.datatransport.runtime.dagger.internal.b_2,
    com.google.android.gms.dynamite.e, com.google.firebase.crashlytics.internal.settings.d,
    com.google.gson.internal.n
{
  /**
   * Cached reflective handle to View.mViewFlags. It stays null if the lookup failed.
   */
  public static Field b;
  /**
   * Set once the lookup has been tried, even if it failed, so it never runs twice.
   */
  public static boolean k_2;
  public int a;

  public a_2()
  {
    // Kind 26 matches no case in any switch below, so every method takes its default branch.
    this(26);
  }

  public a_2(int kind)
  {
	  this.a = kind;
  }

  // Kinds 1 to 18 other than 11 are kept; any other kind becomes 0.
  public a_2(int kind, int ignored)
  {
    this((kind >= 1 && kind <= 18 && kind != 11) ? kind : 0);
  }

// Binary search over sorted, newline-separated entries for the one equal to the labels of pattern from index parts on.
public static final String a(byte[] trieBytes, byte[][] pattern, int parts) {
  byte[] suffixes = PublicSuffixDatabase.e;
  int labelStart = 0;
  int searchEnd = trieBytes.length;

  // The range from labelStart to searchEnd always spans whole entries. When it becomes empty,
  // nothing matched and null is returned.
  while (labelStart < searchEnd) {
    int separatorIndex;

    // Find the newline before the entry at the midpoint.
    for (separatorIndex = (labelStart + searchEnd) / 2;
         separatorIndex > -1 && trieBytes[separatorIndex] != 10;
         separatorIndex--) {
      // Walk backward to start of label.
    }

    // Scan forward to the newline that ends this entry.
    int labelEnd = separatorIndex + 1;
    // Starts at 1, so every entry is taken to hold at least one byte. The data must end with a
    // newline or this scan runs past the array.
    int scanIndex = 1;

    while (true) {
      if (trieBytes[labelEnd + scanIndex] == 10) break;
      scanIndex++;
    }
    int labelLength = (labelEnd + scanIndex) - labelEnd;

    int partsIndex = parts;
    int byteIndex = 0;
    int tabIndex = 0;
    // Between pattern labels a '.' is compared, so labels {"a","b"} line up with the entry "a.b".
    boolean nextByteIsDot = false;

    int cmp = 0;
    while (true) {
      int cmpA;
      if (nextByteIsDot) {
        cmpA = 46;
        nextByteIsDot = false;
      } else {
        // Bytes are masked to 0..255 so the comparison is unsigned, which matches the sort order
        // of the data.
        cmpA = pattern[partsIndex][byteIndex] & 0xff;
      }

      cmp = cmpA - (trieBytes[labelEnd + tabIndex] & 0xff);
      if (cmp != 0) {
        break;
      }

      tabIndex++;
      byteIndex++;

      // The entry is used up, with every byte so far equal.
      if (tabIndex == labelLength) {
        break;
      }

      if (pattern[partsIndex].length != byteIndex) {
        continue;
      }

      // The last pattern label is used up, with every byte so far equal.
      if (partsIndex == pattern.length - 1) {
        break;
      }

      partsIndex++;
      // Set to -1 so that the increment after the dot brings it to 0, the first byte of the next
      // label.
      byteIndex = -1;
      nextByteIsDot = true;
    }

    // A positive cmp means the pattern sorts after this entry, and a negative one means before it.
    // Zero falls back to comparing remaining lengths.
    if (cmp >= 0) {
      if (cmp <= 0) {
        // Compare the lengths of what is left of the entry and of the pattern.
        int suffixLength = labelLength - tabIndex;
        int patternLength = pattern[partsIndex].length - byteIndex;

        for (int i = partsIndex + 1, size = pattern.length; i < size; i++) {
          patternLength += pattern[i].length;
        }

        if (patternLength < suffixLength) {
          // Keep searching in the lower half.
          searchEnd = separatorIndex;
        } else if (patternLength > suffixLength) {
          // Keep searching in the upper half.
          labelStart = labelEnd + labelLength + 1;
        } else {
          Charset charset = StandardCharsets.UTF_8;
          // Returns the whole matching entry, decoded as UTF-8.
          return new String(trieBytes, labelEnd, labelLength, charset);
        }
      } else {
        // Keep searching in the upper half.
        labelStart = labelEnd + labelLength + 1;
      }
    } else {
      // Keep searching in the lower half.
      searchEnd = separatorIndex;
    }
  }

  return null;
}

  // Names of the given protocols, leaving out HTTP/1.0.
  public static ArrayList b(List protocols)
  {
    com.google.android.material.sidesheet.a_2.i("protocols", protocols);
    ArrayList collection = new ArrayList<>();
    for (Object protocol : (Iterable) protocols)
    {
      if ((l0) protocol != l0.HTTP_1_0)
        collection.add(protocol);
    }
    ArrayList list = new ArrayList<>(kotlin.collections.k.l0(collection));
    for (l0 filteredProtocol : (ArrayList<l0>) collection)
    {
      list.add(filteredProtocol.a);
    }
    return list;
  }

  // Length-prefixed protocol names, as sent in the ALPN extension.
  public static byte[] e(List protocols)
  {
    com.google.android.material.sidesheet.a_2.i("protocols", protocols);
    okio.g buffer = new okio.g();
    for (String name : (ArrayList<String>) b(protocols))
    {
      // The prefix is the char count, which matches the written byte count only for ASCII names.
      // Example: "h2" is written as 2, 'h', '2'.
      buffer.j0(name.length());
      buffer.o0(name);
    }
    return buffer.a0(buffer.b);
  }

  // Decodes standard or URL-safe Base64, skipping whitespace and trailing padding; null if malformed.
  public static okio.j i(String encoded)
  {
    com.google.android.material.sidesheet.a_2.i("<this>", encoded);
    byte[] table = a0.a;
    int limit;
    // Trailing '=', CR, LF, space and tab are dropped before decoding, so any amount of padding is
    // accepted.
    for (limit = encoded.length(); limit > 0; limit--)
    {
      char last = encoded.charAt(limit - 1);
      if ((last != '=') && (last != '\n') && (last != '\r') && (last != ' ') && (last != '\t'))
        break;
    }
    // Upper bound on the output size, computed in long to avoid int overflow. Example: "QUJD"
    // gives 4*6/8 = 3 bytes, and "QUI" gives 2.
    int capacity = (int)(limit * 6L / 8L);
    byte[] out = new byte[capacity];
    int outCount = 0;
    int inCount = 0;
    int word = 0;
    for (int pos = 0; pos < limit; pos++)
    {
      int bits = encoded.charAt(pos);
      if ((65 <= bits) && (bits < 91))  // A-Z
      {
        bits -= 65;
      }
      else if ((97 <= bits) && (bits < 123))  // a-z
      {
        // 'a' is 97, and 97 - 71 = 26 follows the 26 capitals.
        bits -= 71;
      }
      else if ((48 <= bits) && (bits < 58))  // 0-9
      {
        // '0' is 48, and 48 + 4 = 52 follows the 52 letters.
        bits += 4;
      }
      else if ((bits == 43) || (bits == 45))  // + -
      {
        // Both alphabets are accepted, even mixed within one string.
        bits = 62;
      }
      else if ((bits == 47) || (bits == 95))  // / _
      {
        bits = 63;
      }
      else if ((bits == 10) || (bits == 13) || (bits == 32) || (bits == 9))
      {
        // Whitespace inside the text is skipped and is not counted toward groups of four.
        continue;
      }
      else
      {
        return null;
      }
      // Only the low 24 bits of word are ever read, so the high bits shifted out do not matter.
      word = word << 6 | bits;
      inCount++;
      if (inCount % 4 == 0)
      {
        out[outCount] = (byte)(word >> 16);
        out[outCount + 1] = (byte)(word >> 8);
        out[outCount + 2] = (byte)word;
        outCount += 3;
      }
    }
    int tail = inCount % 4;
    // A single leftover char carries only 6 bits, which is too few for a byte.
    if (tail == 1)
      return null;
    if (tail == 2)
    {
      // Two chars give 12 bits. Shifting left 12 then right 16 keeps their top 8 bits as one byte.
      out[outCount] = (byte)(word << 12 >> 16);
      outCount++;
    }
    else if (tail == 3)
    {
      // Three chars give 18 bits. Shifting left 6 aligns them to 24 bits, of which the top 16
      // become two bytes.
      int shifted = word << 6;
      out[outCount] = (byte)(shifted >> 16);
      out[outCount + 1] = (byte)(shifted >> 8);
      outCount += 2;
    }
    // Skipped inner whitespace makes the estimate larger than the real output, so the array is
    // trimmed.
    if (outCount != capacity)
    {
      out = Arrays.copyOf(out, outCount);
      com.google.android.material.sidesheet.a_2.h("copyOf(this, newSize)", out);
    }
    return new okio.j(out);
  }

  public static okio.j j(String hex)
  {
    // Odd lengths throw. Each byte needs two chars.
    if (hex.length() % 2 != 0)
    {
      String message = "Unexpected hex string: ".concat(hex);
      throw new IllegalArgumentException(message.toString());
    }
    int size = hex.length() / 2;
    byte[] bytes = new byte[size];
    for (int index = 0; index < size; index++)
    {
      int offset = index * 2;
      // The first char of each pair supplies the upper four bits.
      int high = okio.internal.b_2.a(hex.charAt(offset)) << 4;
      bytes[index] = (byte)(okio.internal.b_2.a(hex.charAt(offset + 1)) + high);
    }
    return new okio.j(bytes);
  }

  // True if actual equals expected, or does so once one pair of enclosing parentheses is removed and it is trimmed.
  public static boolean k(String actual, String expected)
  {
    com.google.android.material.sidesheet.a_2.i("current", actual);
    if (com.google.android.material.sidesheet.a_2.b(actual, expected))
      return true;
    if (actual.length() != 0)
    {
      int depth = 0;
      for (int index = 0; index < actual.length(); index++)
      {
        char ch = actual.charAt(index);
        // Anything not starting with '(' cannot be wrapped in one pair.
        if ((index == 0) && (ch != '('))
          return false;
        if (ch == '(')
        {
          depth++;
        }
        else if ((ch == ')') && (--depth == 0) && (index != actual.length() - 1))
        {
          return false;
        }
      }
      // A nonzero depth means unbalanced input such as "(a". Only one layer is removed, so "((a))"
      // is compared as "(a)".
      if (depth == 0)
      {
        String inner = actual.substring(1, actual.length() - 1);
        com.google.android.material.sidesheet.a_2.h("this as java.lang.String\u2026ing(startIndex, endIndex)", inner);
        return com.google.android.material.sidesheet.a_2.b(kotlin.text.h.N0(inner).toString(), expected);
      }
      return false;
    }
    return false;
  }

  public static void l(Activity activity, androidx.lifecycle.n event)
  {
    com.google.android.material.sidesheet.a_2.i("activity", activity);
    com.google.android.material.sidesheet.a_2.i("event", event);
    // Does nothing unless activity is a v whose lifecycle is an x.
    if (activity instanceof v)
    {
      p lifeCycle = ((v)activity).getLifecycle();
      if (lifeCycle instanceof x)
      {
        ((x)lifeCycle).e(event);
      }
    }
  }

  public static okio.j m(String text)
  {
    com.google.android.material.sidesheet.a_2.i("<this>", text);
    Charset charset = kotlin.text.a_2.a;
    byte[] bytes = text.getBytes(charset);
    com.google.android.material.sidesheet.a_2.h("this as java.lang.String).getBytes(charset)", bytes);
    okio.j byteString = new okio.j(bytes);
    byteString.k = text;
    return byteString;
  }

  public static void n(Activity activity)
  {
    com.google.android.material.sidesheet.a_2.i("activity", activity);
    // The callbacks are registered only from API 29. The fragment below is added on every level.
    if (Build.VERSION.SDK_INT >= 29)
    {
      m0 lifecycleCallback = new m0();
      activity.registerActivityLifecycleCallbacks(lifecycleCallback);
    }
    FragmentManager fragmentManager = activity.getFragmentManager();
    String tag = "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag";
    // The tag lookup keeps repeated calls from adding a second fragment.
    if (fragmentManager.findFragmentByTag(tag) == null)
    {
      fragmentManager.beginTransaction().add(new n0(), tag).commit();
      // Runs the add at once, so a later call finds the tag.
      fragmentManager.executePendingTransactions();
    }
  }

  public static boolean o()
  {
    return NestedRoomUtils.config.channel.length() != 0;
  }

  public static void q(String channel, String name)
  {
    com.google.android.material.sidesheet.a_2.i("channel", channel);
    com.google.android.material.sidesheet.a_2.i("name", name);
    // The flag is set even when no listener is registered.
    NestedRoomUtils.nestedEnabled = true;
    NestedRoomListener nestedRoomListener = NestedRoomUtils.listener;
    if (nestedRoomListener != null)
    {
      // Assumes the listener is a RoomActivity. Any other implementation throws
      // ClassCastException.
      RoomActivity roomActivity = (RoomActivity) nestedRoomListener;
      // A channel equal to the current one, ignoring case, starts nothing.
      if (!channel.equalsIgnoreCase(roomActivity.controller.channel))
      {
        Intent intent = new Intent(roomActivity, MyUriActivity.class);
        intent.setData(Uri.parse(String.format("%s://transmission/?channel=%s", "exampleapp", channel)));
        roomActivity.startActivity(intent);
      }
    }
  }

  public static okio.j r(byte[] data)
  {
    okio.j empty = okio.j.l;
    int length = data.length;
    com.google.android.gms.common.wrappers.a_2.h(data.length, 0, length);
    com.google.android.material.sidesheet.a_2.m(length, data.length);
    // The copy keeps later changes to data from reaching the result.
    byte[] copy = Arrays.copyOfRange(data, 0, length);
    com.google.android.material.sidesheet.a_2.h("copyOfRange(this, fromIndex, toIndex)", copy);
    return new okio.j(copy);
  }

  // Picks between the local and remote module version according to this instance's kind.
  @Override
  public com.google.android.gms.dynamite.d c(Context context, String moduleId,
      com.google.android.gms.dynamite.c_2 versionPolicy)
  {
    switch (this.a)
    {
      default:
      {
        com.google.android.gms.dynamite.d selection = new com.google.android.gms.dynamite.d();
        selection.a = versionPolicy.b(context, moduleId);
        int remoteVersion;
        if (selection.a != 0)
          remoteVersion = versionPolicy.i(context, moduleId, false);
        else
          remoteVersion = versionPolicy.i(context, moduleId, true);
        selection.b = remoteVersion;
        int localVersion = selection.a;
        if ((localVersion == 0) && (remoteVersion == 0))
        {
          selection.c = 0;
          return selection;
        }
        // Ties give c = 1. Kind 22 below is the same except that ties give c = -1.
        if (remoteVersion >= localVersion)
          selection.c = 1;
        else
          selection.c = -1;
        return selection;
      }
      case 20:
      {
        com.google.android.gms.dynamite.d selection = new com.google.android.gms.dynamite.d();
        // b is read first, and a is read only when b is 0. If both are 0, c is not assigned.
        selection.b = versionPolicy.i(context, moduleId, true);
        if (selection.b != 0)
        {
          selection.c = 1;
        }
        else
        {
          selection.a = versionPolicy.b(context, moduleId);
          if (selection.a != 0)
            selection.c = -1;
        }
        return selection;
      }
      case 21:
      {
        com.google.android.gms.dynamite.d selection = new com.google.android.gms.dynamite.d();
        // Only b is read. a is never set here.
        selection.b = versionPolicy.i(context, moduleId, false);
        if (selection.b == 0)
          selection.c = 0;
        else
          selection.c = 1;
        return selection;
      }
      case 22:
      {
        com.google.android.gms.dynamite.d selection = new com.google.android.gms.dynamite.d();
        selection.a = versionPolicy.b(context, moduleId);
        int remoteVersion;
        if (selection.a != 0)
          remoteVersion = versionPolicy.i(context, moduleId, false);
        else
          remoteVersion = versionPolicy.i(context, moduleId, true);
        selection.b = remoteVersion;
        int localVersion = selection.a;
        if ((localVersion == 0) && (remoteVersion == 0))
        {
          selection.c = 0;
          return selection;
        }
        if (localVersion >= remoteVersion)
          selection.c = -1;
        else
          selection.c = 1;
        return selection;
      }
    }
  }

  @Override
  public com.google.firebase.crashlytics.internal.settings.b_2 d(a_2 timeProvider, JSONObject json)
    throws JSONException
  {
    json.optInt("settings_version", 0);
    int cacheDurationSeconds = json.optInt("cache_duration", 3600);
    double uploadRate = json.optDouble("on_demand_upload_rate_per_minute", 10.0D);
    double backoffBase = json.optDouble("on_demand_backoff_base", 1.2D);
    int backoffStepSeconds = json.optInt("on_demand_backoff_step_duration_seconds", 60);
    JSONObject session;
    if (json.has("session"))
      session = json.getJSONObject("session");
    else
      session = new JSONObject();
    int maxExceptionEvents = session.optInt("max_custom_exception_events", 8);
    w sessionData = new w(maxExceptionEvents);
    // Unlike "session", a missing "features" object throws JSONException.
    JSONObject features = json.getJSONObject("features");
    boolean collectReports = features.optBoolean("collect_reports", true);
    boolean collectAnrs = features.optBoolean("collect_anrs", false);
    boolean collectBuildIds = features.optBoolean("collect_build_ids", false);
    com.google.firebase.crashlytics.internal.settings.a_2 featureFlags =
      new com.google.firebase.crashlytics.internal.settings.a_2(collectReports, collectAnrs, collectBuildIds);
    long expiresAt;
    // expires_at is an absolute time. Without it, the default cache_duration of 3600 gives now +
    // 3,600,000 ms.
    if (json.has("expires_at"))
    {
      expiresAt = json.optLong("expires_at");
    }
    else
    {
      long cacheDurationMillis = cacheDurationSeconds * 1000L;
      expiresAt = System.currentTimeMillis();
      expiresAt += cacheDurationMillis;
    }
    return new com.google.firebase.crashlytics.internal.settings.b_2(expiresAt, sessionData, featureFlags,
      uploadRate, backoffBase, backoffStepSeconds);
  }

  @Override
  public void f()
  {
  }

  @Override
  public void g(int code, Object data)
  {
  }

  @Override
  public Object get()
  {
	  Object object = null;
    switch(this.a)
    {
  	default:
  		return new com.google.android.datatransport.runtime.time.c_2(0);
    case 17:
        object = com.google.android.datatransport.runtime.scheduling.persistence.a_2.f;
        if (object == null)
        {
          // Kind 17 fails at once instead of returning null.
          throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return object;
    case 16:
    	return "com.google.android.datatransport.events";
    }
  }

  @Override
  public Object h()
  {
	  switch(this.a)
	  {
	   default:
		   return new ArrayDeque<>();
	   case 0:
		   return new ConcurrentHashMap<>();
	   case 1:
		   return new LinkedHashMap<>();
	   case 2:
		   return new TreeSet<>();
	  }
  }

  public boolean p()
  {
	  switch(this.a)
	  {
	  default: return g.e;
	  case 0: return b_2.e_2;
	  }
  }

  // Replaces the view's visibility bits (mask 0xC) of the hidden mViewFlags field.
  public void s(View view, int flags)
  {
    // The reflective lookup happens once. After a failure, b stays null and later calls do
    // nothing.
    if (!k_2)
    {
      try
      {
        b = View.class.getDeclaredField("mViewFlags");
        b.setAccessible(true);
      }
      catch (NoSuchFieldException ex)
      {
        Log.i("ViewUtilsBase", "fetchViewFlagsField: ");
      }
      k_2 = true;
    }
    Field viewFlagsField = b;
    if (viewFlagsField != null)
    {
      try
      {
        int current = viewFlagsField.getInt(view);
        // & binds before |, so the bits outside 0xC are kept and flags is ORed in unmasked.
        // Example: current 0x1C with flags 0x4 gives 0x14.
        b.setInt(view, flags | current & ~0xc);
      }
      catch (IllegalAccessException ignored)
      {
      }
    }
  }
}
