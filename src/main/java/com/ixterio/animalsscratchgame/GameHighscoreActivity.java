/*
 * Shows the high-score table for one difficulty as a list of exactly MAX_ENTRIES rows. onCreate
 * reads the difficulty from the launching intent, loads entries already sorted by
 * HighScoreDatabase, turns each into a ScoreListHolder of display strings and pads the list with
 * placeholder rows. ScoreListAdapter then renders each holder into a row, reusing inflated rows
 * through ScoreHolder tags.
 */
package com.ixterio.animalsscratchgame;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GameHighscoreActivity extends BaseActivity {
	
	/**
	 * Difficulty whose scores are listed; stays 0 when the intent carries no extras.
	 */
	private int difficulty = 0; 
	
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
             super.onCreate(savedInstanceState);
             
             setContentView(R.layout.activity_game_highscore);
             
     		setVolumeControlStream(AudioManager.STREAM_MUSIC);
     		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
     		
     		Bundle extras = getIntent().getExtras();
     		if(extras != null){
     			difficulty = extras.getInt("gameDifficulty");
     		}
     		
     		HighScoreDatabase db = HighScoreDatabase.getDatabase(this);
     		List<ScoreListHolder> arrayOfUsers = new ArrayList<GameHighscoreActivity.ScoreListHolder>();
     		
     	
             // Already ordered by score descending and capped at MAX_ENTRIES, so the padding count
             // below is never negative.
             List<HighScoreDatabase.HighScoreEntry> highScores = db.getSortedHighScores(difficulty);
             
             
        	 for(HighScoreDatabase.HighScoreEntry en: highScores){
        		 ScoreListHolder user = new ScoreListHolder();
        		  user.name = en.name;
        		  user.score = String.format("%d", en.score);
        		  
        		  arrayOfUsers.add(user);
        	 }
        	 
        	 // fill the list up to MAX_ENTRIES rows with placeholders
        	 int emptyRows = HighScoreDatabase.MAX_ENTRIES - arrayOfUsers.size();
        	 // For example, three stored scores give seven placeholder rows, for ten rows in all.
        	 for(int i = 0; i < emptyRows; i++){
        		 ScoreListHolder user = new ScoreListHolder();
         		  user.name = "----------";
         		  user.score = "-";
         		  
         		  arrayOfUsers.add(user);
        	 }
             
             ListView lv = (ListView)findViewById(R.id.listview);
             final ScoreListAdapter adapter = new ScoreListAdapter(this, R.layout.highscore_list_item, arrayOfUsers);
            lv.setAdapter(adapter);

		}
	 
	 /**
	  * Keeps its own list rather than handing the data to ArrayAdapter, so getCount, getItem and
	  * getView all read holders.
	  */
	 public class ScoreListAdapter extends ArrayAdapter<ScoreListHolder> {
		 int layoutResourceId;
		 Context context;
		 List holders;
		 
		 @Override
		 public ScoreListHolder getItem(int position) {
		 	// Positions at or past the end of the list give null instead of throwing.
		 	if (holders != null && position < holders.size()) {
		 		return (ScoreListHolder)holders.get(position);
		 	}
		 	
		 	return null;
		 }
		 
		 public ScoreListAdapter(Context context, int layoutResourceId, List<ScoreListHolder> data){
		 	// Only the layout id reaches the superclass; its internal list stays empty, which is
		 	// why getCount and getItem are overridden.
		 	super(context,layoutResourceId);
		 	this.layoutResourceId = layoutResourceId;
		 	this.context = context;
		 	this.holders = data;
		 }

		 @Override
		 public int getCount() {
		 	if (holders != null)
		 		return holders.size();
		 	
		 	return 0;
		 }

		 	@Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		    	View row = convertView;
		        ScoreHolder holder = null;
		        
		        // A row is inflated only when there is none to recycle; its three text views are
		        // cached in a ScoreHolder tag so recycled rows skip findViewById.
		        if(row == null){
		        	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            row = inflater.inflate(layoutResourceId, null);
		            
		            holder = new ScoreHolder();
		            holder.positionView = (TextView)row.findViewById(R.id.scoreListItemPos);
		            holder.nameView = (TextView)row.findViewById(R.id.scoreListItemName);
		            holder.scoreView = (TextView)row.findViewById(R.id.scoreListItemValue);
		     
		            row.setTag(holder);
		        }
		        else
		        {
		        	holder = (ScoreHolder)row.getTag();
		        }

		        if(position < holders.size())
		        {
		            // Ranks are one-based, so position 0 shows 1; placeholder rows are numbered as
		            // well.
		            holder.positionView.setText(String.format("%d", (position+1)));
		            holder.nameView.setText(((ScoreListHolder)holders.get(position)).name);
		            holder.scoreView.setText(((ScoreListHolder)holders.get(position)).score);
		        }

		        return row;
		    }
		 }
	 
	 /**
	  * Cache of one row's text views, stored as that row's tag.
	  */
	 public class ScoreHolder {
		 TextView positionView = null;
		 TextView nameView = null;
		 TextView scoreView = null;
	 }
	 
	 /**
	  * Display strings for one row; score is already formatted text, or "-" for a placeholder.
	  */
	 public class ScoreListHolder {
		 String name = null;
		 String score = null;
	 }
}
