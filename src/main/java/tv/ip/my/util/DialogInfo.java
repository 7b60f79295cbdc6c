/*
 * Shows a non-cancelable progress dialog for one of several waiting states and can close it after
 * a timeout. getDialog picks a title for a DialogType, and every type gets the same please_wait
 * message. The static show and dismiss wrappers accept null, so callers can pass the factory
 * result straight in. The timeout path notifies the listener with isTimeout true, and dismiss
 * always notifies it with false.
 */
package tv.ip.my.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import tv.ip.my.R;

public class DialogInfo
{
	/**
	 * DIALOG_TYPE_NONE has no case in getDialog, so it yields null.
	 */
	public enum DialogType { 
		DIALOG_TYPE_NONE, 
		DIALOG_TYPE_CONNECTING, 
		DIALOG_TYPE_AUTHENTICATING, 
		DIALOG_TYPE_CHANNEL_LIST, 
		DIALOG_TYPE_ENTERING_CHANNEL,
		DIALOG_TYPE_MAS_REQUEST, 
		DIALOG_TYPE_CHECKING_REGISTRATION,
		DIALOG_TYPE_WAIT_SMS,
		DIALOG_TYPE_PROCESSING_VIDEO }
	
	public interface DialogInfoListener
	{
		// Called when the dialog is dismissed, isTimeout tells whether the timeout closed it
		void onDlgInfoEventDismiss(DialogInfo dlgInfo, boolean isTimeout);
	}
	
	private DialogType mType;
	private String mTitle;
	private String mMessage;
	/**
	 * Milliseconds before the dialog closes itself; zero or negative disables the timeout.
	 */
	private int mTimeoutMs;
	private DialogInfoListener mDelegate;
	private ProgressDialog mProgressDialog;
	/**
	 * These two fields are set together by show and cleared together by dismiss.
	 */
	private Handler mProgressDialogTimeoutHandler;
	private Runnable mProgressDialogTimeoutRunnable;
	
	
	/**
	 * Returns null for DIALOG_TYPE_NONE through the default branch. Some titles come from string
	 * resources and others are fixed literals.
	 */
	public static DialogInfo getDialog(Context context, DialogInfoListener delegate, DialogType type, int timeout)
	{
		DialogInfo dlgInfo;
		
		switch (type)
		{
			case DIALOG_TYPE_CONNECTING:
				dlgInfo = new DialogInfo(delegate, type, context.getString(R.string.connecting), context.getString(R.string.please_wait), timeout);
				break;
			case DIALOG_TYPE_AUTHENTICATING:
				dlgInfo = new DialogInfo(delegate, type, context.getString(R.string.authenticating), context.getString(R.string.please_wait), timeout);
				break;
			case DIALOG_TYPE_CHANNEL_LIST:
				dlgInfo = new DialogInfo(delegate, type, "Recebendo lista de canais", context.getString(R.string.please_wait), timeout);
				break;
			case DIALOG_TYPE_ENTERING_CHANNEL:
				dlgInfo = new DialogInfo(delegate, type, "Entrando no canal", context.getString(R.string.please_wait), timeout);
				break;
			case DIALOG_TYPE_MAS_REQUEST:
				dlgInfo = new DialogInfo(delegate, type, context.getString(R.string.waiting_for_server_response), context.getString(R.string.please_wait), timeout);
				break;
			case DIALOG_TYPE_CHECKING_REGISTRATION:
				dlgInfo = new DialogInfo(delegate, type, "Verificando registro", context.getString(R.string.please_wait), timeout);
				break;
			case DIALOG_TYPE_WAIT_SMS:
				dlgInfo = new DialogInfo(delegate, type, "Finalizando registro", context.getString(R.string.please_wait), timeout);
				break;
			case DIALOG_TYPE_PROCESSING_VIDEO:
				dlgInfo = new DialogInfo(delegate, type, context.getString(R.string.processing_video), context.getString(R.string.please_wait), timeout);
				break;
			default:
				dlgInfo = null;
				break;
		}
		
		return dlgInfo;
	}
	
	
	public static void show(DialogInfo dlgInfo, Context context)
	{
		if (dlgInfo != null)
		{
			dlgInfo.show(context);
		}
	}
	
	
	public static void dismiss(DialogInfo dlgInfo)
	{
		if (dlgInfo != null)
		{
			dlgInfo.dismiss();
		}
	}


	/**
	 * Property 'type' getter
	 * @return	current dialog type
	 */
	public DialogType getType()
	{
		return mType;
	}
	
	
	/**
	 * Private, so instances come only from getDialog.
	 */
	private DialogInfo(DialogInfoListener delegate, DialogType type, String title, String message, int timeout)
	{
		mType = type;
		mTitle = title;
		mMessage = message;
		mTimeoutMs = timeout;
		mDelegate = delegate;
	}

	
	/**
	 * Because dismiss always calls the listener, showing reports a non-timeout dismissal before
	 * the new dialog appears, even on the first show.
	 */
	private void show(Context context)
	{
		// Close any dialog already shown before opening a new one
		this.dismiss();
		
		try
		{
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setTitle(mTitle);
			mProgressDialog.setMessage(mMessage);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			
			// Close the dialog automatically once the timeout elapses
			if (mTimeoutMs > 0)
			{
				// A Handler built this way binds to the calling thread's Looper, so the timeout
				// runs on that thread. With no Looper the constructor throws after the dialog is
				// already shown, and the catch below only prints it.
				mProgressDialogTimeoutHandler = new Handler();
				
				mProgressDialogTimeoutRunnable = new Runnable()
				{
					@Override
					public void run()
					{
						if (mProgressDialog != null)
						{
							try
							{
								// A failure while closing is ignored so the listener is still told
								// about the timeout.
								mProgressDialog.dismiss();
							}
							catch (Exception e)
							{
							}
							// Nulling the dialog lets a later dismiss skip closing it, though the
							// handler fields stay set.
							mProgressDialog = null;
						}
						
						if (mDelegate != null)
						{
							mDelegate.onDlgInfoEventDismiss(DialogInfo.this, true);
						}
					}
				};
				
				// For example, a timeout of 30000 closes the dialog after 30 seconds unless
				// dismiss removes this callback first.
				mProgressDialogTimeoutHandler.postDelayed(mProgressDialogTimeoutRunnable, mTimeoutMs);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Removing the pending callback first keeps the timeout from firing after a manual close.
	 */
	private void dismiss()
	{
		try
		{
			if (mProgressDialogTimeoutHandler != null && mProgressDialogTimeoutRunnable != null)
			{
				mProgressDialogTimeoutHandler.removeCallbacks(mProgressDialogTimeoutRunnable);
				mProgressDialogTimeoutHandler = null;
				mProgressDialogTimeoutRunnable = null;
			}
			
			if (mProgressDialog != null)
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			
			if (mDelegate != null)
			{
				mDelegate.onDlgInfoEventDismiss(this, false);
			}
		}		
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
