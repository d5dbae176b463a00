package co.garrebex.mladkit_applovin.banner

import com.applovin.mediation.ads.MaxAdView

/** One banner: its random id, its ad view and the ad unit it was built for. */
class BannerAd(val id: String, val adView: MaxAdView, val adUnitId: String)
