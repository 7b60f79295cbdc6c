/*
 * Handles a received file transfer and the files it leaves on disk. As the FileTransfer listener
 * it requests lost packet ranges, turns progress into whole-percent UI updates and posts the
 * outcome to the host activity. clearSession cancels reception and drops the view. The static
 * helpers work on received files: unzipArchive extracts entries, importScriptFile moves a file
 * into Downloads and may schedule its deletion, and deleteStoredFile removes it and prunes empty
 * folders.
 */
package tv.ip.my.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import tv.ip.irm.filetransfer.FileTransfer;
import tv.ip.irm.filetransfer.SessionData;
import tv.ip.my.activities.HostActivity;
import tv.ip.my.activities.StreamActionListener;
import tv.ip.my.activities.TransferProgressUpdate;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.SessionInfo;

public final class FileTransferHandler implements FileTransfer.Listener
{
    public Context context;
    public StreamActionListener hostView;
    public SessionData sessionData;
    public FileTransfer.ReceptionSession receptionSession;
    /**
     * Highest whole percent already shown; onProgress drops any update at or below it.
     */
    public int lastPercent;
    /**
     * Set once progress reaches 1, so repeated non-final 100% callbacks are dropped.
     */
    public boolean completed;

    /**
     * Reads run.py in path and moves the file named by _file_id into Downloads under _file_dir and
     * _file_name. Returns false if run.py can't be read or a target lies outside Downloads.
     * Otherwise returns true, even when a field is missing and nothing moves.
     */
    public static boolean importScriptFile(FileTransferHandler handler, String path)
    {
        File pythonRunnerFile = new File(path, "run.py");

        String fileId = null;
        String fileName = null;
        String fileDir = null;
        String expiration = null;
        try
        {
            BufferedReader br = new BufferedReader(new FileReader(pythonRunnerFile));
            String line;
            while ((line = br.readLine()) != null)
            {
                // Each key is tested on the trimmed line and extracted with find on the raw line;
                // _file_id = "42" gives fileId 42.
                if(line.trim().matches("_file_id[ ]*=[ ]*\"([\\d]+)\""))
                {
                    String PATTERN = "_file_id[ ]*=[ ]*\"([\\d]+)\"";
                    Pattern pattern = Pattern.compile(PATTERN);
                    Matcher matcher = pattern.matcher(line);
                    if(matcher.find())
                        fileId = matcher.group(1);
                }
                if(line.trim().matches("_file_name[ ]*=[ ]*u\"(.*)\""))
                {
                    String PATTERN = "_file_name[ ]*=[ ]*u\"(.*)\"";
                    Pattern pattern = Pattern.compile(PATTERN);
                    Matcher matcher = pattern.matcher(line);
                    if(matcher.find())
                        fileName = matcher.group(1);
                }
                if(line.trim().matches("_file_dir[ ]*=[ ]*ur\"(.*)\".*"))
                {
                    String PATTERN = "_file_dir[ ]*=[ ]*ur\"(.*)\".*";
                    Pattern pattern = Pattern.compile(PATTERN);
                    Matcher matcher = pattern.matcher(line);
                    if(matcher.find())
                        fileDir = matcher.group(1);
                }
                // Quotes are optional; the class admits word characters and the range '+' through
                // ':', which includes '-' and ':'.
                if(line.trim().matches("_expiration[ ]*=[ ]*[\"]{0,1}([\\w+-:]+)[\"]{0,1}"))
                {
                    String PATTERN = "_expiration[ ]*=[ ]*[\"]{0,1}([\\w+-:]+)[\"]{0,1}";
                    Pattern pattern = Pattern.compile(PATTERN);
                    Matcher matcher = pattern.matcher(line);
                    if(matcher.find())
                        expiration = matcher.group(1);
                }
            }
            br.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
		pythonRunnerFile.delete();
		
		if(fileId != null && fileName != null && fileDir != null)
		{
			// Splits on any run of slashes or backslashes, so Docs\Reports and Docs/Reports both
			// become Docs and Reports, rejoined under Downloads.
			String[] paths = fileDir.split("[[\\\\/]]+");
		    File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		    fileDir = downloadsDir.getAbsolutePath();
		    for(int i=0;i<paths.length;i++)
		    {
		    	fileDir = fileDir.concat(File.separator).concat(paths[i]);
		    }
		    File newDir = new File(fileDir);
		    // The canonical check rejects segments such as .. that climb out of Downloads before
		    // any folder is created.
		    if(!isInsideDirectory(downloadsDir, newDir))
		    {
		    	return false;
		    }
		    newDir.mkdirs();
		    
		    File oldFile = new File(path, fileId);
		    File newFile = new File(fileDir, fileName);
		    if(!isInsideDirectory(downloadsDir, newFile))
		    {
		    	return false;
		    }
		    
		    // The file arrives named by its id; if the rename fails it stays there and the method
		    // carries on.
		    if(oldFile.renameTo(newFile))
		    {
		    	oldFile.delete();
		    }
		    
		    Date date = null;
			if(expiration != null)
			{
				date = tryParseDate(expiration);
				if (date != null)
				{
					String filePath = newFile.getAbsolutePath();
					long now = System.currentTimeMillis();
					long expirationTs = date.getTime();
					ChatDatabase database = ChatDatabase.instance;
					// The exists check and the following insert or update run under the same
					// ChatDatabase lock that deleteStoredFile takes.
					synchronized (database)
					{
						if (filePath != null)
						{
							boolean exists = database.hasFileTransfer(filePath);
							SQLiteDatabase db = database.getWritableDatabase();
							ContentValues values = new ContentValues();
							values.put("date_added_ts", now);
							values.put("expiration_date_ts", expirationTs);
							values.put("file_id", fileId);
							values.put("file_name", fileName);
							// file is set only on insert, because the update already selects the
							// row by it.
							if (exists)
							{
								db.update("file_transfer", values, "file=?", new String[]{filePath});
							}
							else
							{
								values.put("file", filePath);
								db.insert("file_transfer", null, values);
							}
						}
					}

					// Codifica um agendamento
				    Intent serviceIntent = new Intent(handler.context, FileTransferDeleteFileReceiver.class);
				    serviceIntent.putExtra("file", newFile.getAbsolutePath());
				    serviceIntent.putExtra("expiration", date.getTime());
				    // The request code is the path's hash, the same way scheduleExpiry keys its
				    // alarm. Android 12 and later need an explicit mutability flag.
				    PendingIntent appIntent = PendingIntent.getBroadcast(handler.context, newFile.getAbsolutePath().hashCode(), serviceIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_ONE_SHOT);
					AlarmManager alarmManager = (AlarmManager)handler.context.getSystemService(Context.ALARM_SERVICE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						okhttp3.internal.platform.PlatformCalls.setExactAndAllowWhileIdle(alarmManager, date.getTime(), appIntent);
					}
					else
					{
						alarmManager.setExact(0, date.getTime(), appIntent);
					}
				}
			}
		}
        
        return true;
    }
    
    /**
     * True when target resolves to baseDir or below it. The added separator keeps
     * /sdcard/Download2 from passing as inside /sdcard/Download. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File baseDir, File target)
    {
    	try
    	{
    		String base = baseDir.getCanonicalPath();
    		String resolved = target.getCanonicalPath();
    		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    		return resolved.equals(base) || resolved.startsWith(prefix);
    	}
    	catch (IOException e)
    	{
    		return false;
    	}
    }

    /**
     * Tries three forms from most to least specific and returns null if none parses. The order
     * matters: parse(String) needs only a prefix to match, so the minute-only form would take a
     * full timestamp and drop its seconds and offset.
     */
    private static Date tryParseDate(String dateStr)
	{
    	try
    	{
			// tenta formatar a data no padrao ISO 8601 completo
    		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(dateStr);
    	}
    	catch (ParseException e)
    	{
    	}
    	try
    	{
			// tenta formatar a data no padrao ISO 8601 + GMT sem o offset, por exemplo 2024-12-31T12:34:56
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			return dateFormat.parse(dateStr);
    	}
    	catch (ParseException e)
    	{
    	}
    	try
    	{
			// tenta formatar a data no padrao ISO 8601 + GMT sem o offset e segundos, por exemplo 2024-12-31T12:34
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			return dateFormat.parse(dateStr);
    	}
    	catch (ParseException e)
    	{
    	}
		return null;
	}

	/**
	 * Reads basePath + fileName, so basePath must end with a separator. Only top-level files are
	 * written into basePath. Directories, dot-prefixed names and names containing a separator are
	 * skipped, so sub/a.txt is dropped while run.py is kept. Returns false on any IOException.
	 */
	public static boolean unzipArchive(FileTransferHandler handler, String basePath, String fileName)
    {
        try
        {
            FileInputStream fIn = new FileInputStream(basePath + fileName);
            ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(fIn));
            ZipEntry zipentry = null;
            while ( (zipentry = zipinputstream.getNextEntry()) != null)
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int size = 0;
                FileOutputStream fOut;
                byte[] buffer = new byte[1024];
                String filepath = zipentry.getName();
                if(!zipentry.isDirectory() && !filepath.startsWith(".") && !filepath.contains(File.separator))
                {
                    fOut = new FileOutputStream(basePath + filepath);
                    while( (size = zipinputstream.read(buffer)) != -1)
                    {
                        baos.write(buffer, 0, size);
                        fOut.write(baos.toByteArray());
                        baos.reset();
                    }
                    fOut.close();
                }
                zipinputstream.closeEntry();
            }
            zipinputstream.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }
	
