/*
 * Lists the cards of one pack, optionally filtered by a search query, and returns the 1-based
 * position of the tapped card within the full pack as the "position" extra. The pack name and an
 * optional query come from the starting intent; later searches arrive through onNewIntent. search
 * and clearQuery set the noteCards cursor and the search flag, and fillData then binds that cursor
 * to the list. goBack reads the flag to decide whether a tapped row must be mapped back from the
 * filtered list to the full pack.
 */
package com.zaldavik.flashcards.free;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class noteListView extends ListActivity {
	NotesDBAdapter noteCardsHelper;
	Cursor noteCards;
	ListView noteCardList;
	boolean search = false;	
	private String searchQuery = "";
	TextView resultDisplay;
	Button clearButton;
	ImageButton searchButton;
	
	int selected = 0;
	String packName = "";
	
	public void onCreate(Bundle savedInfo){
		super.onCreate(savedInfo);
        this.setContentView(R.layout.pack_list_view);
        Intent i = getIntent();
        this.packName = i.getStringExtra("name");
        this.resultDisplay = (TextView) findViewById(R.id.search_result_label);
        this.clearButton = (Button) findViewById(R.id.clear_search);
        this.searchButton = (ImageButton)findViewById(R.id.searchButton);

        noteCardsHelper = new NotesDBAdapter(this);
        noteCardsHelper.open();
        
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener () {
               public void onItemClick(AdapterView<?> parent, View v, int position, long id)
               {
                  goBack(position);
               } 
         });
        
        this.clearButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				clearQuery();				
			}
        });
        
        this.searchButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				onSearchRequested();				
			}
        });
        
        // A missing query shows the whole pack; any query that is present, even an empty one, goes
        // through search.
        this.searchQuery = i.getStringExtra("query");
        if(this.searchQuery == null)
        	this.clearQuery();
        else
        	this.search();

	}

	
	protected void onNewIntent(Intent intent){
		if (Intent.ACTION_SEARCH.equals(intent.getAction())){
			this.searchQuery = intent.getStringExtra("query");

			// An empty or missing query in a search intent resets to the full list instead of
			// searching.
			if(this.searchQuery!=null && !this.searchQuery.equals(""))
				this.search();
			else{
				this.clearQuery();
			}
		}
	}
	
	private void clearQuery(){
		this.searchQuery = "";
		this.search = false;
		this.resultDisplay.setText(this.getString(R.string.display_all_cards));
		this.clearButton.setEnabled(false);
		fillData();
	}
	/**
	 * Fills the ListView with an Adapter holding the cards of the
	 * current pack
	 * 
	 */
	public void fillData(){
		this.fillData(true);
	}
	
	/**
	 * With rewrite false, the cursor that search already placed in noteCards is reused, so search
	 * must set it before calling this.
	 */
	public void fillData(boolean rewrite){
		if(rewrite)
		{
			this.noteCards = this.noteCardsHelper.fetchAllNotesInPack(this.packName, false);
			startManagingCursor(this.noteCards);
	
		}
		
		String[] from = new String[] {"front", "back"};
		int[] to = new int[] { R.id.cardListFront, R.id.cardListBack};
		SimpleCursorAdapter noteCardAdapter = new HtmlCursorAdapter(this, R.layout.card_list_row, this.noteCards, from, to);
		setListAdapter(noteCardAdapter);
	}
	
	public void search(){
		this.noteCards = this.noteCardsHelper.search(this.packName, this.searchQuery, false);
		startManagingCursor(this.noteCards);
		// An empty query still swaps in the search cursor but leaves the label, the search flag
		// and the clear button unchanged.
		if(!this.searchQuery.equals("")){
			this.resultDisplay.setText(String.format(this.getString(R.string.display_results_for), this.searchQuery));
			this.search = true;
			this.clearButton.setEnabled(true);
		}
		fillData(false);
	}
	
	public void goBack(int position){
		Intent i = new Intent();
		Bundle extras = new Bundle();
		
		if(!this.search){
			// Outside search mode the list row is already the pack position, shifted to start at
			// 1.
			extras.putInt("position", position + 1);
			i.putExtras(extras);
			setResult(RESULT_OK,i);
			this.finish();
		}
		else{
			// Find the clicked search result's position in the full pack
			this.noteCards.moveToPosition(position);
			// Example: the results hold ids 7 and 12 and the pack holds 3, 7 and 12. Tapping the
			// second result (id 12) walks the pack to index 2 and returns position 3. If no id
			// matches, the activity stays open with no result set.
			Cursor noteCompare = this.noteCardsHelper.fetchAllNotesInPack(this.packName, false);
			noteCompare.moveToFirst();
			while(!noteCompare.isAfterLast()){
				// Matched by row id, so of two cards with the same text the tapped one is found.
				if(this.noteCards.getLong(this.noteCards.getColumnIndex("_id")) == noteCompare.getLong(noteCompare.getColumnIndex("_id"))){
						extras.putInt("position", noteCompare.getPosition() + 1);
						noteCompare.close();
						i.putExtras(extras);
						setResult(RESULT_OK,i);
						this.finish();
						return;
				}
				noteCompare.moveToNext();
			}
			noteCompare.close();
		}
	}

	@Override
	protected void onDestroy() {
		noteCardsHelper.close();
		super.onDestroy();
	}
	
	private class HtmlCursorAdapter extends SimpleCursorAdapter{

		public HtmlCursorAdapter(Context con, int row, Cursor items, String[] fromColumns, int[] toViews){
			super(con, row, items, fromColumns, toViews);
		}
		
		// Strips HTML tags before showing the text
		public void setViewText(TextView tv, String text){
			// Removes opening tags whose name starts right after the bracket. For "<b>hi</b><br
			// />there" this drops <b> and <br />, leaving "hi</b>there".
			String strippedHtml = text.replaceAll("<\\s*\\w.*?>", "");
			// Then removes closing tags such as </b>, giving "hithere"; a bare <br> also matches
			// here.
			strippedHtml = strippedHtml.replaceAll("<\\s*\\/\\s*\\w\\s*.*?>|<\\s*br\\s*>", "");
			tv.setText(strippedHtml);
		}
	}
}
