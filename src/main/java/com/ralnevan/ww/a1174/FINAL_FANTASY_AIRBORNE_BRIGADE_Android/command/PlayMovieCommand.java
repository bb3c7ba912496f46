/*
 * On a page call it inflates the video layout, pauses the game component, lays the movie over the
 * whole activity and plays the bundled opening movie. Completion, a playback error and the skip
 * button all run one shared end runnable. That runnable stops playback, removes the overlay and
 * resumes the game exactly once.
 */
package com.ralnevan.ww.a1174.FINAL_FANTASY_AIRBORNE_BRIGADE_Android.command;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.ralnevan.ww.a1174.FINAL_FANTASY_AIRBORNE_BRIGADE_Android.R;

import java.util.Map;

import jp.obdelor.webqroom.BaseGameActivity;
import jp.obdelor.webqroom.GameWebComponent;
import jp.obdelor.webqroom.bridge.NamespacedHandler;

/**
 * Plays the opening movie over the whole screen with the game paused; the skip button, the end of
 * the movie or a playback error removes it and the game goes on.
 */
public class PlayMovieCommand extends NamespacedHandler {

    @Override
    public String getPath() {
        return "/play_movie";
    }

    @Override
    public String getJsInterface() {
        return "if(!window." + getNamespace() + "){window." + getNamespace() + "={};}" + "window." + getNamespace() + ".playMovie=function(){location.href='" + getScheme() + "://" + getPath() + "';}";
    }

    @Override
    public void execute(BaseGameActivity activity, Map<String, String> parameters) {
        // Inflated with no parent; its layout params come from addContentView below.
        final View movieView = activity.getLayoutInflater().inflate(R.layout.video, null);
        final VideoView videoView = (VideoView) movieView.findViewById(R.id.videoView);
        final GameWebComponent game = activity.getGameWebComponent();

        // The ended flag makes teardown run once. Without it, a skip tap after completion would
        // find no parent, fail on removeView and resume the game a second time.
        final Runnable end = new Runnable() {
            private boolean ended;

            @Override
            public void run() {
                if (!ended) {
                    ended = true;
                    videoView.stopPlayback();
                    ((ViewGroup) movieView.getParent()).removeView(movieView);
                    game.onResume();
                }
            }
        };
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                end.run();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and the completion listener is not also called.
                end.run();
                return true;
            }
        });
        movieView.findViewById(R.id.videoSkipButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end.run();
            }
        });

        // The game pauses before the overlay goes up, and the end runnable is the only place it
        // resumes.
        game.onPause();
        activity.addContentView(movieView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The android.resource URI names the movie by package and numeric raw resource id.
        videoView.setVideoURI(Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.movie_opening));
        videoView.start();
    }
}
