package com.fensaria.normalplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
	public static ProgressDialog mProgressDialog;
	
	public static boolean NetWorkConnected(Context context)   
	{  
		boolean ret = false;
		try
		{
	        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	        if (cm != null)  
	        {  
	            NetworkInfo info = cm.getActiveNetworkInfo();
	            // Both isConnected and a CONNECTED state are required; a connecting network counts
	            // as offline.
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
	 * Each entry is named by the file's bare name, so two files with the same name in different
	 * folders would collide as duplicate entries.
	 */
	public static File CompZip(ArrayList<File> files, String zipPath) throws IOException
	{
		File zipFile = new File(zipPath);
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		for (int i = 0; i < files.size(); i++)
		{
			FileInputStream fis = new FileInputStream(files.get(i));
			zos.putNextEntry(new ZipEntry(files.get(i).getName()));
			int b;
			// copy the file byte by byte into the current entry
			while ((b = fis.read()) != -1)
			{
				zos.write(b);
			}
			fis.close();
		}
		zos.close();
		return zipFile;
	}
	
	public static String GetDataFromSDCard(Context context, String fileName)
	{
		String buf = "";
		
		// The backup folder checks only run when storage is mounted read-write.
		if( isExtStorageReadable() && isExtStorageWritable() )
		{
			File dir = Environment.getExternalStoragePublicDirectory("backup");
	        if( !dir.exists() ) 
	        	return null;
	        else 
	        {
	        	// Expected layout is the public "backup" folder, then the package name, then the
	        	// file.
	        	File idempotencyKeyDir = new File(Environment.getExternalStoragePublicDirectory("backup" + File.separator + context.getPackageName() ) + File.separator);
	        	if( !idempotencyKeyDir.exists() ) 
	        		return null;
	        }
		}
		
		try
		{  
			// This read runs even when the storage checks above fail; any error opening or reading
			// the file, including a missing file, returns null instead.
			BufferedReader br = new BufferedReader(new FileReader(Environment.getExternalStoragePublicDirectory("backup") + File.separator + context.getPackageName() + File.separator + fileName)); 
			String line = "";  
			// readLine strips line breaks, so lines "ab" and "cd" come back joined as "abcd".
			while ((line = br.readLine()) != null)  
			{  
				buf += line;  
			}  
			br.close();
		}  
		catch (Exception e)
		{
			return null;
		}  
		
		return buf;
	}
	
	public static void SaveDataToSDCard(Activity activity)
	{
	}
	
	public static void CopySDFileToAPKFilesDir(Context context, String path)
	{
	}
	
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
	
	public static boolean isExtStorageReadable() 
	{
	    String state = Environment.getExternalStorageState();
	    
	    // Read-only media counts as readable, but only fully mounted media counts as writable.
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
	
	public static String InternalWritePath(Context context)
	{
		File filePath = context.getFilesDir();
		return filePath.getPath();
	}
	
	public static String GetPackageName(Activity activity)
	{
		return activity.getPackageName();
	}
	
	public static void ActivityFinish(Activity activity)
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
	    		}
	    		catch (Exception e) 
	    		{
					
				}
            }
        });
	}
	
	public static void CocosLeaveGame(final Activity activity, boolean isMail) 
	{
		// Dialogs must be built on the UI thread, so the caller may be on another thread.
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
                 
                builder.setPositiveButton(positive, new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                    	// Ends the whole process at once, without finishing the activities.
                    	android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                 
                builder.setNegativeButton(negative, new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                    	dialog.dismiss();
                    }
                });
                 
                // The dialog can only be closed through one of its two buttons.
                builder.setCancelable(false);
                
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
	}
	
	public static void LeaveGame(Activity activity, boolean isMail)
	{
	}
	
	public static void IWantSendMail(Context context, String date, boolean isAll, String UUID)
	{
	}
	
	public static void IWantSendMailEx(Context context, String date, boolean isAll, String UUID, String title, String attachmentpath)
	{
	}
	
	public static void IWantSendMail_CN(Context context, String uudi, String apkVersion)
	{
	}
	
	/**
	 * Null or empty input gives ""; only the first character is changed.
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

	public static String getDeviceName() 
	{
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    
	    // The match is case-sensitive, so manufacturer "abc" with model "abc 9" gives "Abc 9", and
	    // with model "Z9" it gives "Abc Z9".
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
	     * @param paramContext Context
	     * @param paramString 
	     */
	    public static int getLayoutResIDByName(Context paramContext, String paramString)
	    {
	    	Context localContext = paramContext;
	    	// getIdentifier returns 0 when no layout has that name.
	    	return localContext.getResources().getIdentifier(paramString, "layout", localContext.getPackageName());
	    }
	    
	public static void ShowTipsDialog(Activity activity, String title, String text, String buttonText)
	{
	}
	
	public static void showProgressDialog(String title, Activity activity)
	{
	}
	
	public static void dismissProgressDialog(Activity activity)
	{  
		// The shared static dialog is touched only on the UI thread and may not have been created
		// yet.
		activity.runOnUiThread(new Runnable() 
		{
            @Override
            public void run() 
            {
            	if(mProgressDialog!=null&&mProgressDialog.isShowing())
            	{
            	      mProgressDialog.dismiss();
            	}
            }
        });
	}
	
	public static void showProgressDialog(Activity activity)
	{
	}
	
	public static void LvUP_EvaluateDialog(Activity activity,String Title,String Message,String PStv,String NStv){
	}
}
