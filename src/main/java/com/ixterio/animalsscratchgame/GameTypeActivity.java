package com.ixterio.animalsscratchgame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Started with "type" 1 it offers the difficulties: choice 0 is easy and 1 is normal. The result
 * carries "type" and "choice"; Back returns RESULT_CANCELED.
 */
public class GameTypeActivity extends BaseActivity {
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_type);

		type = getIntent().getIntExtra("type", 1);
		findViewById(R.id.gameTypeEasy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnChoice(0);
			}
		});
		findViewById(R.id.gameTypeNormal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnChoice(1);
			}
		});
	}

	private void returnChoice(int choice) {
		Intent data = new Intent();
		data.putExtra("type", type);
		data.putExtra("choice", choice);
		setResult(RESULT_OK, data);
		finish();
	}
}
