/*
 * Mixes instance and static helpers, and the statics b and k_2 are shared by every instance. The
 * int kind stored at construction selects which empty collection h() creates. k() tests whether a
 * string equals an expected value, either directly or inside one pair of outer parentheses. o()
 * and q() read and set nested-room state, and q() may start an activity to switch channel. s()
 * overwrites a view's visibility bits through a reflected field that is looked up once and cached
 * in the statics.
 */
package okhttp3.internal.platform;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;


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



import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.activities.MyUriActivity;
import tv.ip.my.activities.RoomActivity;
import tv.ip.my.nestedroom.NestedRoomListener;
import tv.ip.my.nestedroom.NestedRoomUtils;

public class a_2
{
  public static Field b;
  public static boolean k_2;
  public int a;

  public a_2()
  {
    // Kind 26 has no case in h(), so instances from this constructor produce ArrayDeque.
    this(26);
  }

  public a_2(int kind)
  {
	  this.a = kind;
  }

  // Kinds 1 to 18 other than 11 are kept; any other kind becomes 0.
  public a_2(int kind, int ignored)
  {
    // For example, a_2(11, 0) and a_2(19, 0) both store 0, so h() returns a ConcurrentHashMap.
    this((kind >= 1 && kind <= 18 && kind != 11) ? kind : 0);
  }

  // True if actual equals expected, or does so once one pair of enclosing parentheses is removed and it is trimmed.
  public static boolean k(String actual, String expected)
  {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(actual, "current");
    // Because actual is non-null, a null expected never matches, either here or in the comparison
    // after unwrapping.
    if (kotlin.jvm.internal.Intrinsics.areEqual(actual, expected))
      return true;
    if (actual.length() != 0)
    {
      int depth = 0;
      for (int index = 0; index < actual.length(); index++)
      {
        char ch = actual.charAt(index);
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
      // Nonzero depth means unbalanced input such as "((a)", which fails. Only one layer is
      // removed, so "((x))" against "x" compares "(x)" and fails, while "( x )" matches "x" after
      // trimming.
      if (depth == 0)
      {
        String inner = actual.substring(1, actual.length() - 1);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(inner, "this as java.lang.String\u2026ing(startIndex, endIndex)");
        return kotlin.jvm.internal.Intrinsics.areEqual(kotlin.text.StringsKt.trim((CharSequence) inner).toString(), expected);
      }
      return false;
    }
    return false;
  }

  public static boolean o()
  {
    return NestedRoomUtils.config.json.length() != 0;
  }

  public static void q(String channel, String name)
  {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(channel, "channel");
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
    // The flag is set even when no listener is registered.
    NestedRoomUtils.nestedEnabled = true;
    NestedRoomListener nestedRoomListener = NestedRoomUtils.listener;
    if (nestedRoomListener != null)
    {
      // The registered listener must be a RoomActivity, or this cast throws ClassCastException.
      RoomActivity roomActivity = (RoomActivity) nestedRoomListener;
      // The channel match ignores case, and a match means no navigation happens.
      if (!channel.equalsIgnoreCase(roomActivity.controller.channel))
      {
        Intent intent = new Intent(roomActivity, MyUriActivity.class);
        intent.setData(Uri.parse(String.format("%s://transmission/?channel=%s", "exampleapp", channel)));
        roomActivity.startActivity(intent);
      }
    }
  }

  public void f()
  {
  }

  public void g(int code, Object data)
  {
  }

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

  // Replaces the view's visibility bits (mask 0xC) of the hidden mViewFlags field.
  public void s(View view, int flags)
  {
    // The field is looked up only once, and k_2 is set even when the lookup fails. In that case b
    // stays null and later calls change nothing.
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
        // Clears bits 2 and 3, then ORs in flags: current 0x1004 with flags 0x8 gives 0x1008. Any
        // bits of flags outside 0xC are ORed in as well.
        b.setInt(view, flags | current & ~0xc);
      }
      catch (IllegalAccessException ignored)
      {
      }
    }
  }
}