	/**
	 * sessionId is used as the file path. The table row is removed only after the file is deleted.
	 * Database errors are reported and other exceptions are swallowed.
	 */
	public static void deleteStoredFile(SessionInfo info)
	{
    	try
    	{
			File file = new File(info.sessionId);
			if (file.exists())
			{
				if (file.delete())
				{
					SQLiteOpenHelper database = ChatDatabase.instance;
					String filePath = info.sessionId;
					synchronized (database)
					{
						try
						{
							database.getWritableDatabase().delete("file_transfer", "file=?", new String[]{filePath});
						}
						catch (Exception e)
						{
							kotlinx.coroutines.AppHelpers.reportException(e);
						}
					}
				}
		    	// This runs even if the delete failed. It removes empty folders upward and stops
		    	// at a non-empty folder, a non-directory or the Downloads root, compared ignoring
		    	// case. For Downloads/A/B/f.txt, B and then A go if empty.
		    	File dir = file.getParentFile();
		    	boolean retry = false;
		    	while (retry == false && dir != null)
		    	{
					boolean isDirectory = dir.isDirectory();
					boolean isEmpty = isDirectory ? dir.list() == null || dir.list().length == 0 : false;
			    	boolean isRootDir = dir.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
			    	if (isDirectory == true && isEmpty == true && isRootDir == false)
			    	{
			    		dir.getAbsolutePath();
			    		dir.delete();
			        	dir = dir.getParentFile();
			    	}
			    	else
			    		retry = true;
		    	}
			}
    	}
    	catch (Exception e)
    	{
		}
	}
	
