/*
 * Keeps one ready-built SceneItem per scene in insertion order and serves them to the ListView as
 * rows. SPCScenePack fills it through addItem and walks it with getSceneItem to update the
 * installed ticks.
 */
package com.brivirex.SPC;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SceneListAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<SceneItem> mEntries = new ArrayList<SceneItem>();		// Entries

	public SceneListAdapter( Context inContext )
	{
		mContext = inContext;
	}

	@Override public int getCount()
	{
		return( mEntries.size() );
	}

	@Override public Object getItem(int i)
	{
		// Returns the index, not the SceneItem; callers needing the item use getSceneItem.
		return i;
	}

	@Override public long getItemId(int i)
	{
		return i;
	}

	@Override public View getView(int i, View convertView, ViewGroup viewGroup)
	{
		// convertView is ignored and the stored item returned, so each row keeps its own selection
		// and tick state.
		SceneItem item = mEntries.get( i );

		return( item );
	}

	public SceneItem getSceneItem( int i )
	{
		return( mEntries.get( i ) );
	}

	public void clear()
	{
		mEntries.clear();

		notifyDataSetChanged();
	}

	public void addItem( String strTitle, int idCoverImage, int idDescription, String strSceneFileName)
	{
		SceneItem item = new SceneItem( mContext );

		item.setTitle( strTitle );
		item.setCoverImage( idCoverImage );

		String strDescription = mContext.getString(idDescription);

		item.setDescription( strDescription );
		item.setSceneFileName( strSceneFileName );

		// Unlike clear, adding does not call notifyDataSetChanged.
		mEntries.add( item );
	}
}
