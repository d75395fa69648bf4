/*
 * Robolectric tests that pin down the static helpers of NormalPlugIn against a fresh activity.
 * They cover the connectivity check, zipping, the backup of the save file to external storage and
 * reading it back, manifest and device queries, the leave, tips, progress and rating dialogs, and
 * the mail chooser intents. Dialog tests read the newest shadow AlertDialog and click its buttons
 * through press. Intent tests take started activities off the shadow queue in the order the calls
 * were made.
 */
package com.fensaria.normalplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.raldefen.fish4_mm.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NormalPlugInTest
{
	/**
	 * Rebuilt before every test, so dialogs, started intents and files do not carry over from one
	 * test to the next through this field.
	 */
	private Activity activity;

	@Before
	public void setUp()
	{
		// setup() takes the activity through create, start and resume, so the dialogs shown by the
		// plug-in can attach to a live window.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Every test starts with mounted storage; the read-only test changes this state itself.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static File write(File file, String text) throws IOException
	{
		// Makes missing parents such as sub/ or the backup folder, so callers can pass nested
		// paths. The file is returned so a call can be used inline.
		file.getParentFile().mkdirs();
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
		return file;
	}

	private File backup(String name)
	{
		// Backups are expected under the public backup directory, in a folder named after the
		// package, keeping the original file name.
		return new File(Environment.getExternalStoragePublicDirectory("backup"), activity.getPackageName() + File.separator + name);
	}

	private static AlertDialog press(int button)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Click handlers may post work to the main looper; idling runs it before the caller checks
		// dialog state or started intents.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private Intent started()
	{
		// Pops one intent per call, so each call to started or mail consumes the next intent in
		// launch order; null means nothing was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void onlineOnlyWhenConnected()
	{
		assertTrue(NormalPlugIn.NetWorkConnected(activity));
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A network that is still CONNECTING must count as offline, and so must having no active
		// network at all.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		assertFalse(NormalPlugIn.NetWorkConnected(activity));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NormalPlugIn.NetWorkConnected(activity));
	}

	@Test
	public void zipsFiles() throws IOException
	{
		File dir = activity.getFilesDir();
		File a = write(new File(dir, "a.txt"), "aaa");
		File b = write(new File(dir, "sub/b.txt"), "bb");
		// The file in sub/ is expected under its bare name b.txt, so entries keep only file names
		// and drop folders.
		File zip = NormalPlugIn.CompZip(new ArrayList<File>(Arrays.asList(a, b)), new File(dir, "out.zip").getPath());
		ZipFile zf = new ZipFile(zip);
		assertEquals(2, zf.size());
		assertEquals("bb", new String(zf.getInputStream(zf.getEntry("b.txt")).readAllBytes()));
		zf.close();
	}

	@Test
	public void readsBackupJoiningLines() throws IOException
	{
		// Asserted before anything is written, so a missing backup yields null, not an empty
		// string.
		assertNull(NormalPlugIn.GetDataFromSDCard(activity, "save.dat"));
		write(backup("save.dat"), "ab\ncd\n");
		// The content ab, newline, cd, newline comes back as abcd: line breaks are dropped and the
		// lines are joined.
		assertEquals("abcd", NormalPlugIn.GetDataFromSDCard(activity, "save.dat"));
		assertNull(NormalPlugIn.GetDataFromSDCard(activity, "none.dat"));
	}

	@Test
	public void backsUpSavesAndReadsThemBack() throws IOException
	{
		write(new File(activity.getFilesDir(), "save.dat"), "old");
		NormalPlugIn.SaveDataToSDCard(activity);
		write(new File(activity.getFilesDir(), "save.dat"), "level 7");
		// The second backup must replace the first, so the read gives "level 7" and not "old".
		NormalPlugIn.SaveDataToSDCard(activity);
		assertEquals("level 7", NormalPlugIn.GetDataFromSDCard(activity, "save.dat"));
	}

	@Test
	public void noBackupOnReadOnlyStorage() throws IOException
	{
		write(new File(activity.getFilesDir(), "save.dat"), "x");
		// Read-only media is readable but not writable, and SaveDataToSDCard must then write no
		// backup.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertTrue(NormalPlugIn.isExtStorageReadable());
		assertFalse(NormalPlugIn.isExtStorageWritable());
		NormalPlugIn.SaveDataToSDCard(activity);
		assertFalse(backup("save.dat").exists());
	}

	@Test
	public void copiesSDFileIntoFilesDir() throws IOException
	{
		File src = write(new File(Environment.getExternalStorageDirectory(), "dl/data.bin"), "xyz");
		NormalPlugIn.CopySDFileToAPKFilesDir(activity, src.getPath());
		assertEquals("xyz", new String(Files.readAllBytes(new File(activity.getFilesDir(), "data.bin").toPath())));
		// A source that does not exist leaves nothing behind, and the call does not throw.
		NormalPlugIn.CopySDFileToAPKFilesDir(activity, new File(Environment.getExternalStorageDirectory(), "none.bin").getPath());
		assertFalse(new File(activity.getFilesDir(), "none.bin").exists());
	}

	@Test
	public void readsManifest()
	{
		// These values come from the test manifest: package, versionName and the UMENG_CHANNEL
		// meta-data entry.
		assertEquals("com.raldefen.fish4_mm", NormalPlugIn.GetPackageName(activity));
		assertEquals("1.0", NormalPlugIn.GetVersionName(activity));
		assertEquals("mm", NormalPlugIn.GetMetaData(activity, "UMENG_CHANNEL"));
	}

	@Test
	public void storageStateAndWritePath()
	{
		assertTrue(NormalPlugIn.isExtStorageReadable());
		assertTrue(NormalPlugIn.isExtStorageWritable());
		assertEquals(activity.getFilesDir().getPath(), NormalPlugIn.InternalWritePath(activity));
	}

	@Test
	public void deviceName()
	{
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "abc");
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "abc 9");
		// The model "abc 9" already starts with the maker "abc", so only the model is returned,
		// capitalized to "Abc 9". The model "Z9" does not, so the result is "Abc" plus a space
		// plus "Z9".
		assertEquals("Abc 9", NormalPlugIn.getDeviceName());
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "Z9");
		assertEquals("Abc Z9", NormalPlugIn.getDeviceName());
		// A null input gives an empty string and does not throw.
		assertEquals("", NormalPlugIn.capitalize(null));
	}

	@Test
	public void layoutIdByName()
	{
		assertEquals(R.layout.splash_activity, NormalPlugIn.getLayoutResIDByName(activity, "splash_activity"));
		// An unknown layout name gives 0 rather than an exception.
		assertEquals(0, NormalPlugIn.getLayoutResIDByName(activity, "no_such_layout"));
	}

	@Test
	public void cocosLeaveGameAsksAndCancelCloses()
	{
		NormalPlugIn.CocosLeaveGame(activity, false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Not cancelable, so only the buttons close the dialog; the negative button just dismisses
		// it.
		assertFalse(shadowOf(dialog).isCancelable());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void leaveGameConfirmGoesHome()
	{
		NormalPlugIn.LeaveGame(activity, false);
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent home = started();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// Confirming starts the home screen and also finishes the activity.
		assertTrue(activity.isFinishing());
	}

	private Intent mail()
	{
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser needs FLAG_ACTIVITY_NEW_TASK, and the real mail intent travels inside it as
		// EXTRA_INTENT.
		assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		return mail;
	}

	@Test
	public void mailsCustomerService() throws IOException
	{
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Acme");
		File log = write(new File(activity.getFilesDir(), "log.txt"), "log");
		NormalPlugIn.IWantSendMailEx(activity, "2026-12-16", true, "U-1", "Help", log.getPath());
		Intent mail = mail();
		assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body begins with the UUID line and then the date line, and it holds the device name
		// further on.
		assertTrue(text.startsWith("UUID: U-1\n2026-12-16\n"));
		assertTrue(text.contains(NormalPlugIn.getDeviceName()));
		assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));

		NormalPlugIn.IWantSendMail(activity, "2026-12-16", false, "U-2");
		mail = mail();
		// With attachment off, the body is exactly those two lines and no stream is attached.
		assertEquals("UUID: U-2\n2026-12-16", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));

		// Attachment is on here, but the file does not exist, so no stream may be attached.
		NormalPlugIn.IWantSendMailEx(activity, "d", false, "U-3", "Help", new File(activity.getFilesDir(), "none").getPath());
		assertNull(mail().getParcelableExtra(Intent.EXTRA_STREAM));

		NormalPlugIn.IWantSendMail_CN(activity, "U-4", "2.1");
		// This variant puts the UUID, the version and Build.MANUFACTURER on consecutive lines.
		assertTrue(mail().getStringExtra(Intent.EXTRA_TEXT).contains("U-4\n2.1\nAcme"));
	}

	@Test
	public void tipsDialogClosesOnItsButton()
	{
		NormalPlugIn.ShowTipsDialog(activity, "Tip", "Hello", "OK");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hello", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void progressDialogShowsAndDismisses()
	{
		NormalPlugIn.showProgressDialog("Loading", activity);
		// The dialog is held in the static mProgressDialog, so the test reads it there.
		assertTrue(NormalPlugIn.mProgressDialog.isShowing());
		assertFalse(shadowOf(NormalPlugIn.mProgressDialog).isCancelable());
		NormalPlugIn.dismissProgressDialog(activity);
		assertFalse(NormalPlugIn.mProgressDialog.isShowing());
		// The one-argument overload shows the dialog again after a dismiss.
		NormalPlugIn.showProgressDialog(activity);
		assertTrue(NormalPlugIn.mProgressDialog.isShowing());
	}

	@Test
	public void rateOpensStoreAndSurvivesNoStore()
	{
		NormalPlugIn.LvUP_EvaluateDialog(activity, "Level up", "Rate us?", "Rate", "Later");
		assertFalse(press(AlertDialog.BUTTON_NEGATIVE).isShowing());
		// "Later" only closes the dialog; no intent may be started.
		assertNull(started());

		NormalPlugIn.LvUP_EvaluateDialog(activity, "Level up", "Rate us?", "Rate", "Later");
		press(AlertDialog.BUTTON_POSITIVE);
		// "Rate" opens the store details page for this package name.
		assertEquals("market://details?id=com.raldefen.fish4_mm", started().getDataString());

		NormalPlugIn.LvUP_EvaluateDialog(activity, "Level up", "Rate us?", "Rate", "Later");
		// From here on Robolectric throws ActivityNotFoundException for intents that nothing can
		// handle. The test expects no exception to escape and no started intent.
		shadowOf(activity.getApplication()).checkActivities(true);
		press(AlertDialog.BUTTON_POSITIVE);
		assertNull(started());
	}
}
