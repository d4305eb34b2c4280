/*
 * Starts whichever activity the manifest's launch intent names, prints each scene title from the
 * list adapter, then draws the laid-out window into an ARGB_8888 bitmap and saves it as a PNG. The
 * NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.brivirex.SPC;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.brivirex.SPCScenePack.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would, prints the scene titles and writes a picture of the window
 * to target/window.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
		// The class comes from the launch intent, so a change of launcher activity needs no edit
		// here.
		Class<? extends Activity> launcher = Class.forName( intent.getComponent().getClassName() ).asSubclass( Activity.class );
		Activity activity = Robolectric.buildActivity( launcher, intent ).setup().get();

		// The cast needs the launcher to be an SPCScenePack or a subclass of it.
		SceneListAdapter adapter = ((SPCScenePack) activity).mSceneListAdapter;
		for( int i = 0; i < adapter.getCount(); i++ )
			System.out.println( ((TextView) adapter.getSceneItem( i ).findViewById( R.id.Title )).getText() );

		View window = activity.getWindow().getDecorView();
		// Width and height come from the decor view after setup has laid it out; zero would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap( window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888 );
		window.draw( new Canvas( bitmap ) );
		try( FileOutputStream out = new FileOutputStream( "target/window.png" ) )
		{
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
		}
	}
}
