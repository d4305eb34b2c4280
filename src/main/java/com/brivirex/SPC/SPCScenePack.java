/*
 * Lists the scenes bundled with this app as zip assets and installs the tapped one into
 * SPC/scenes/ on external storage as a .spc file, then opens it in the SPC app or, failing that,
 * the SPC demo app through an ACTION_VIEW intent. onCreate wires a SceneListAdapter to the list,
 * lets onAddScenes fill it and marks rows whose .spc file already exists. A tap goes through
 * onItemClick, which checks that a viewer app is present and may ask before overwriting.
 * installScene then copies on a background thread and hands back to the UI thread to launch the
 * viewer and refresh the ticks. mSelectedItem is shared by the tap handler, the dialog buttons and
 * the copy thread's finish step.
 */
package com.brivirex.SPC;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.brivirex.SPCScenePack.R;
import com.brivirex.utils.FileTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/*  SPCScenePack
    This is the top level code for the generalised scenepack system.
 
    If you're building your own scene pack, new functions can be overridden and added.
 */
public class SPCScenePack extends ActionBarActivity implements OnItemClickListener
{
	/**
	 * Package and activity names of the two apps that can open a scene; installScene tries the
	 * full app before the demo.
	 */
	static final String SPC_DEMO_APP = "com.brivirex.SPCDemo";
	static final String SPC_DEMO_APP_ACTIVITY = "com.brivirex.SPCDemo.SPCDemoApp";
	static final String SPC_APP = "com.brivirex.SPC";
	static final String SPC_APP_ACTIVITY = "com.brivirex.SPC.SPCMainApp";
	/**
	 * Joined under the external storage root, these give SPC/scenes/ as the folder that holds
	 * installed .spc files.
	 */
	static final String SPC_DIR = "SPC/";
	static final String SCENES_DIR = "scenes/";

	public ListView mSceneList;
	public SceneListAdapter mSceneListAdapter;
	/**
	 * Row being handled: set in onItemClick, read by the dialog buttons, and cleared to null in
	 * the copy thread's finish step.
	 */
	public SceneItem mSelectedItem;


	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setLogo(R.drawable.spc_icon);


		// Connect up the scenes list.
		mSceneList = (ListView) findViewById(R.id.SceneList);

		mSceneListAdapter = new SceneListAdapter( this );

		mSceneList.setOnItemClickListener( this );

		mSceneList.setDividerHeight(0);
		mSceneList.setAdapter( mSceneListAdapter );

		// Scenes must be added before updateInstalledFlags, which only marks entries already in
		// the adapter.
		onAddScenes(mSceneListAdapter);

