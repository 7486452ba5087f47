/*
 * Shows a fast-scrolling, letter-indexed list of cities read from a bundled SQLite database.
 * onCreate opens the database read-only, reads every T_City row into ChooseCityCommon items and
 * hands them to a CityChooseContentAdapter on the IndexableListView. onDestroy closes the database
 * handle that the activity holds for its lifetime.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Window;

import com.sd.common.ChooseCityCommon;
import com.sd.soundapp.R;
import com.sd.soundapp.adapter.CityChooseContentAdapter;
import com.woozzu.android.widget.IndexableListView;

import java.util.ArrayList;

public class MainChoosePrivinceActivity extends Activity {
	private SQLiteDatabase mPrivinceDB = null ;
	private IndexableListView mListView ;
	
	@Override
	protected void onCreate(Bundle bn){
		super.onCreate(bn) ;
		requestWindowFeature(Window.FEATURE_NO_TITLE) ;
		setContentView(R.layout.main_choose_privince) ;
		
		InitializeDataBase() ;
		
		ArrayList<ChooseCityCommon> mListProvince = initializeCityList() ;
		CityChooseContentAdapter privinceAdapter = 
				new CityChooseContentAdapter(MainChoosePrivinceActivity.this, 
						android.R.layout.simple_list_item_1,  mListProvince) ;
		mListView = (IndexableListView )findViewById(R.id.index_choose_privince) ;
		mListView.setAdapter(privinceAdapter) ;
		mListView.setFastScrollEnabled(true) ;
	}

	@Override
	protected void onDestroy() {
		if (mPrivinceDB != null)
			mPrivinceDB.close() ;
		super.onDestroy() ;
	}
	
	private void InitializeDataBase()
	{
		String PacketName = getString(R.string.sd_packet_name) ;
		String DataBaseName = getString(R.string.sd_database_name) ;
		
		// The path is built from the package-name and database-name string resources under the
		// app's databases folder; the file must already exist there, since OPEN_READONLY does not
		// create it.
		mPrivinceDB = SQLiteDatabase.openDatabase(
				"/data/data/" + PacketName + "/databases/" + DataBaseName, 
				null, SQLiteDatabase.OPEN_READONLY) ;
	}
	
	private ArrayList<ChooseCityCommon> initializeCityList()
	{
		ArrayList<ChooseCityCommon> listChooseCity = new ArrayList<ChooseCityCommon>() ;
		
		// If no handle exists it tries to open once more, and if that still leaves null the method
		// returns an empty list instead of querying.
		if (mPrivinceDB == null)
		{
			InitializeDataBase() ;
			if (mPrivinceDB == null)
			{
				return listChooseCity ;
			}
		}
		
		// Sorting by CityIndex keeps rows that share an index letter next to each other in the
		// list.
		String sqlSelect = "select * from T_City order by CityIndex" ;
		Cursor proCursor = mPrivinceDB.rawQuery(sqlSelect, null) ;
		
		proCursor.moveToFirst() ;
		while (proCursor.isAfterLast() == false)
		{
			int nColName = proCursor.getColumnIndex("CityName") ;
			int nColIndex = proCursor.getColumnIndex("CityIndex") ;
			
			String strCityName = proCursor.getString(nColName) ;
			// Only the first character of CityIndex is kept, so each row needs a non-empty
			// CityIndex.
			char cCityIndex = proCursor.getString(nColIndex).charAt(0) ;
            
			ChooseCityCommon cityChoose = new ChooseCityCommon() ;
			cityChoose.set(strCityName, cCityIndex) ;
			listChooseCity.add(cityChoose) ;
			proCursor.moveToNext() ;	
		}
		proCursor.close() ;
		
		return listChooseCity ;
	}
}
