/*
 * Android platform variant that builds an ordered list of socket adapters once and keeps those
 * whose c() returns true. Per-socket work goes to the first adapter whose a(socket) returns true:
 * d() passes it the hostname and protocol list, and f() returns its b(socket) string. Trust-chain
 * cleaning uses X509TrustManagerExtensions when that class accepts the trust manager and otherwise
 * defers to the superclass. Cleartext permission for each hostname is read from the platform
 * NetworkSecurityPolicy.
 */
package okhttp3.internal.platform;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import androidx.emoji2.text.s;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

public final class b_2 extends o
{
	  /**
	   * Kind 0 is outside 1 to 18, so the two-argument constructor stores it as 0.
	   */
	  public static final a_2 d = new a_2(0, 0);

	  // True on the Dalvik VM from API level 29 on.
	  public static final boolean e_2 = com.google.android.material.sidesheet.a_2.b("Dalvik",
	    System.getProperty("java.vm.name")) && Build.VERSION.SDK_INT >= 29;

	  /**
	   * Set once in the constructor. The list keeps slot order 0 to 3, which gives earlier slots
	   * priority in d() and f().
	   */
	  public final ArrayList c;

  public b_2()
  {
	  okhttp3.internal.platform.android.l[] socketAdapters = new okhttp3.internal.platform.android.l[4];
	  // Slot 0 stays null unless a_2.a.v() returns true; null slots are dropped below.
	  okhttp3.internal.platform.android.a_2 firstAdapter = okhttp3.internal.platform.android.a_2.a.v()
	    ? new okhttp3.internal.platform.android.a_2() : null;
	  socketAdapters[0] = firstAdapter;
	  s deferredFactory = okhttp3.internal.platform.android.e.f_2;
	  socketAdapters[1] = new okhttp3.internal.platform.android.k(deferredFactory);
    okhttp3.internal.platform.android.j secondFactory;
    // Slots 2 and 3 each use g.b when their own selector (i.a.a here, g.a.a below) equals 5 and
    // i.b otherwise, so both slots can hold the same factory.
    switch (okhttp3.internal.platform.android.i.a.a)
    {
      case 5:
        secondFactory = okhttp3.internal.platform.android.g.b;
        break;
      default:
        secondFactory = okhttp3.internal.platform.android.i.b;
        break;
    }
    socketAdapters[2] = new okhttp3.internal.platform.android.k(secondFactory);
    okhttp3.internal.platform.android.j thirdFactory;
    switch (okhttp3.internal.platform.android.g.a.a)
    {
      case 5:
        thirdFactory = okhttp3.internal.platform.android.g.b;
        break;
      default:
        thirdFactory = okhttp3.internal.platform.android.i.b;
        break;
    }
    socketAdapters[3] = new okhttp3.internal.platform.android.k(thirdFactory);
    ArrayList presentAdapters = new ArrayList<>();
    for (int i = 0; i < 4; i++)
    {
      okhttp3.internal.platform.android.l adapter = socketAdapters[i];
      if (adapter != null)
        presentAdapters.add(adapter);
    }
    ArrayList supportedAdapters = new ArrayList<>();
    for (Object adapter : presentAdapters)
    {
      // Only adapters whose c() returns true survive. If none do, the list is empty, d() does
      // nothing and f() returns null.
      if (((okhttp3.internal.platform.android.l) adapter).c())
        supportedAdapters.add(adapter);
    }
    this.c = supportedAdapters;
  }

  @Override
  public final tv.ip.data.room.dao.TrustChainCleaner b(X509TrustManager trustManager)
  {
    tv.ip.data.room.dao.TrustChainCleaner cleaner = null;
    X509TrustManagerExtensions extensions = null;
    try
    {
      // The constructor throws IllegalArgumentException for trust manager types it does not
      // support, and that case falls back to super.b below.
      extensions = new X509TrustManagerExtensions(trustManager);
    }
    catch (IllegalArgumentException ignored)
    {
    }
    if (extensions != null)
      cleaner = new okhttp3.internal.platform.android.b_2(trustManager, extensions);
    return cleaner == null ? super.b(trustManager) : cleaner;
  }

  @Override
  public final void d(SSLSocket socket, String hostname, List protocols)
  {
    com.google.android.material.sidesheet.a_2.i("protocols", protocols);
    Iterator iterator = this.c.iterator();
    Object candidate;
    // Linear search for the first adapter whose a(socket) is true; candidate ends as null when
    // none matches.
    do
    {
      if (!iterator.hasNext())
      {
        candidate = null;
        break;
      }
      candidate = iterator.next();
    }
    while (!((okhttp3.internal.platform.android.l) candidate).a(socket));
    okhttp3.internal.platform.android.l adapter = (okhttp3.internal.platform.android.l) candidate;
    // With no matching adapter, the socket is left untouched.
    if (adapter != null)
    {
      adapter.d(socket, hostname, protocols);
    }
  }

  @Override
  public final String f(SSLSocket socket)
  {
    Iterator iterator = this.c.iterator();
    Object candidate;
    do
    {
      if (!iterator.hasNext())
      {
        candidate = null;
        break;
      }
      candidate = iterator.next();
    }
    while (!((okhttp3.internal.platform.android.l) candidate).a(socket));
    okhttp3.internal.platform.android.l adapter = (okhttp3.internal.platform.android.l) candidate;
    return adapter != null ? adapter.b(socket) : null;
  }

  @Override
  public final boolean h(String hostname)
  {
    com.google.android.material.sidesheet.a_2.i("hostname", hostname);
    NetworkSecurityPolicy networkSecurityPolicy = NetworkSecurityPolicy.getInstance();
    // Consults the app's network security configuration for this specific host.
    boolean permitted = networkSecurityPolicy.isCleartextTrafficPermitted(hostname);
    return permitted;
  }
}