		updateInstalledFlags();
	}


	/**
	 * Subclasses override this to list their own scenes. The last argument is a base name: the
	 * asset is read as name + ".zip" and installed as name + ".spc".
	 */
	public void onAddScenes(SceneListAdapter addTo)
	{
		// EDIT: ADD YOUR SCENES HERE.

		// just 3 dummy scenes are created as a template to start with.
		// This will be replaced by your own scenes/icons once your scene zip files are
		// added as assets.

		addTo.addItem( "Scene 1", R.drawable.scene_cover_template, R.string.description_template, "Scene File");
		addTo.addItem( "Scene 2", R.drawable.scene_cover_template, R.string.description_template, "Scene File");
		addTo.addItem( "Scene 3", R.drawable.scene_cover_template, R.string.description_template, "Scene File");
	}


	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.spcscene_pack, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		// Starts true so the three known items report handled; any other item takes the superclass
		// result.
		boolean bHandled = true;

		if( item.getItemId() == R.id.action_about )
			showAbout();
		else if( item.getItemId() == R.id.action_license )
			showLicence();
		else if( item.getItemId() == R.id.action_more_scenes )
			showMoreInfo();
		else
			bHandled = super.onOptionsItemSelected(item);

		return(bHandled);
	}



	@Override public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
	{
		if( view != null )
		{
			if( isSPCDemoInstalled() || isSPCInstalled() )
			{
				// The adapter returns its stored SceneItem as the row view, so the clicked view is
				// the item itself.
				mSelectedItem = (SceneItem) view;

				mSelectedItem.setSelected(true);

				String strSceneZipBaseName = mSelectedItem.getSceneFileName();
				File sceneFile = getSceneFile( strSceneZipBaseName );

				// Stays 0 if the asset cannot be opened, so any existing non-empty file then
				// counts as different.
				long iAssetZipLength = 0;
				try
				{
					AssetFileDescriptor assetDesc = getAssets().openFd( strSceneZipBaseName + ".zip");
					iAssetZipLength = assetDesc.getLength();
					assetDesc.close();
				}
				catch (IOException e)
				{
				}

				// Asks only when an installed copy exists with a different size. Example:
				// installed 1,000 bytes against a 1,200 byte asset shows the dialog; no file, or
				// equal sizes, copies and opens at once.
				if( sceneFile.exists() && sceneFile.length() != iAssetZipLength )
				{
					AlertDialog dialog = new AlertDialog.Builder( getDialogContext() ).create();
					
					dialog.setTitle( strSceneZipBaseName );
					dialog.setIcon( android.R.drawable.ic_dialog_alert );
					dialog.setMessage( getString( R.string.overwrite_warning ) );

					dialog.setButton( AlertDialog.BUTTON_POSITIVE, getString( R.string.overwrite ), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dialog.dismiss();

							// Overwrite copies the asset over the file, then opens it.
							installScene( mSelectedItem.getSceneFileName(), true, true );
						}
					} );

					dialog.setButton( AlertDialog.BUTTON_NEUTRAL, getString( R.string.cancel ), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dialog.dismiss();
							// Cancel starts no install, so the highlight is removed and the row
							// redrawn here.
							mSelectedItem.setSelected(false);
							mSelectedItem.invalidate();
						}
					} );

					dialog.setButton( AlertDialog.BUTTON_NEGATIVE, getString( R.string.open_only ), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dialog.dismiss();

							// Open only passes bCopyScene false, so the existing file is launched
							// unchanged.
							installScene( mSelectedItem.getSceneFileName(), false, true );
						}
					} );

					dialog.show();
				}
				else
				{
					installScene( mSelectedItem.getSceneFileName(), true, true );
				}
			}
			else
			{
				showRequireSPC();
			}
		}
	}


	public boolean isSPCInstalled()
	{
		return isAppInstalled(SPC_APP);
	}

	public boolean isSPCDemoInstalled()
	{
		return isAppInstalled(SPC_DEMO_APP);
	}



	private boolean isAppInstalled(String packageName)
	{
		PackageManager pm = getPackageManager();
		boolean bInstalled = false;

		try
		{
			// Throws NameNotFoundException when the package is absent, leaving the result false.
			pm.getPackageInfo( packageName, PackageManager.GET_ACTIVITIES );
			bInstalled = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		return(bInstalled);
	}


	/**
	 * Only builds the path; it neither creates folders nor checks existence. Example: "Scene 1"
	 * gives <external storage>/SPC/scenes/Scene 1.spc.
	 */
	protected File getSceneFile(String strSceneZipBaseName )
	{
		File sdCardDir = Environment.getExternalStorageDirectory();
		File spcDir = new File( sdCardDir, SPC_DIR );
		File spcSceneDir = new File( spcDir, SCENES_DIR );

		File sceneFile = new File( spcSceneDir, strSceneZipBaseName + ".spc" );

		return(sceneFile);
	}


	protected Context getDialogContext()
	{
		Context context = this;

		// On Honeycomb and later, dialogs get the Holo theme; older versions use the activity's
		// own theme.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
		{
			// call code for Honeycomb
			context = new ContextThemeWrapper(this, android.R.style.Theme_Holo);
		}

		return( context );
	}


	protected void installScene( final String sceneName, final boolean bCopyScene, final boolean bStartSPC )
	{
		// Copy the scene file to the correct directory.
		File sdCardDir = Environment.getExternalStorageDirectory();
		File spcDir = new File( sdCardDir, SPC_DIR );
		// mkdir makes one level only, so SPC/ is created before scenes/ inside it.
		spcDir.mkdir();
		File spcSceneDir = new File( spcDir, SCENES_DIR );
		spcSceneDir.mkdir();

		final ProgressDialog progressDialog = new ProgressDialog( getDialogContext() );
		progressDialog.setIndeterminate( true );
		progressDialog.setTitle( sceneName );
		progressDialog.setMessage( "Installing Scene" );
		// Stays up until finished dismisses it, whether the copy worked or not.
		progressDialog.show();

		final SPCScenePack pack = this;

		final File destFile = getSceneFile(sceneName);

		Thread copyThread = new Thread()
		{
			// Cleared only when the asset copy throws; with bCopyScene false it stays true, so
			// open-only always goes on to launch.
			boolean mSuccess = true;

			public void run()
			{
				if( bCopyScene )
				{
					try
					{
						InputStream inputStream = pack.getAssets().open( sceneName + ".zip");

						FileTools.copyFile( inputStream, destFile );
					}
					catch( IOException e )
					{
						mSuccess = false;
					}
				}

				if( mSuccess )
				{
					// Posted to the UI thread because the dialog may only be changed from there.
					pack.runOnUiThread( new Runnable()
							{
								@Override public void run()
								{
									copied();
								}
							});
				}

				// Just give the UI a little time to refresh.
				try
				{
					// The 100 ms pause lets "Opening Scene" show before finished runs.
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
				}

				// Posted on failure too, so the dialog is always dismissed and the flags
				// refreshed.
				pack.runOnUiThread( new Runnable()
				{
					@Override public void run()
					{
						finished(mSuccess);
					}
				} );
			}

			public void copied()
			{
				progressDialog.setMessage( "Opening Scene" );
			}

			// Runs on the UI thread. Clears the selection, starts the viewer only when the copy
			// worked and bStartSPC is set, then dismisses the dialog and rechecks which files
			// exist so the new copy gets its tick.
			public void finished(boolean bSuccess)
			{
				if( mSelectedItem != null )
				{
					mSelectedItem.setSelected(false);
					mSelectedItem = null;
				}

				if( bSuccess && bStartSPC )
				{
					// Now run :)
					// Installed Scene Successfully.

					Intent sceneIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + destFile.getAbsolutePath()));

					// The full app is checked first, so it wins when both are installed; if
					// neither is present by now, nothing is launched.
					if( isSPCInstalled() )
					{
						sceneIntent.setComponent( new ComponentName( SPC_APP, SPC_APP_ACTIVITY ) );
						startActivity( sceneIntent );
					}
					else if( isSPCDemoInstalled() )
					{
						sceneIntent.setComponent( new ComponentName( SPC_DEMO_APP, SPC_DEMO_APP_ACTIVITY ) );
						startActivity( sceneIntent );
					}
				}

				progressDialog.dismiss();

				updateInstalledFlags();
			}
		};

		copyThread.start();
	}


	/**
	 * Each row's tick is shown exactly when its .spc file exists.
	 */
	protected void updateInstalledFlags()
	{
		// Mark which scenes are already installed in the SPC scenes folder.
		for(int iLoop = 0; iLoop < mSceneListAdapter.getCount(); iLoop++ )
		{
			SceneItem item = mSceneListAdapter.getSceneItem( iLoop );

			File sceneFile = getSceneFile( item.getSceneFileName() );

			item.setInstalled( sceneFile.exists() );
		}
	}


	protected void showRequireSPC()
	{
		LayoutInflater factory = getLayoutInflater();
		View layout = factory.inflate( R.layout.spc_required_dialog, null);
		AlertDialog dialog = new AlertDialog.Builder(getDialogContext()).setView(layout).create();

		dialog.setTitle("SPC - Music Sketchpad");

		dialog.setButton( AlertDialog.BUTTON_POSITIVE, getString( R.string.install_spc), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// The store URL comes from resources and opens in whatever handles ACTION_VIEW.
				String url = getString(R.string.url_get_spc);
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);

				dialog.dismiss();
			}
		} );

		dialog.setButton( AlertDialog.BUTTON_NEGATIVE, getString( R.string.cancel ), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		} );

		dialog.show();
	}


	protected void showLicence()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
		builder.setTitle(R.string.action_license);
		builder.setMessage(R.string.license_text);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// User clicked OK button
				dialog.dismiss();
			}
		});

		// show() comes first because the dialog builds its views then; the message TextView is
		// looked up afterwards.
		AlertDialog showDialog = builder.show();

		// Make the text size a bit smaller.
		TextView textView = (TextView) showDialog.findViewById(android.R.id.message);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
	}


	protected void showMoreInfo()
	{
		String url = getString(R.string.url_spc_scenes);
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(i);
	}


	protected void showAbout()
	{
		LayoutInflater factory = getLayoutInflater();
		View layout = factory.inflate(R.layout.about_dialog, null);
		AlertDialog dialog = new AlertDialog.Builder(getDialogContext()).setView(layout).create();

		dialog.setButton( AlertDialog.BUTTON_POSITIVE, getString( R.string.more_info ), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Opens the same scenes URL as the menu's more-scenes item.
				showMoreInfo();
				dialog.dismiss();
			}
		} );

		dialog.setButton( AlertDialog.BUTTON_NEGATIVE, getString( R.string.close ), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		} );

		dialog.show();
	}
}
