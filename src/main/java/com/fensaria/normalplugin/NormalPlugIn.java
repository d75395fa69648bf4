/*
 * Static helpers that game code calls to check the network, zip files, and move save files between
 * the app's internal files folder and a backup/<package> folder on public external storage. Other
 * helpers read manifest meta-data and the version name, and post dialogs to the activity's UI
 * thread with runOnUiThread: the leave question, tips, a rating prompt and a progress spinner. The
 * mail helpers build a body from the UUID and device details and hand it to SendMail. The spinner
 * lives in the shared static mProgressDialog, so dismissProgressDialog closes only what
 * showProgressDialog last stored.
 */
package com.fensaria.normalplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NormalPlugIn 
{
	/**
	 * Shared between showProgressDialog and dismissProgressDialog; only one spinner is tracked, so
	 * a second show replaces the reference to the first.
	 */
	public static ProgressDialog mProgressDialog;
	
	/**
	 * Default mail subject for IWantSendMail and IWantSendMail_CN.
	 */
	private static final String MailTitle = "客服问题回报";
	
	/**
	 * Returns true only if a ConnectivityManager and an active network exist and that network is
	 * connected; any exception gives false.
	 */
	public static boolean NetWorkConnected(Context context)   
	{  
		boolean ret = false;
		try
		{
	        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	        if (cm != null)  
	        {  
	            NetworkInfo info = cm.getActiveNetworkInfo();
	            // Both isConnected and the CONNECTED state are required, so a network that is
	            // still connecting counts as offline.
	            if ((info != null) && (info.isConnected()) && (info.getState() == NetworkInfo.State.CONNECTED))
	            	ret= true;
	            else  
	            	ret= false;
            }  
	        else   
	        	ret= false;
	        
		}
		catch (Exception e)
		{
			Log.v( "mylog" , "NetWorkConnected e = " + e.toString() );
			ret = false;
		}
		return ret;
    }  
	
	/**
	 * Writes the files in list order into a new zip at zipPath, which overwrites any existing file
	 * there. Each entry is named by the file name alone, and IOExceptions reach the caller.
	 */
	public static File CompZip(ArrayList<File> files, String zipPath) throws IOException
	{
		File zipFile = new File(zipPath);
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try
		{
			for (int i = 0; i < files.size(); i++)
			{
				FileInputStream fis = new FileInputStream(files.get(i));
				try
				{
					zos.putNextEntry(new ZipEntry(files.get(i).getName()));
					int b;
					// copy the file byte by byte into the current entry
					while ((b = fis.read()) != -1)
					{
						zos.write(b);
					}
				}
				finally
				{
					fis.close();
				}
			}
		}
		finally
		{
			// The close runs even when a copy throws, and it finishes the archive; without it the
			// zip would be incomplete.
			zos.close();
		}
		return zipFile;
	}
	
	/**
	 * Reads backup/<package>/fileName from public external storage and joins its lines without
	 * line breaks, so lines "a" and "b" give "ab". A missing folder or a failed read gives null,
	 * and an empty file gives "".
	 */
	public static String GetDataFromSDCard(Context context, String fileName)
	{
		String buf = "";
		
		// The folder checks run only when storage is mounted read-write; otherwise the read below
		// is still tried, and a failure ends in null.
		if( isExtStorageReadable() && isExtStorageWritable() )
		{
			File dir = Environment.getExternalStoragePublicDirectory("backup");
	        if( !dir.exists() ) 
	        	return null;
	        else 
	        {
	        	File packageDir = new File(Environment.getExternalStoragePublicDirectory("backup" + File.separator + context.getPackageName() ) + File.separator);
	        	if( !packageDir.exists() ) 
	        		return null;
	        }
		}
		
		try
		{  
			BufferedReader br = new BufferedReader(new FileReader(Environment.getExternalStoragePublicDirectory("backup") + File.separator + context.getPackageName() + File.separator + fileName)); 
			String line = "";  
			try
			{
				// readLine strips line terminators, which is why the result holds no newlines.
				while ((line = br.readLine()) != null)  
				{  
					buf += line;  
				}  
			}
			finally
			{
				br.close();
			}
		}  
		catch (Exception e)
		{
			return null;
		}  
		
		return buf;
	}
	
	/**
	 * Copies each plain file, not subfolders, from the internal files folder into backup/<package>
	 * and overwrites same-named copies. Returns early if storage is not writable or the listing
	 * fails.
	 */
	public static void SaveDataToSDCard(Activity activity)
	{
		if( !isExtStorageWritable() )
			return;
		File dir = new File(Environment.getExternalStoragePublicDirectory("backup"), activity.getPackageName());
		// mkdirs creates both folder levels at once; its result is not checked, so a failure shows
		// up only as logged copy errors.
		dir.mkdirs();
		// listFiles returns null when the folder cannot be listed.
		File[] files = new File(InternalWritePath(activity)).listFiles();
		if( files == null )
			return;
		for (File file : files)
		{
			if( file.isFile() )
				CopyFile(file, new File(dir, file.getName()));
		}
	}
	
	/**
	 * Copies one file into the app's files folder under the same name; a directory path, a missing
	 * file or unreadable storage does nothing.
	 */
	public static void CopySDFileToAPKFilesDir(Context context, String path)
	{
		File file = new File(path);
		if( isExtStorageReadable() && file.isFile() )
			CopyFile(file, new File(context.getFilesDir(), file.getName()));
	}
	
	// Copies src over dst; errors are only logged.
	private static void CopyFile(File src, File dst)
	{
		try
		{
			FileInputStream fis = new FileInputStream(src);
			try
			{
				FileOutputStream fos = new FileOutputStream(dst);
				try
				{
					// Copies in chunks of 4096 bytes and writes only the n bytes each read filled.
					byte[] buf = new byte[4096];
					int n;
					while ((n = fis.read(buf)) != -1)
					{
						fos.write(buf, 0, n);
					}
				}
				finally
				{
					// Each close sits in its own finally, so the input still closes if closing the
					// output throws.
					fos.close();
				}
			}
			finally
			{
				fis.close();
			}
		}
		catch (IOException e)
		{
			Log.e("mylog", "CopyFile e = " + e.toString());
		}
	}
	
	/**
	 * Reads a string from the application's manifest meta-data. An unknown package gives the
	 * literal text "NameNotFoundException" instead of a value.
	 */
	public static String GetMetaData(Activity activity, String attribute)
	{
		String value;
		try 
		{
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			value = metaData.getString(attribute);
		}
		catch (NameNotFoundException e) 
		{
			Log.e("mylog"," Exception = " + e.toString());
			value = "NameNotFoundException";
		}
		
		return value;
	}
	
	/**
	 * Returns the package's versionName, or "unknow" if the package lookup fails.
	 */
	public static String GetVersionName(Activity activity)
	{
		String versionName;
		try
		{
			versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		}
		catch (NameNotFoundException e)
		{
			Log.v("mylog", "e2 = " + e.toString());
			versionName = "unknow";
		}
		
		return versionName;
	}
	
	/**
	 * Accepts both read-write and read-only mounts, while isExtStorageWritable accepts only
	 * read-write.
	 */
	public static boolean isExtStorageReadable() 
	{
	    String state = Environment.getExternalStorageState();
	    
	    if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
	        return true;
	    
	    return false;
	}

	public static boolean isExtStorageWritable() 
	{
	    String state = Environment.getExternalStorageState();
	    
	    if (Environment.MEDIA_MOUNTED.equals(state)) 
	        return true;
	    
	    return false;
	}
	
	/**
	 * SaveDataToSDCard lists this folder as its copy source.
	 */
	public static String InternalWritePath(Context context)
	{
		File filePath = context.getFilesDir();
		return filePath.getPath();
	}
	
	public static String GetPackageName(Activity activity)
	{
		return activity.getPackageName();
	}
	
	/**
	 * On the UI thread, starts the home screen and then finishes the activity, so the game leaves
	 * the foreground before it closes; any exception is swallowed.
	 */
	public static void ActivityFinish(final Activity activity)
	{
		activity.runOnUiThread(new Runnable() 
		{
            @Override
            public void run() 
            {
            	try 
	    		{
            		Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					activity.startActivity(intent);
					activity.finish();
	    		}
	    		catch (Exception e) 
	    		{
					
				}
            }
        });
	}
	
	/**
	 * On confirm, kills the current process at once instead of finishing the activity.
	 */
	public static void CocosLeaveGame(final Activity activity, boolean isMail) 
	{
		ShowLeaveDialog(activity, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}
	
	/**
	 * On confirm, goes through ActivityFinish: home screen first, then finish.
	 */
	public static void LeaveGame(final Activity activity, boolean isMail)
	{
		ShowLeaveDialog(activity, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				ActivityFinish(activity);
			}
		});
	}
	
	// The leave question; confirm runs onConfirm.
	private static void ShowLeaveDialog(final Activity activity, final DialogInterface.OnClickListener onConfirm) 
	{
		activity.runOnUiThread(new Runnable() 
		{
            @Override
            public void run() 
            {
                final String message = "请问要离开游戏吗？";
                final String positive = "确认";
                final String negative = "取消";
                 
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                 
                // onConfirm decides what leaving means, so one dialog serves both LeaveGame and
                // CocosLeaveGame.
                builder.setPositiveButton(positive, onConfirm);
                 
                builder.setNegativeButton(negative, new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                    	dialog.dismiss();
                    }
                });
                 
                // Not cancelable, so back presses and outside taps cannot close it; only the two
                // buttons can.
                builder.setCancelable(false);
                
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
	}
	
	/**
	 * Uses the default subject and sends no attachment.
	 */
	public static void IWantSendMail(Context context, String date, boolean isAll, String UUID)
	{
		IWantSendMailEx(context, date, isAll, UUID, MailTitle, null);
	}
	
	/**
	 * Body is "UUID: <UUID>" and then date on the next line; isAll adds the device name and
	 * "Android <release>" on two more lines.
	 */
	public static void IWantSendMailEx(Context context, String date, boolean isAll, String UUID, String title, String attachmentpath)
	{
		String text = "UUID: " + UUID + "\n" + date;
		if( isAll )
			text += "\n" + getDeviceName() + "\nAndroid " + Build.VERSION.RELEASE;
		SendMail(context, title, text, attachmentpath);
	}
	
	/**
	 * Body holds the UUID, apkVersion and device name, always with the default subject and no
	 * attachment.
	 */
	public static void IWantSendMail_CN(Context context, String UUID, String apkVersion)
	{
		SendMail(context, MailTitle, "UUID: " + UUID + "\n" + apkVersion + "\n" + getDeviceName(), null);
	}
	
	// Opens the mail app through a chooser; the attachment is left out when the file is missing.
	private static void SendMail(Context context, String title, String text, String attachmentpath)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			// The isFile check means a missing path or a folder just sends without EXTRA_STREAM.
			if( attachmentpath != null && new File(attachmentpath).isFile() )
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachmentpath)));
			Intent chooser = Intent.createChooser(intent, title);
			// NEW_TASK lets a Context that is not an activity start the chooser.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(chooser);
		}
		catch (Exception e)
		{
			Log.e("mylog", "SendMail e = " + e.toString());
		}
	}
	
	/**
	 * Upper-cases only the first char, so "maker" gives "Maker". Null or empty gives "", and a
	 * string that already starts upper-case is returned unchanged.
	 */
	public static String capitalize(String s) 
	{
	    if (s == null || s.length() == 0) 
	    {
	        return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) 
	    {
	        return s;
	    } 
	    else 
	    {
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	}

	/**
	 * Manufacturer "maker" with model "maker M1" gives "Maker M1" from the prefix branch, and with
	 * model "M1" it also gives "Maker M1" by joining the two. The prefix test is case-sensitive.
	 */
	public static String getDeviceName() 
	{
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    
	    if (model.startsWith(manufacturer)) 
	    {
	        return capitalize(model);
	    } 
	    else 
	    {
	        return capitalize(manufacturer) + " " + model;
	    }
	}
	
	/**
	         * 透过Layout的名称(字串)来取得Layout资源ID
	     * @param context Context
	     * @param layoutName 
	     */
	    public static int getLayoutResIDByName(Context context, String layoutName)
	    {
	    	// getIdentifier returns 0 when no layout of that name exists in this package.
	    	return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
	    }
	    
	public static void ShowTipsDialog(final Activity activity, final String title, final String text, final String buttonText)
	{
		activity.runOnUiThread(new Runnable() 
		{
            @Override
            public void run() 
            {
            	// The button has no listener, so it only closes the dialog.
            	new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setPositiveButton(buttonText, null).show();
            }
        });
	}
	
	public static void showProgressDialog(final String title, final Activity activity)
	{
		activity.runOnUiThread(new Runnable() 
		{
            @Override
            public void run() 
            {
            	// A spinner the player cannot cancel; dismissProgressDialog closes it.
            	mProgressDialog = ProgressDialog.show(activity, title, null, true, false);
            }
        });
	}
	
	public static void dismissProgressDialog(Activity activity)
	{  
		activity.runOnUiThread(new Runnable() 
		{
            @Override
            public void run() 
            {
            	// The null check covers a dismiss that comes before any show; isShowing skips a
            	// spinner that is already closed.
            	if(mProgressDialog!=null&&mProgressDialog.isShowing())
            	{
            	      mProgressDialog.dismiss();
            	}
            }
        });
	}
	
	/**
	 * Same spinner with no title.
	 */
	public static void showProgressDialog(Activity activity)
	{
		showProgressDialog(null, activity);
	}
	
	/**
	 * Rating prompt: the positive button opens the app-store page for this package, and the
	 * negative button only closes the dialog.
	 */
	public static void LvUP_EvaluateDialog(final Activity activity,final String Title,final String Message,final String PStv,final String NStv){
		activity.runOnUiThread(new Runnable() 
		{
            @Override
            public void run() 
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(Title);
                builder.setMessage(Message);
                builder.setPositiveButton(PStv, new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                    	try
                    	{
                    		// The game's page in the app store.
                    		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    	}
                    	catch (ActivityNotFoundException e)
                    	{
                    		// No app can handle the market link, so nothing opens.
                    		Log.e("mylog", "LvUP_EvaluateDialog e = " + e.toString());
                    	}
                    }
                });
                builder.setNegativeButton(NStv, null);
                builder.show();
            }
        });
	}
}
