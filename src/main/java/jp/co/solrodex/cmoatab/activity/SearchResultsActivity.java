/*
 * Reuses the purchased-list screen in search mode, with the keyword from the search_content extra
 * saved under KEY_SEARCH_CONTENT.
 */
package jp.co.solrodex.cmoatab.activity;

import android.content.Intent;
import android.os.Bundle;

public class SearchResultsActivity extends PurchasedAllActivity {
	
	@Override
	protected int getActivityId() {
		
		return 45;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// searching and searchKeyword are set before super.onCreate runs, and the keyword is saved
		// after it.
		Intent intent = getIntent();
		
		if (intent != null) {
			
			searching = true;
			
			searchKeyword = intent.getStringExtra("search_content");
		}
		
		super.onCreate(savedInstanceState);
		
		getSettingManager().writeStringKey(this, "KEY_SEARCH_CONTENT", searchKeyword);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		// A new intent without the extra keeps the previous keyword.
		if (intent.hasExtra("search_content")) {
			
			searchKeyword = intent.getStringExtra("search_content");
			
			getSettingManager().writeStringKey(this, "KEY_SEARCH_CONTENT", searchKeyword);
		}
		
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		clearToolbarType();
	}
	
}
