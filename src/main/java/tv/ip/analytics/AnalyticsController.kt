/*
 * Runs the periodic analytics work around a single AnalyticsManager. The constructor destroys any
 * live manager, creates the new one and prepares the platform dimensions. init() passes those
 * dimensions, the ingestion URL, the API key and the user id to the manager, then schedules
 * eventLoop on the main looper every 30 seconds. Each eventLoop run reschedules itself, then quits
 * when the app is closed. While the manager state is 1 it refetches config with growing backoff,
 * and on state 3 it quits. Otherwise it updates fact durations and sends facts once flushInterval
 * has passed. quit() stops the loop, reload() resets the backoff counters, and the start/stop
 * methods open and close named facts.
 */
package tv.ip.analytics

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import kotlin.jvm.internal.Intrinsics
import com.google.firebase.components.AppLog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.channels.CommonUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.AppHelpers

class AnalyticsController(
  context: Context,
  baseUrl: String,
  val callback: AnalyticsInterface,
) {
  /**
   * Set only from the outcome of init() and cleared by quit() and by a forced reload; eventLoop
   * skips the state checks and retries init while it is false.
   */
  var initialized: Boolean
  val analytics: AnalyticsManager
  val ingestionUrl: String
  /**
   * Seconds from CommonUtils.nowSeconds at the last config fetch; 0 means the next fetch in
   * eventLoop happens without waiting.
   */
  var lastConfigTs: Long
  /**
   * Seconds of the last send launched by eventLoop; 0 makes the next loop send at once.
   */
  var lastFactsSentTs: Long
  val platformBundle: Bundle
  val handler: Handler
  /**
   * The same Runnable instance is posted and removed, so removeCallbacks can cancel the pending
   * run.
   */
  val eventLoopTask: Runnable
  /**
   * Starts at 1 and grows by one per config fetch; its value, capped at 10, times 30 seconds is
   * the wait before the next fetch.
   */
  var configCount: Int

  init {
    // only one manager may be alive at a time: the previous one is destroyed first
    if (AnalyticsManager.instance != null) {
      AppHelpers.logAnalytics(
        "ANALYTICS_LOG",
        "createInstance: current INSTANCE != null, destroying it!!",
        "ANALYTICS_LOG",
        "createInstance: current INSTANCE != null, destroying it!!",
      )
      // The old manager is shut down before the singleton reference is replaced.
      AnalyticsManager.instance!!.onDestroy()
    }
    AnalyticsManager.instance = null
    // Creation and publication of the new singleton happen under the sharedPool lock.
    val instance = synchronized(AnalyticsManager.sharedPool) {
      AnalyticsManager(context).also { AnalyticsManager.instance = it }
    }
    this.analytics = instance
    val initialState = false
    this.initialized = initialState
    this.lastConfigTs = 0L
    this.configCount = 1
    this.lastFactsSentTs = 0L
    // The value always ends with "/" and is checked by CommonUtils.isHttpUrl only in forceFlush.
    this.ingestionUrl = if (baseUrl.endsWith("/")) baseUrl else baseUrl + "/"
    this.platformBundle = Bundle()
    val mainLooper = Looper.getMainLooper()
    this.handler = Handler(mainLooper)
    this.eventLoopTask = Runnable { eventLoop(this) }
    val platform = "iptv-android"
    this.platformBundle.putString("platform", platform)
    // For example, version name "2.5" and code 120 give "2.5.120".
    val platformVersion = "" + callback.buildVersionName + "." + callback.buildVersionCode
    this.platformBundle.putString("platform_version", platformVersion)
  }

  companion object {
    fun eventLoop(
      controller: AnalyticsController,
    ) {
      val handler = controller.handler
      val eventLoopTask = controller.eventLoopTask
      // Posting before any check keeps the loop alive through every early return below; only
      // quit() removes the posted run.
      val delayMs = 1000 * 30L
      handler.postDelayed(eventLoopTask, delayMs)
      val curTs = CommonUtils.nowSeconds()
      AppLog.log("AnalyticsController", 5, "eventLoop - curTs: ".plus(curTs))
      val appOpened =
        controller.callback.isAppOpened()
      AppLog.log(
        "AnalyticsController",
        5,
        "eventLoop - isAppOpened: ".plus(appOpened),
      )
      if (!controller.callback.isAppOpened()) {
        controller.quit()
        return
      }
      val initialized = controller.initialized
      if (initialized) {
        val analyticState = controller.analytics.state
        var analyticsStateStr = "null"
        when (analyticState) {
          1 -> analyticsStateStr = "NOT_READY"
          2 -> analyticsStateStr = "READY"
          3 -> analyticsStateStr = "DISABLED"
          else -> {}
        }
        AppLog.log(
          "AnalyticsController",
          5,
          "eventLoop - analytics.getState(): $analyticsStateStr",
        )
        val analyticState2 = controller.analytics.state
        if (analyticState2 == 1) {
          var text =
            "eventLoop, analytics not ready, getConfigCount: "
              .plus(controller.configCount)
          text = text.plus(", getConfigTsDiff: ").plus(curTs - controller.lastConfigTs)
          val count =
            if (controller.configCount > 10) 10 else controller.configCount
          val nextGetConfig = count * 30.toLong()
          text = text.plus(", nextGetConfig: ").plus(nextGetConfig)
          val message = text
          Intrinsics.checkNotNullParameter(message, "message")
          val lastConfigTs = controller.lastConfigTs
          // A zero lastConfigTs, as after construction or reload, skips the wait and fetches
          // immediately.
          if (lastConfigTs != 0L) {
            // the wait between config requests grows with each attempt, capped at ten steps
            val test =
              controller.configCount
            val count =
              if (test > 10) 10 else controller.configCount
            val compare =
              count * 30L
            // With configCount 3 and lastConfigTs 1000, the wait is 90 seconds, so curTs 1080
            // returns and curTs 1090 fetches and raises the count to 4 (next wait 120); from a
            // count of 10 on, the wait stays at 300.
            val condition =
              curTs - lastConfigTs < compare
            if (condition) {
              return
            }
          }
          controller.configCount++
          controller.lastConfigTs = curTs
          controller.analytics.fetchConfig(false)
          return
        }
        // State 3 ends the loop and destroys the manager.
        if (analyticState2 == 3) {
          controller.quit()
          return
        }
      }

      val updateFactsDuration =
        controller.callback.canUpdateFactsDuration()
      AppLog.log(
        "AnalyticsController",
        5,
        "eventLoop - canUpdateFacts: ".plus(updateFactsDuration),
      )
      if (!controller.initialized) {
        AppHelpers.logAnalytics(
          "AnalyticsController",
          "eventLoop, analytics not initialized",
          "AnalyticsController",
          "eventLoop, analytics not initialized",
        )
        // An uninitialized controller retries init through reload(false) only when the callback
        // allows fact updates.
        if (!updateFactsDuration) {
          return
        }
        controller.reload(false)
        return
      }
      if (updateFactsDuration) {
        // Every active fact in factMap gets its "duration" metric updated on each loop that allows
        // it.
        for ((name, fact) in controller.analytics.factMap.entries) {
          Intrinsics.checkNotNullParameter("updateFactsDuration: ".plus(name), "message")
          fact.updateMetric("duration")
        }
      }
      Intrinsics.checkNotNullParameter("eventLoop, curTs: ".plus(curTs).plus(", lastFactsSentTs: ").plus(controller.lastFactsSentTs).plus(", flushInterval: ").plus(controller.analytics.flushInterval).plus(", diff: ").plus(curTs - controller.lastFactsSentTs), "message")
      val lastFactsSentTs = controller.lastFactsSentTs
      if (lastFactsSentTs != 0L) {
        val flushInterval =
          controller.analytics.flushInterval
        // With lastFactsSentTs 1000 and flushInterval 300, curTs 1290 returns and curTs 1300
        // sends.
        val intervalPassed =
          curTs - lastFactsSentTs >= flushInterval
        if (!intervalPassed) {
          return
        }
      }
      // The timestamp is taken when the send is launched, so the interval counts from the launch.
      controller.lastFactsSentTs = curTs
      val analytics = controller.analytics
      Intrinsics.checkNotNullParameter("sendFacts: from user: ".plus(analytics.userId), "message")
      // sendFacts runs in the manager's scope, and eventLoop returns without waiting for it.
      analytics.scope.launch { analytics.sendFacts() }
    }
  }

  fun init() {
    AppHelpers.logAnalytics("AnalyticsController", "init()", "AnalyticsController", "init()")

    // A repeat call only logs, so init() is harmless when already initialized.
    if (initialized) {
      AppHelpers.logAnalytics(
        "AnalyticsController",
        "init module already initialized",
        "AnalyticsController",
        "init module already initialized",
      )

    } else {
      var result = false
      try {
        analytics.setGlobalDimensions(platformBundle)
        val ingestionUrl = this.ingestionUrl
        val apiKey = callback.getApiKey()
        val userId = callback.getUserId()
        analytics.initialize(ingestionUrl, apiKey, userId)
        // Removing before posting keeps a second init from leaving two loops queued.
        handler.removeCallbacks(eventLoopTask)
        // The loop is posted only after initialize returns, so a throw there or in the callback
        // getters leaves no new run scheduled.
        handler.postDelayed(
          eventLoopTask,
          1000 * 30L,
        )
        result = true
      } catch (ex: Exception) {
        // a failed setup leaves the module uninitialized
        val message = "init failed: ".plus(ex)
        AppHelpers.logAnalytics("AnalyticsController", message, "AnalyticsController", message)
      }
      this.initialized = result
    }
  }

  /**
   * Called by eventLoop when the app is closed or the state is 3, and usable from outside to stop
   * collection.
   */
  fun quit() {
    AppHelpers.logAnalytics("AnalyticsController", "quit()", "AnalyticsController", "quit()")
    initialized = false
    analytics.onDestroy()
    handler.removeCallbacks(eventLoopTask)
  }

  /**
   * Resetting lastConfigTs and configCount makes the next config fetch in eventLoop immediate. A
   * forced reload destroys the manager and reruns init() on the same manager object. An unforced
   * one refetches config if initialized, or else runs init().
   */
  fun reload(force: Boolean) {
    Intrinsics.checkNotNullParameter("reload, force: ".plus(force).plus(")"), "message")
    lastConfigTs = 0L
    configCount = 1
    if (force) {
      analytics.onDestroy()
      initialized = false
    } else {
      if (initialized) {
        analytics.fetchConfig(false)
        if (force) {
          lastFactsSentTs = 0L
        }
        return
      }
    }
    init()
  }

  fun setServerTs(timestamp: Long) {
    val message = "setServerTs ".plus(timestamp).plus(")")
    AppHelpers.logAnalytics("AnalyticsController", message, "AnalyticsController", message)
    CommonUtils.setServerTime(timestamp)
  }

  /**
   * The URL is checked here rather than in the constructor, and an invalid one throws before
   * anything is launched; the send does not depend on initialized.
   */
  fun forceFlush(callback: Handler?) {
    AppHelpers.logAnalytics("AnalyticsController", "forceSendFacts()", "AnalyticsController", "forceSendFacts()")
    val ingestionUrl = this.ingestionUrl
    if (!CommonUtils.isHttpUrl(ingestionUrl)) {
      throw Exception("Invalid ingestionUrl")
    }
    analytics.scope.launch { analytics.forceSendFacts(callback, ingestionUrl) }
  }

  /**
   * internal_bucket_time_long carries the start in seconds, which createFact uses as the fact's
   * start time; start_time is a formatted copy for the fact's dimensions.
   */
  fun startChannelJoinedFact(channel: String) {
    val curTs = CommonUtils.nowSeconds()
    Intrinsics.checkNotNullParameter("startChannelJoinedFact(".plus(channel).plus(", ").plus(curTs).plus(")"), "message")
    val bundle = Bundle()
    bundle.putLong("internal_bucket_time_long", curTs)
    val calendarInstance = Calendar.getInstance()
    // Subtracting the zone's raw offset before formatting in that same zone yields UTC wall time.
    // For example, in a UTC+2 zone curTs 0 gives millis -7200000, which formats as 00:00:00.
    // During daylight saving, the result runs ahead of UTC by the DST amount, since rawOffset
    // excludes it.
    calendarInstance.setTimeInMillis(1000 * curTs - calendarInstance.timeZone.rawOffset)
    val calendar = calendarInstance
    val formatDate = "yyyy-MM-dd HH:mm:ss"
    val locale = Locale.ENGLISH
    val simpleDateFormat = SimpleDateFormat(formatDate, locale)
    val formatDate2 = simpleDateFormat.format(calendar.getTime())
    Intrinsics.checkNotNullParameter("formatDateTime ".plus(formatDate2), "message")
    bundle.putString("start_time", formatDate2)
    bundle.putString("channel", channel)
    analytics.startFact("channel_joined", bundle)
  }

  fun stopChannelJoinedFact() {
    AppHelpers.logAnalytics(
      "AnalyticsController",
      "stopChannelJoinedFact()",
      "AnalyticsController",
      "stopChannelJoinedFact()",
    )
    // Closes the fact that startChannelJoinedFact opened, addressed by the same name.
    analytics.stopFact("channel_joined")
  }

  /**
   * Builds the same bundle as startChannelJoinedFact, but for the media_transmitted fact.
   */
  fun startMediaTransmittedFact(channel: String) {
    val curTs = CommonUtils.nowSeconds()
    Intrinsics.checkNotNullParameter("startMediaTransmittedFact(".plus(channel).plus(", ").plus(curTs).plus(")"), "message")
    val bundle = Bundle()
    bundle.putLong("internal_bucket_time_long", curTs)
    val calendarInstance = Calendar.getInstance()
    calendarInstance.setTimeInMillis(1000 * curTs - calendarInstance.timeZone.rawOffset)
    val calendar = calendarInstance
    val formatDate = "yyyy-MM-dd HH:mm:ss"
    val locale = Locale.ENGLISH
    val simpleDateFormat = SimpleDateFormat(formatDate, locale)
    val formatDate2 = simpleDateFormat.format(calendar.getTime())
    Intrinsics.checkNotNullParameter("formatDateTime ".plus(formatDate2), "message")
    bundle.putString("start_time", formatDate2)
    bundle.putString("channel", channel)
    analytics.startFact("media_transmitted", bundle)
  }

  fun stopMediaTransmittedFact() {
    AppHelpers.logAnalytics(
      "AnalyticsController",
      "stopMediaTransmittedFact()",
      "AnalyticsController",
      "stopMediaTransmittedFact()",
    )
    // Closes the fact that startMediaTransmittedFact opened.
    analytics.stopFact("media_transmitted")
  }
}
