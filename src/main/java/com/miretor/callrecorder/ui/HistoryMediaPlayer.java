/*
 * Shows one call record from the passed array in a dialog and plays its recording. The constructor
 * picks the entry by position, fills in the name, number, date and direction icon, then builds a
 * MediaPlayer for the file named by the record's object id inside the recorder folder. The play
 * button starts and pauses playback. While playing, a Handler task redraws the time labels and
 * seek bar every 100 ms and reschedules itself only while the player is playing. Dragging the seek
 * bar stops the ticks, seeks, then restarts them; completion and onStop remove pending ticks, and
 * onStop also releases the player.
 */
package com.miretor.callrecorder.ui;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miretor.callrecorder.R;
import com.miretor.callrecorder.core.History;
import com.miretor.callrecorder.util.Constants;
import com.miretor.callrecorder.util.Utilities;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryMediaPlayer extends Dialog implements
        MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener{

    private ImageButton btnPlay;
    private SeekBar songProgressBar;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    private TextView tvName, tvNumber, tvDate;
    private ImageView directionImg, avatarImg;
    // Media Player
    private MediaPlayer mp=null;
    // Handler to update UI timer, progress bar etc,.
    private Handler mHandler = new Handler();
    private Utilities utils;
    String voicePath;
    private History historyInfo = null;
    /**
     * Only the element at position is read, and it must be a History or the cast in init fails.
     */
    private Object[] histories;
    long totalDuration;
    /**
     * Dashes rather than colons separate the time fields, so 14:05:09 is shown as 14-05-09 after
     * the dotted date.
     */
    private SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy.MM.dd HH-mm-ss");
    private int position;

	public HistoryMediaPlayer(Context context, Object[] objects, int postion) {
        super(context);
		this.histories = objects;
		this.position = postion;
        init(context);
	}

	private void init(Context context){
        setContentView(R.layout.history_list_fullinfo);
        historyInfo = (History) histories[position];
		// The object id is appended straight to the folder constant; no separator is added here.
		voicePath = Constants.CALL_RECORDER_Folder+historyInfo.getObjectId();
		tvName = (TextView) findViewById(R.id.tv_name);
		tvNumber = (TextView) findViewById(R.id.tv_number);
		tvDate = (TextView) findViewById(R.id.tv_date);
		directionImg = (ImageView) findViewById(R.id.imageView);
		avatarImg = (ImageView) findViewById(R.id.imageView2);
		tvName.setText(historyInfo.getName());
		tvNumber.setText(historyInfo.getNumber());
		tvDate.setText(DATE_FORMAT.format(new Date(historyInfo.getDate())));
		// Only a direction value of 1 gets the incoming icon; any other value, including 0, shows
		// the outgoing icon.
		if (historyInfo.getComing().intValue() == 1){
			directionImg.setImageResource(R.drawable.sym_call_incoming);
		} else {
			directionImg.setImageResource(R.drawable.sym_call_outgoing);
		}
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
 
        songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        // Mediaplayer
        mp = MediaPlayer.create(context,Uri.parse(voicePath));
        // create() returns null when the recording is missing or unreadable: the entry is shown
        // with nothing to play.
        if (mp == null) {
            btnPlay.setEnabled(false);
            songProgressBar.setEnabled(false);
            return;
        }
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setLooping(false);
        utils = new Utilities();
 
        // Listeners
        songProgressBar.setOnSeekBarChangeListener(this); // Important
        mp.setOnCompletionListener(this); // Important
        // Total length in milliseconds is read once here and reused by every tick, while the seek
        // handler reads it afresh from the player.
        totalDuration = mp.getDuration();
        try {
			// playSong reloads the same file and resets the bar but does not start it, so playback
			// begins on the first press of the play button.
			playSong();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check for already playing
                if(mp.isPlaying()){
                    if(mp!=null){
                        mp.pause();
                        // Changing button image to play button
                        btnPlay.setImageResource(R.drawable.btn_play);
                    }
                }else{
                    // Resume song
                    if(mp!=null){
                        mp.start();
                        // Changing button image to pause button
                        updateProgressBar();
                        btnPlay.setImageResource(R.drawable.btn_pause);
                    }
                }
			}
		});
    }
	
	/**
	 * Prepares the recording for playback and resets the progress bar
	 * */
	 public  void  playSong() throws IOException{
         // reset returns the player to idle so setDataSource can be called again; prepare blocks
         // until the file is ready to play.
         mp.reset();
         mp.setDataSource(voicePath);
         mp.prepare();
  	 
  	     // set Progress bar values
         songProgressBar.setProgress(0);
         // The bar works in percent from 0 to 100, and the tick and seek code convert between that
         // and milliseconds through Utilities.
         songProgressBar.setMax(100);
     }
 
    /**
     * Update timer on seekbar
     * */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);        
    }	
	
	/**
	 * Background Runnable thread
	 * */
	private Runnable mUpdateTimeTask = new Runnable() {
		   @Override
		public void run() {
			   // Both times are in milliseconds and are turned into timer text and a bar
			   // percentage by Utilities.
			   long currentDuration = mp.getCurrentPosition();
 
			  // Displaying Total Duration time
			  songTotalDurationLabel.setText(utils.milliSecondsToTimer(totalDuration));
			  // Displaying time completed playing
			  songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration));
 
			  // Updating progress bar
			  int progress = utils.getProgressPercentage(currentDuration, totalDuration);
			  songProgressBar.setProgress(progress);
 
			  // Running this thread after 100 milliseconds
		      if(mp.isPlaying()){
		    	  mHandler.postDelayed(this, 100);
		      }
		   }
	};
	 
	 /**
	 * On playback completed
	 * */
	@Override
	public void onCompletion(MediaPlayer arg0) {
        	// Pending ticks are removed so a late one cannot move the bar again after it is reset
        	// to 0.
        	mHandler.removeCallbacks(mUpdateTimeTask);
        	btnPlay.setImageResource(R.drawable.btn_play);
        	songProgressBar.setProgress(0);
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		songProgressBar.setProgress(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Ticks stop while the thumb is dragged so they don't pull it back to the playing
		// position.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mp.getDuration();
        // The bar's percent is converted back to milliseconds against the player's current
        // duration before seeking.
        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
 
        // forward or backward to certain seconds
        mp.seekTo(currentPosition);
        // Ticks start again from the new position.
        updateProgressBar();
	}

	/**
	 * On dialog closed: ticks stop and the player is released.
	 * */
	@Override
	protected void onStop() {
		// Ticks are removed before release so none runs against a released player; mp is null here
		// when the recording could not be opened.
		mHandler.removeCallbacks(mUpdateTimeTask);
		if (mp != null) {
			mp.release();
		}
		super.onStop();
	}
}
