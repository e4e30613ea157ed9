// Stand-in for Google Mobile Ads' banner view: a plain view that takes its settings and requests; shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdSize adSize;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** There is no ad network here: nothing is fetched. */
	public void loadAd(AdRequest request) {
	}

	/** Nothing was fetched, so there is nothing to release. */
	public void destroy() {
	}
}
