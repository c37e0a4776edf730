package app.ads;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;

import app.reslist.ResListAdapter;

/** Kind 24: the bid for the ad shown among the posts; bindView passes the response to the ad view. */
public final class AdBidListener implements DTBAdCallback {
	public final int kind;
	public final ResListAdapter adapter;

	public AdBidListener(int kind, ResListAdapter adapter) {
		this.kind = kind;
		this.adapter = adapter;
	}

	@Override
	public void onFailure(AdError error) {
	}

	@Override
	public void onSuccess(DTBAdResponse response) {
		adapter.dtbResponse = response;
	}
}