	/**
	 * Sets the alarm that importScriptFile sets, with sessionId as the path and request-code
	 * source and timestamp as the trigger in epoch milliseconds.
	 */
	public static void scheduleExpiry(Context context, SessionInfo sessionInfo)
	{
		// prepara um alarme para a data de expiracao do arquivo
	    Intent serviceIntent = new Intent(context, FileTransferDeleteFileReceiver.class);
	    serviceIntent.putExtra("file", sessionInfo.sessionId);
	    serviceIntent.putExtra("expiration", sessionInfo.timestamp);
	    PendingIntent appIntent = PendingIntent.getBroadcast(context, sessionInfo.sessionId.hashCode(), serviceIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			okhttp3.internal.platform.PlatformCalls.setExactAndAllowWhileIdle(alarmManager, sessionInfo.timestamp, appIntent);
		}
		else
		{
			alarmManager.setExact(0, sessionInfo.timestamp, appIntent);
		}
	}

	public final void clearSession()
    {
        if(receptionSession != null)
        {
            receptionSession.cancel();
        }
        if(sessionData != null && sessionData.file != null)
        {
            try
            {
                sessionData.file.delete();
            }
            catch(Exception ignored)
            {
            }
        }
        sessionData = null;
        receptionSession = null;
        hostView = null;
    }
    
    /**
     * Requests the lost range again through the settings communicator, narrowing ids and sequences
     * to int. It does nothing once hostView is cleared.
     */
    @Override
	public final void onPacketRangeLost(long startSequence, long endSequence)
	{
    	if(hostView != null)
    	{
        	hostView.owner.controller.serviceHub.settings.getComunicator()
				.requestFileTransferPkts((int)sessionData.mediaId, (int)startSequence, (int)endSequence);
    	}
	}

	/**
	 * Trace: 0.004 gives 0, not above lastPercent 0, so nothing is shown. 0.25 shows 25, and a
	 * repeat of 0.25 is dropped. The first 1.0 shows 100, and later non-final 1.0 calls are
	 * dropped. A final-check 1.0 still shows 100. A non-final 0.9 after that clears completed and
	 * shows 90.
	 */
	@Override
	public final void onProgress(float progress, boolean finalCheck)
	{
		boolean notify = true;
		if (completed == true && finalCheck == false && progress >= 1)
		{
			// ignore final progress updates
			notify = false;
		}

		if (progress >= 1)
		{
			// setup flag to ignore final progress updates
			completed = true;
			// This reset lets a final-check call at 100 pass the n <= lastPercent test below.
			lastPercent = 0;
		}
		else if (finalCheck == false && completed == true)
		{
			// progress fell back below completion, so later updates can notify again
			lastPercent = 0;
			completed = false;
		}

		int n = (int)(progress*100);
		if (notify == true)
		{
			if (n <= lastPercent)
			{
				notify = false;
			}
			else
			{
				lastPercent = n;
			}
		}

		if (notify == true && hostView != null)
		{
			String name = sessionData.file.getName();
			TransferProgressUpdate update = new TransferProgressUpdate(hostView, finalCheck, name, n);
			hostView.owner.runOnUiThread(update);
		}
	}
	
	/**
	 * On success runs TaskRunnable kind 10 on a one-off executor; shutdown lets it finish. With a
	 * view attached, clears activeFileTransfer and posts the outcome to the UI thread.
	 */
	@Override
	public final void onFinish(boolean success)
	{
		if (success == true)
		{
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.execute(new TaskRunnable(10, this));
			executor.shutdown();
		}
		if (hostView != null)
		{
			File file = sessionData.file;
			HostActivity owner = (HostActivity) hostView.owner;
			owner.activeFileTransfer = null;
			owner.runOnUiThread(new com.google.android.material.behavior.TransferDoneRunnable(hostView, file, success, 1));
		}
	}
}
