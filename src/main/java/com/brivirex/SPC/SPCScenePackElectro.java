package com.brivirex.SPC;

import com.brivirex.SPCScenePackElectro.R;

/* SPCScenePackElectro
	This is the top level activity for the Electro scene pack.
 
	If you're building your own scene pack, either customise this file/activity/app or create a new one.

 */
public class SPCScenePackElectro extends SPCScenePack
{
	@Override public void onAddScenes(SceneListAdapter addTo)
	{
		// The last argument is the asset base name. "Electro House Maximal.zip" must exist in
		// assets and is installed as "Electro House Maximal.spc".
		addTo.addItem("Maximal Electro", R.drawable.scene_cover_electro_maximal, R.string.description_electro_maximal, "Electro House Maximal");
		addTo.addItem("French Electro House", R.drawable.scene_cover_electro_french, R.string.description_electro_french, "Electro House French");
		addTo.addItem("Kemal D. - Electro House Producer", R.drawable.scene_cover_electro_utku_s, R.string.description_electro_utku_s, "Electro House Kemal D");
	}
}
