/*
 * Robolectric tests that drive the scene pack activities the way a user would and check what they
 * start, copy and show. The helpers fake an installed player app through the shadow package
 * manager, put scene files under external storage at SPC/scenes, tap list rows, and press dialog
 * buttons with the main looper idled. Each test then checks the next started intent, the bytes on
 * disk and the InstalledCheck ticks. Copying runs off the main thread, so finishInstall polls
 * until the progress dialog closes before any result is read.
 */
package com.brivirex.SPC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.brivirex.SPCScenePack.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SPCScenePackTest
{
	/**
	 * Scene name of the first Electro row; sceneFile adds ".spc" and asset adds ".zip" to it.
	 */
	private static final String MAXIMAL = "Electro House Maximal";

	/**
	 * Registers only a package name with the shadow package manager, which is enough for the pack
	 * to treat that app as present when a row is tapped.
	 */
	private static void install( String packageName )
	{
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).installPackage( info );
	}

	private static File sceneFile( String name )
	{
		return new File( Environment.getExternalStorageDirectory(), "SPC/scenes/" + name + ".spc" );
	}

	private static void writeScene( String name, byte[] bytes ) throws IOException
	{
		// Files.write does not create parent directories, so they are made first.
		sceneFile( name ).getParentFile().mkdirs();
		Files.write( sceneFile( name ).toPath(), bytes );
	}

	private static byte[] installed( String name ) throws IOException
	{
		return Files.readAllBytes( sceneFile( name ).toPath() );
	}

	/**
	 * A scene's source is the asset "<name>.zip"; tests compare installed bytes against it, so a
	 * copy must match it byte for byte.
	 */
	private static byte[] asset( Activity activity, String name ) throws IOException
	{
		try( InputStream in = activity.getAssets().open( name + ".zip" ) )
		{
			return in.readAllBytes();
		}
	}

	private static SPCScenePackElectro startElectro()
	{
		return Robolectric.buildActivity( SPCScenePackElectro.class ).setup().get();
	}

	/**
	 * Passes the row's own view with the position also used as the row id, as a ListView click
	 * would.
	 */
	private static void tap( SPCScenePack pack, int position )
	{
		pack.mSceneList.performItemClick( pack.mSceneListAdapter.getSceneItem( position ), position, position );
	}

	/**
	 * Idling the main looper runs the click handler and any posted dismissal before the caller
	 * asserts.
	 */
	private static void click( AlertDialog dialog, int which )
	{
		dialog.getButton( which ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
	}

	/** Waits, bounded, for the copy thread to close the progress dialog; returns what the pack started. */
	private static Intent finishInstall( Activity activity ) throws InterruptedException
	{
		// The latest dialog must be the progress dialog, so callers may use this only on paths
		// that begin a copy or open.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue( progress instanceof ProgressDialog );
		// At most 500 rounds of 10 ms, about 5 s; each idle lets a dismissal posted from the copy
		// thread run.
		for( int i = 0; i < 500 && progress.isShowing(); i++ )
		{
			Thread.sleep( 10 );
			shadowOf( Looper.getMainLooper() ).idle();
		}
		assertFalse( progress.isShowing() );
		// Null when nothing was started, which the failed-copy test relies on.
		return shadowOf( activity ).getNextStartedActivity();
	}

	private static void assertOpened( Intent intent, String name, String activityClass )
	{
		assertEquals( Intent.ACTION_VIEW, intent.getAction() );
		assertEquals( Uri.parse( "file://" + sceneFile( name ).getAbsolutePath() ), intent.getData() );
		assertEquals( activityClass, intent.getComponent().getClassName() );
	}

	private static void assertViews( Activity activity, int idUrl )
	{
		// Takes the next started intent, so a second call sees only later starts.
		Intent intent = shadowOf( activity ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, intent.getAction() );
		assertEquals( Uri.parse( activity.getString( idUrl ) ), intent.getData() );
	}

	private static String title( SPCScenePack pack, int position )
	{
		return ((TextView) pack.mSceneListAdapter.getSceneItem( position ).findViewById( R.id.Title )).getText().toString();
	}

	private static boolean ticked( SPCScenePack pack, int position )
	{
		// A row counts as installed when its InstalledCheck view is VISIBLE.
		return pack.mSceneListAdapter.getSceneItem( position ).findViewById( R.id.InstalledCheck ).getVisibility() == View.VISIBLE;
	}

	/**
	 * The French scene file is written before the activity starts, so only row 1 should be ticked;
	 * the launch intent must resolve to the Electro activity.
	 */
	@Test public void launchIntentOpensElectroPackWithTicksForInstalledScenes() throws IOException
	{
		writeScene( "Electro House French", new byte[] { 1 } );
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage( app.getPackageName() );
		SPCScenePack pack = Robolectric.buildActivity( SPCScenePackElectro.class, launch ).setup().get();

		assertEquals( SPCScenePackElectro.class.getName(), launch.getComponent().getClassName() );
		assertEquals( 3, pack.mSceneList.getAdapter().getCount() );
		assertEquals( "Maximal Electro", title( pack, 0 ) );
		assertEquals( "French Electro House", title( pack, 1 ) );
		assertEquals( "Kemal D. - Electro House Producer", title( pack, 2 ) );
		assertFalse( ticked( pack, 0 ) );
		assertTrue( ticked( pack, 1 ) );
		assertFalse( ticked( pack, 2 ) );
	}

	@Test public void generalPackListsThreeTemplateScenes()
	{
		// The base activity lists three placeholder rows; the third carries the file name "Scene
		// File".
		SPCScenePack pack = Robolectric.buildActivity( SPCScenePack.class ).setup().get();

		assertEquals( 3, pack.mSceneListAdapter.getCount() );
		assertEquals( "Scene 1", title( pack, 0 ) );
		assertEquals( "Scene 2", title( pack, 1 ) );
		assertEquals( "Scene 3", title( pack, 2 ) );
		assertEquals( "Scene File", pack.mSceneListAdapter.getSceneItem( 2 ).getSceneFileName() );
	}

	/**
	 * With no player package installed, a tap shows a dialog; positive opens the get-app URL,
	 * negative starts nothing and copies no file.
	 */
	@Test public void tapWithoutTheAppAsksToGetIt()
	{
		SPCScenePack pack = startElectro();

		tap( pack, 0 );
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue( dialog.isShowing() );
		click( dialog, AlertDialog.BUTTON_POSITIVE );
		assertViews( pack, R.string.url_get_spc );
		assertFalse( dialog.isShowing() );

		tap( pack, 0 );
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		click( dialog, AlertDialog.BUTTON_NEGATIVE );
		assertFalse( dialog.isShowing() );
		assertNull( shadowOf( pack ).getNextStartedActivity() );
		assertFalse( sceneFile( MAXIMAL ).exists() );
	}

	@Test public void tapCopiesTheSceneAndOpensItInTheMainApp() throws Exception
	{
		// No scene file exists yet, so the tap copies straight away, showing "Installing Scene",
		// with no overwrite prompt.
		install( SPCScenePack.SPC_APP );
		SPCScenePack pack = startElectro();

		tap( pack, 0 );
		assertEquals( "Installing Scene", shadowOf( (ProgressDialog) ShadowDialog.getLatestDialog() ).getMessage() );
		assertOpened( finishInstall( pack ), MAXIMAL, SPCScenePack.SPC_APP_ACTIVITY );
		assertArrayEquals( asset( pack, MAXIMAL ), installed( MAXIMAL ) );
		assertTrue( ticked( pack, 0 ) );
		assertFalse( ticked( pack, 1 ) );
	}

	@Test public void openOnlyOpensAnInstalledCopyOfAnotherSizeWithoutCopying() throws Exception
	{
		install( SPCScenePack.SPC_APP );
		// A one-byte file differs in size from the asset, which triggers the overwrite warning;
		// negative opens the existing file and keeps its byte.
		writeScene( MAXIMAL, new byte[] { 7 } );
		SPCScenePack pack = startElectro();

		tap( pack, 0 );
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( pack.getString( R.string.overwrite_warning ), shadowOf( prompt ).getMessage() );
		click( prompt, AlertDialog.BUTTON_NEGATIVE );
		assertOpened( finishInstall( pack ), MAXIMAL, SPCScenePack.SPC_APP_ACTIVITY );
		assertArrayEquals( new byte[] { 7 }, installed( MAXIMAL ) );
	}

	@Test public void overwriteCopiesAndCancelLeavesTheInstalledCopy() throws Exception
	{
		install( SPCScenePack.SPC_APP );
		writeScene( MAXIMAL, new byte[] { 7 } );
		SPCScenePack pack = startElectro();

		tap( pack, 0 );
		// Neutral cancels: the row is deselected, nothing starts and the file is untouched.
		click( ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL );
		assertFalse( pack.mSceneListAdapter.getSceneItem( 0 ).isSelected() );
		assertNull( shadowOf( pack ).getNextStartedActivity() );
		assertArrayEquals( new byte[] { 7 }, installed( MAXIMAL ) );

		tap( pack, 0 );
		click( ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE );
		assertOpened( finishInstall( pack ), MAXIMAL, SPCScenePack.SPC_APP_ACTIVITY );
		assertArrayEquals( asset( pack, MAXIMAL ), installed( MAXIMAL ) );
	}

	/**
	 * A zero-filled file of the asset's length is replaced without a prompt, and the final bytes
	 * must equal the asset; once the main app is installed, it is opened instead of the demo.
	 */
	@Test public void copyOfTheAssetsSizeIsReplacedWithoutPromptAndTheMainAppWinsOverTheDemo() throws Exception
	{
		install( SPCScenePack.SPC_DEMO_APP );
		SPCScenePack pack = startElectro();
		tap( pack, 0 );
		assertOpened( finishInstall( pack ), MAXIMAL, SPCScenePack.SPC_DEMO_APP_ACTIVITY );

		byte[] bytes = asset( pack, MAXIMAL );
		writeScene( MAXIMAL, new byte[bytes.length] );
		install( SPCScenePack.SPC_APP );
		tap( pack, 0 );
		assertOpened( finishInstall( pack ), MAXIMAL, SPCScenePack.SPC_APP_ACTIVITY );
		assertArrayEquals( bytes, installed( MAXIMAL ) );
	}

	@Test public void failedCopyOpensNothingAndClearsTheSelection() throws Exception
	{
		install( SPCScenePack.SPC_APP );
		// A directory with a child sits at the scene path, so the path exists and prompts, but
		// writing a file there fails.
		assertTrue( new File( sceneFile( MAXIMAL ), "inside" ).mkdirs() );
		SPCScenePack pack = startElectro();

		tap( pack, 0 );
		click( ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE );
		assertNull( finishInstall( pack ) );
		// After the failure both the stored selection and the row's selected state must be
		// cleared.
		assertNull( pack.mSelectedItem );
		assertFalse( pack.mSceneListAdapter.getSceneItem( 0 ).isSelected() );
	}

	/**
	 * Positive opens the scenes page URL; negative only closes, starting nothing.
	 */
	@Test public void aboutShowsMoreInfoAndCloses()
	{
		SPCScenePack pack = startElectro();

		shadowOf( pack ).clickMenuItem( R.id.action_about );
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		click( about, AlertDialog.BUTTON_POSITIVE );
		assertViews( pack, R.string.url_spc_scenes );
		assertFalse( about.isShowing() );

		shadowOf( pack ).clickMenuItem( R.id.action_about );
		about = ShadowAlertDialog.getLatestAlertDialog();
		click( about, AlertDialog.BUTTON_NEGATIVE );
		assertFalse( about.isShowing() );
		assertNull( shadowOf( pack ).getNextStartedActivity() );
	}

	@Test public void licenceShowsItsTextIn15dip()
	{
		SPCScenePack pack = startElectro();

		shadowOf( pack ).clickMenuItem( R.id.action_license );
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		TextView text = licence.findViewById( android.R.id.message );
		assertEquals( pack.getString( R.string.action_license ), shadowOf( licence ).getTitle() );
		assertEquals( pack.getString( R.string.license_text ), text.getText().toString() );
		// 15 dip is converted with the activity's display metrics and compared with a 0.01 px
		// tolerance.
		assertEquals( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 15, pack.getResources().getDisplayMetrics() ), text.getTextSize(), 0.01f );
		click( licence, AlertDialog.BUTTON_POSITIVE );
		assertFalse( licence.isShowing() );
	}

	@Test public void moreScenesOpensTheScenesPage()
	{
		SPCScenePack pack = startElectro();

		shadowOf( pack ).clickMenuItem( R.id.action_more_scenes );
		assertViews( pack, R.string.url_spc_scenes );
	}
}
