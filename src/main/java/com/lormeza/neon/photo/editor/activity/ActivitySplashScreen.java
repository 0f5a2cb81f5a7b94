/*
 * Plays four fade animations one after another on four images, then opens ActivityMainScreen and
 * finishes. When ImageUtils.enabled is set, an interstitial ad starts loading in onCreate. After
 * the fourth animation the ad is shown if it has loaded; otherwise the main screen opens at once.
 * The progress field links the two paths: it becomes 100 when the animations finish, and closing
 * the ad only moves on once it is 100. Back is ignored throughout.
 */
package com.lormeza.neon.photo.editor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.photo.util.ImageUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lormeza.neon.photo.editor.R;

public class ActivitySplashScreen extends Activity {
	private ImageView firstImage, secondImage, thirdImage, fourthImage;
	private Animation firstAnimation, secondAnimation, thirdAnimation,
					fourthAnimation;
	private InterstitialAd interstitialAd;
	/**
	 * 0 while the animations run and 100 once the fourth one ends; onAdClosed checks it.
	 */
	int progress;

	private void bindViews() {
		this.firstImage = (ImageView) findViewById(R.id.ivImg1);
		this.secondImage = (ImageView) findViewById(R.id.ivImg2);
		this.thirdImage = (ImageView) findViewById(R.id.ivImg3);
		this.fourthImage = (ImageView) findViewById(R.id.ivImg4);
	}

	/**
	 * finish removes the splash, so back from the main screen does not return here.
	 */
	protected void startMainActivity() {
		startActivity(new Intent(this, ActivityMainScreen.class));
		finish();
	}

	public void beginAnimations() {
		startAnimations();
	}

	/**
	 * Left empty so back cannot leave the splash before it hands over.
	 */
	public void onBackPressed() {
	}

	private void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.admob_inter)); // Admob interstitial id
		AdRequest interstitialAdRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(interstitialAdRequest);
		// When the ad was shown, closing it is the only route to the main screen.
		interstitialAd.setAdListener(new AdListener()
		 {public void onAdClosed() {

				 // only leave the splash once the animations have finished
				 if (progress == 100) {
					 startMainActivity();
				 }
		}});
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both must be set before setContentView, or requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash_screen);
		if (ImageUtils.enabled) {
			loadInterstitialAd();
		}
		bindViews();
		beginAnimations();
	}

	/**
	 * Only the first image is started here. Each animation's end listener reveals and starts the
	 * next image, so the four run strictly in sequence, and the fourth listener ends the splash.
	 */
	private void startAnimations() {
		this.firstAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_1);
		this.secondAnimation = AnimationUtils.loadAnimation(this,
				  R.anim.alpha_2);
		this.thirdAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_3);
		this.fourthAnimation = AnimationUtils.loadAnimation(this,
				  R.anim.alpha_4);
		this.firstImage.setVisibility(View.VISIBLE);
		this.firstImage.startAnimation(this.firstAnimation);
		this.firstAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				ActivitySplashScreen.this.secondImage.setVisibility(View.VISIBLE);
				ActivitySplashScreen.this.secondImage.startAnimation(ActivitySplashScreen.this.secondAnimation);
			}
		});
		this.secondAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				ActivitySplashScreen.this.thirdImage.setVisibility(View.VISIBLE);
				ActivitySplashScreen.this.thirdImage.startAnimation(ActivitySplashScreen.this.thirdAnimation);
			}
		});
		this.thirdAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				ActivitySplashScreen.this.fourthImage.setVisibility(View.VISIBLE);
				ActivitySplashScreen.this.fourthImage.startAnimation(ActivitySplashScreen.this.fourthAnimation);
			}
		});
		this.fourthAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Set before show so the ad's close callback is allowed to continue.
				ActivitySplashScreen.this.progress = 100;
				// interstitialAd is null when ads are disabled, and an ad that has not loaded yet
				// is skipped rather than waited for.
				if (ActivitySplashScreen.this.interstitialAd != null
						&& ActivitySplashScreen.this.interstitialAd.isLoaded()) {
					ActivitySplashScreen.this.interstitialAd.show();
				} else {
					ActivitySplashScreen.this.startMainActivity();
				}
			}
		});
	}
	
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}
	
	public void onStop() {
		super.onStop();
	}
}
