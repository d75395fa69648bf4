/*
 * Drives the plug-in the way a game does at start-up and prints each result. Nothing is asserted.
 * The file ends with a save round trip: two lines are written into the internal write path, backed
 * up to external storage and read back. Since the read joins lines without separators, it prints
 * gold=120level=7.
 */
package com.raldefen.fish4_mm;

import android.app.Activity;
import android.os.Environment;

import com.fensaria.normalplugin.NormalPlugIn;

import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * An example, not a test: it stands in for the game engine, which is not rebuilt, and calls the
 * plug-in as the game does at start-up, printing each result. Run: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample
{
	@Test
	public void play() throws IOException
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Mounted storage is required, or SaveDataToSDCard writes no backup and the read-back
		// prints null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		System.out.println("online: " + NormalPlugIn.NetWorkConnected(activity));
		System.out.println("version: " + NormalPlugIn.GetVersionName(activity));
		System.out.println("channel: " + NormalPlugIn.GetMetaData(activity, "UMENG_CHANNEL"));
		System.out.println("device: " + NormalPlugIn.getDeviceName());
		System.out.println("write path: " + NormalPlugIn.InternalWritePath(activity));
		// Printed in hex, the form resource IDs are usually shown in; 0 would mean no layout of
		// that name.
		System.out.println("splash layout id: 0x" + Integer.toHexString(NormalPlugIn.getLayoutResIDByName(activity, "splash_activity")));

		// the game's save round trip
		FileWriter save = new FileWriter(NormalPlugIn.InternalWritePath(activity) + "/save.dat");
		save.write("gold=120\nlevel=7\n");
		save.close();
		// Writes the backup from the file in the internal write path, so the save must be closed
		// before this call.
		NormalPlugIn.SaveDataToSDCard(activity);
		System.out.println("backup read back: " + NormalPlugIn.GetDataFromSDCard(activity, "save.dat"));
	}
}
