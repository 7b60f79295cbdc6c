package tv.ip.my.activities

import android.Manifest
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.net.Uri
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import tv.ip.box.R
import tv.ip.my.controller.ChatController
import tv.ip.my.chat.fragments.WebFragmentHost
import tv.ip.my.chat.fragments.WebViewFragment
import tv.ip.my.ytPlayer.YtPlayerFragment
import tv.ip.permission.Permission
import tv.ip.ui.activities.YtPlayerActivity
import java.util.Arrays
import java.util.Objects

class WebChromeDelegate(
    var kind: Int,
    val target: Any
) : WebChromeClient() {
    constructor(f: WebViewFragment) : this(kind = 2, target = f)
    constructor(f: YtPlayerFragment) : this(kind = 3, target = f)

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        if (kind != 2) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        }
        val f = target as WebViewFragment
        if (f.activity == null || f.activity!!.isFinishing) return false
        if (f.filePathCallback != null) {
            f.filePathCallback!!.onReceiveValue(null)
        }
        f.filePathCallback = filePathCallback
        if (fileChooserParams != null) {
            f.acceptMimeTypes = fileChooserParams.acceptTypes
        }
        val hasImage = f.acceptMimeTypes != null && f.acceptMimeTypes!!.any { m: String? ->
            m!!.startsWith(
                "image"
            )
        }
        val permsNeeded: MutableList<String> = ArrayList()
        if (hasImage) {
            permsNeeded.add(Manifest.permission.CAMERA)
        }
        f.requestPermissions(
            com.google.firebase.messaging.AppCallback(25, this),
            *permsNeeded.toTypedArray()
        )
        return true
    }

    /**
     * Called when chromium wants to render a large area of video
     * fullscreen.
     * To show your own custom view you must notify the user with the
     * callback that it is being displayed and give back a view ref.
     * @param view The view to be displayed fullscreen
     * @param callback instance of CustomViewCallback used to notify the
     * chromium that the custom view is being displayed
     * and that chromium should ask for it to be taken down
     * when appropriate.
     */
    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        val f = target
        if (kind == 2) (f as WebViewFragment).run {
            if (activity == null || activity!!.isFinishing) return
            if (customView != null) {
                // Já existe uma view customizada, fecha
                hideCustomView()
                return
            }
            customView = view
            customViewCallback = callback
            // Adiciona a view em tela cheia
            activity!!.window.decorView.let { decorView ->
                (decorView as ViewGroup).addView(
                    customView,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
            }
            val keepOrientation = ChatController.instance.settings.isSpecialUser
            notifyHostPageShown()

            if (keepOrientation) return@run
            if (activity == null || activity!!.isFinishing) return

            // Salva a orientação atual e força paisagem ao exibir vídeo fullscreen
            customViewOrientation = activity!!.requestedOrientation

            // HostActivity: não forçar orientação
            if (activity!! is HostActivity) return

            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        else if (kind == 4) (f as YtPlayerActivity).run {
            if (isFinishing) return
            // Se já estiver em fullscreen, sai do fullscreen
            if (customView != null) {
                exitFullscreen()
                return
            }
            customView = view

            customViewCallback = callback

            // Adiciona a view em tela cheia ao decorView
            val decorView = window.decorView as ViewGroup
            decorView.addView(
                customView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )

            setFullscreen(true)

            // Força orientação paisagem
            if (isFinishing) return  // Janela pode ter sido fechada
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        else super.onShowCustomView(view, callback)
    }

    /**
     * Called when the custom view has been hidden
     */
    override fun onHideCustomView() {
        val f = target
        if (kind == 2) (f as WebViewFragment).hideCustomView()
        else if (kind == 4) (f as YtPlayerActivity).exitFullscreen()
        else super.onHideCustomView()
    }

    /**
     * Gets the Bitmap of a default poster to be shown for a video.
     * @return Bitmap the poster image
     */
    override fun getDefaultVideoPoster(): Bitmap? {
        val f = target
        if (kind == 2) (f as WebViewFragment).run {
            if (contextRef == null || contextRef!!.get() == null) return null
            val context: Context = contextRef!!.get()!!
            try {
                return BitmapFactory.decodeResource(
                    context.resources,
                    R.mipmap.ic_launcher_foreground
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return super.getDefaultVideoPoster()
            }
        }
        else if (kind == 3) (f as YtPlayerFragment).run {
            if (contextRef == null || contextRef!!.get() == null) return null
            val context: Context = contextRef!!.get()!!
            try {
                return BitmapFactory.decodeResource(
                    context.resources,
                    R.mipmap.ic_launcher_foreground
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return super.getDefaultVideoPoster()
            }
        }
        else return super.getDefaultVideoPoster()
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        val f = target
        if (kind == 2) (f as WebViewFragment).run {
            if (newProgress < 100) {
                if (progressBar.visibility == View.GONE) {
                    progressBar.visibility = View.VISIBLE
                }
                // Show icon progress bar
                if (progressIcon.visibility == View.GONE) {
                    progressIcon.visibility = View.VISIBLE
                }
            }

            if (view!!.title != null && !view.title!!.isEmpty() && newProgress == 100) {
                // Update the activity title with the web page title
                if (activity is WebFragmentHost) {
                    val titleStr: String? = view.title
                    (activity as WebFragmentHost).let { webHost ->
                        val webActivity: WebViewActivity = webHost as WebViewActivity
                        if (webActivity.customTitle == null || webActivity.customTitle.isEmpty()
                        )
                            webActivity.toolbar.title = titleStr
                    }
                }
            }

            view.title
            webView.setLoadProgress(newProgress)
            progressBar.progress = newProgress
            // Start loading state
            webView.setLoading(true)

            if (newProgress == 100) {
                progressBar.visibility = View.GONE
                // Hide icon progress bar
                progressIcon.visibility = View.GONE
                // Stop loading state
                webView.setLoading(false)
            }
        }
        else if (kind == 3) (f as YtPlayerFragment).apply {
            reloadOnResume = true
            return
        }
        else super.onProgressChanged(view, newProgress)
    }

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        val f = target
        if (kind != 2) return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
        return (f as WebViewFragment).run {
            try {
                // Cria uma WebView temporária para receber o conteúdo do _blank
                val tempWebView = WebView(requireContext())
                configureWebView(tempWebView)
                // Adiciona a WebView temporária
                val params = WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                webView.addView(tempWebView, params)

                // Passa a WebView temporária como destino do _blank
                val transport = resultMsg.obj as WebView.WebViewTransport
                transport.setWebView(tempWebView)
                resultMsg.sendToTarget()

                true
            } catch (_: Exception) {
                false
            }
        }
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        consoleMessage.message()
        consoleMessage.lineNumber()
        consoleMessage.sourceId()
        return if (kind == 0 || kind == 1) super.onConsoleMessage(consoleMessage) else true
    }

    override fun onCloseWindow(window: WebView?) {
        val f = target
        if (kind == 2) (f as WebViewFragment).run {
            try {
                val index: Int = webView.indexOfChild(window)
                if (index >= 0) webView.removeViewAt(index)
                window!!.destroy()
            } catch (_: Exception) {
            }
            return
        }
        else super.onCloseWindow(window)
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        if (kind != 2) {
            super.onPermissionRequest(request)
            return
        }
        val f = target
        if (request == null || request.resources.isEmpty()) return
        Objects.toString(request.origin)
        Arrays.toString(request.resources)

        val permsNeeded: MutableList<String> = ArrayList()
        for (res in request.resources) {
            when (res) {
                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> if (!Permission.hasPermission(
                        (f as WebViewFragment).requireContext(),
                        Manifest.permission.CAMERA
                    )
                ) permsNeeded.add(Manifest.permission.CAMERA)

                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> if (!Permission.hasPermission(
                        (f as WebViewFragment).requireContext(),
                        Manifest.permission.RECORD_AUDIO
                    )
                ) permsNeeded.add(Manifest.permission.RECORD_AUDIO)
            }
        }
        if (permsNeeded.isEmpty()) {
            // Permissão já concedida: the page's origin gets it only when the user allows it
            androidx.appcompat.app.AlertDialog.Builder((f as WebViewFragment).requireContext())
                .setMessage(f.getString(R.string.web_page_asks_camera_or_microphone, request.origin.toString()))
                .setCancelable(false)
                .setPositiveButton(R.string.permission_confirm) { _, _ ->
                    request.grant(request.resources)
                    try {
                        val audioManager = f.requireContext()
                            .getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        audioManager.isSpeakerphoneOn = true
                    } catch (_: Exception) {
                    }
                }
                .setNegativeButton(R.string.cancel) { _, _ -> request.deny() }
                .show()
            return
        }

        request.origin.toString()
        // Guarda a permissão pendente
        (f as WebViewFragment).run {
            pendingPermissionRequest = request
            // Solicita permissões necessárias
            requestPermissions(updateTask, *permsNeeded.toTypedArray())
        }
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest?) {
        if (kind != 2) {
            super.onPermissionRequestCanceled(request)
            return
        }
        Arrays.toString(
            request!!.resources
        )
        (target as WebViewFragment).run {
            // Limpa a permissão pendente
            pendingPermissionRequest = null
        }
    }
}
