/*
 * Relays video player events from the fullscreen activity as broadcasts. Each broadcast is built
 * from the activity's a, g and h values plus an action string or a media event. Volume changes map
 * to the mute or unmute action, and a seek is broadcast only once playback has moved past position
 * 0. Tracking events pass their media event through, and a load broadcasts the load action
 * together with the VideoView. Errors and buffering produce no broadcast.
 */
package app.adplayer;

import com.socdm.adgeneration.Measurement.MeasurementConsts;
import com.socdm.d.adgeneration.video.ADGPlayerError;
import com.socdm.d.adgeneration.video.ADGPlayerFullscreenActivity;
import com.socdm.d.adgeneration.video.broadcast.AdManagerBroadcastReceiver;
import com.socdm.d.adgeneration.video.view.VastPlayer;
import com.socdm.d.adgeneration.video.view.VideoView;

public final class FullscreenMediaEventListener implements VastPlayer.VastMediaEventListenerForManager {

    public final ADGPlayerFullscreenActivity activity;

    public FullscreenMediaEventListener(ADGPlayerFullscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(ADGPlayerError aDGPlayerError) {
    }

    @Override
    public final void onChangeAudioVolume(boolean z, VideoView videoView) {

        // z true means sound is now on, so it broadcasts unmute; false broadcasts mute, matching
        // volumeChangeOn and volumeChangeOff in the manager-side forwarder.
        if (z) {
            AdManagerBroadcastReceiver.broadcastAction(ADGPlayerFullscreenActivity.a(activity), ADGPlayerFullscreenActivity.g(activity), "com.socdm.d.adgeneration.video.action.unmute", ADGPlayerFullscreenActivity.h(activity));
        } else {
            AdManagerBroadcastReceiver.broadcastAction(ADGPlayerFullscreenActivity.a(activity), ADGPlayerFullscreenActivity.g(activity), "com.socdm.d.adgeneration.video.action.mute", ADGPlayerFullscreenActivity.h(activity));
        }
    }

    @Override
    public final void onSeekTo(VideoView videoView) {
        // A null view, or a position of 0 or less, sends nothing, so a seek back to the very start
        // is not reported.
        if (videoView != null && videoView.getCurrentPosition() > 0) {
            AdManagerBroadcastReceiver.broadcastAction(ADGPlayerFullscreenActivity.a(activity), ADGPlayerFullscreenActivity.g(activity), "com.socdm.d.adgeneration.video.action.seek", ADGPlayerFullscreenActivity.h(activity));
        }

    }



    @Override
    public final void onVideoTrackingEvent(MeasurementConsts.mediaEvents mediaevents, VideoView videoView) {
        // A null event returns early, so the broadcast never carries an empty media event.
        if (mediaevents == null) {
            return;
        }
        AdManagerBroadcastReceiver.broadcastAction(ADGPlayerFullscreenActivity.a(activity), ADGPlayerFullscreenActivity.g(activity), ADGPlayerFullscreenActivity.h(activity), mediaevents);
    }

    @Override
    public final void onVideoLoadEvent(VideoView videoView) {
        AdManagerBroadcastReceiver.broadcastAction(ADGPlayerFullscreenActivity.a(activity), ADGPlayerFullscreenActivity.g(activity), "com.socdm.d.adgeneration.video.action.load", ADGPlayerFullscreenActivity.h(activity), videoView);
    }

    @Override
    public final void onBuffering(int i, VideoView videoView) {
    }
}
