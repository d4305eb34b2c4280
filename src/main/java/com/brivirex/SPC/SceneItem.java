/*
 * Row view for one scene: it inflates its own layout into itself and exposes setters for title,
 * cover, description and the installed tick. It also holds the scene's base file name, which
 * SPCScenePack turns into asset and install paths.
 */
package com.brivirex.SPC;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirex.SPCScenePack.R;

public class SceneItem extends FrameLayout
{
	/**
	 * Base name without extension; ".zip" or ".spc" is appended by the caller.
	 */
	private String mSceneFileName;

	public SceneItem( Context context )
	{
		super(context);

		LayoutInflater inflater = LayoutInflater.from( context );
		// Attaching to this frame lets the setters find the child views with findViewById.
		inflater.inflate(R.layout.scene_item, this, true);
	}

	public void setTitle( String strTitle )
	{
		TextView title = (TextView)findViewById(R.id.Title );
		title.setText( strTitle );
	}

	public void setCoverImage( int idCoverImage )
	{
		ImageView coverImage = (ImageView)findViewById(R.id.Image);
		coverImage.setImageResource( idCoverImage );
	}

	public void setDescription( String strDescription )
	{
		TextView desc = (TextView)findViewById(R.id.Description );
		desc.setText( strDescription );
	}

	public void setSceneFileName( String strSceneFileName )
	{
		mSceneFileName = strSceneFileName;
	}

	public String getSceneFileName()
	{
		return( mSceneFileName );
	}

	public void setInstalled( boolean bInstalled )
	{
		View tick = findViewById(R.id.InstalledCheck);

		// GONE rather than INVISIBLE, so an uninstalled row leaves no gap for the tick.
		tick.setVisibility( bInstalled ? View.VISIBLE : View.GONE );
	}
}
