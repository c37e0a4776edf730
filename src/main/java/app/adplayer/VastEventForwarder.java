/*
 * Forwards player events from the ad view built by AdViewSetupTask to that task's manager. Volume
 * changes become volumeChangeOn or volumeChangeOff media events, and tracking events are passed
 * through unchanged. A load event calls sendLoadedForNonSkippableVideo. Errors, seeks and
 * buffering are ignored here.
 */
package app.adplayer;

import com.socdm.adgeneration.Measurement.MeasurementConsts;
import com.socdm.d.adgeneration.video.ADGPlayerAdManager;
import com.socdm.d.adgeneration.video.ADGPlayerError;
import com.socdm.d.adgeneration.video.view.VastPlayer;
import com.socdm.d.adgeneration.video.view.VideoView;

public final class VastEventForwarder implements VastPlayer.VastMediaEventListenerForManager {

    public final AdViewSetupTask setup;


    public VastEventForwarder(AdViewSetupTask setup) {
        this.setup = setup;
    }


    @Override
    public final void onError(ADGPlayerError adgPlayerError) {

    }


    @Override
    public final void onChangeAudioVolume(boolean z, VideoView videoView) {
        ADGPlayerAdManager manager;
        MeasurementConsts.mediaEvents mediaEvent;
        // z true maps to volumeChangeOn and false to volumeChangeOff; both branches send through
        // the same manager.
        if (z) {
            manager = setup.manager;
            mediaEvent = MeasurementConsts.mediaEvents.volumeChangeOn;
        } else {
            manager = setup.manager;
            mediaEvent = MeasurementConsts.mediaEvents.volumeChangeOff;
        }
        manager.sendMediaEvent(mediaEvent, videoView);
    }


    @Override
    public final void onSeekTo(VideoView videoView) {

    }


    @Override
    public final void onBuffering(int i, VideoView videoView) {

    }


    @Override
    public final void onVideoTrackingEvent(MeasurementConsts.mediaEvents mediaevents, VideoView videoView) {
        // Unlike the fullscreen listener, this one does not filter a null event, so it reaches
        // sendMediaEvent as is.
        setup.manager.sendMediaEvent(mediaevents, videoView);
    }


    @Override
    public final void onVideoLoadEvent(VideoView videoView) {
        setup.manager.sendLoadedForNonSkippableVideo();
    }
}
