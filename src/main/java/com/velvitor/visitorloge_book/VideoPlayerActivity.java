package com.velvitor.visitorloge_book;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen saver: plays the video in extra "VideoFilePath" full screen, over and over, until the
 * screen is touched, which returns to the main screen.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        VideoView videoView = findViewById(R.id.videoView);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The MediaPlayer exists only once prepared, so looping is set here.
                mediaPlayer.setLooping(true);
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch event, including the first press, ends the screen saver. Returning
                // true consumes it.
                finish();
                return true;
            }
        });

        videoView.setVideoPath(getIntent().getStringExtra("VideoFilePath"));
        // Called before preparation has finished; VideoView starts playing once it is prepared.
        videoView.start();
    }
}
