/*
 * Hosts a libGDX game inside a landscape, full-screen Android activity and serves the game's
 * platform requests: dialogs, rating prompts, file storage, store links and several kinds of
 * advert. The game runs in a view inside a RelativeLayout; a splash preloader and three advert
 * holders are stacked above it in the order they are added. Requests that touch views post a
 * Message to a Handler, so the view work runs later on the main thread. A background AsyncTask
 * started in onCreate fills the shared ads list from a local database and a daily XML feed. The
 * preference files "AVAds" and "AVAds2" persist counters, flags and timestamps across launches.
 */
package com.sytera.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sytera.R;
import com.sytera.androidinterface.DialogMethods;
import com.sytera.games.MoreGameActivity;
import com.sytera.games.MoreGames;
import com.sytera.libgdxparts.AndroidActivityBase;
import com.sytera.libgdxparts.Game;
import com.sytera.sound.SoundPlayer;
import com.sytera.webaccess.AVDynamicAdvertManager;
import com.sytera.webaccess.DynamicAdData;
import com.sytera.webaccess.PromoView;
import com.adwhirl.AdWhirlLayout;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@SuppressLint("HandlerLeak")
public abstract class GdxActivity extends AndroidApplication implements
		AndroidActivityBase {

	/**
	 * Static, so every instance shares it; while true, clicks on placed dynamic ads open nothing.
	 * No code in this class sets it.
	 */
	public static boolean showingPromo = false;

	private SoundPlayer soundPlayer;
	protected RelativeLayout layout;
	protected Game game;
	private View gameView;
	protected RelativeLayout back;
	protected boolean showingPreLoader = false;
	/**
	 * Created in onCreate only when the "showAds" preference is true, so it stays null otherwise;
	 * showAdvert and hideAdvert move it in and out of customAdHolder.
	 */
	private AdWhirlLayout adWhirlAd;
	/**
	 * Holds the callbacks for the latest showDialog call; a second call before the first dialog is
	 * answered replaces it, so both dialogs' buttons reach the newer callbacks.
	 */
	private DialogMethods currentDialog;
	/**
	 * Gravity parts combined by moveAd; each starts at 0 until its move method is first called.
	 */
	private int horiz, verti;
	protected RelativeLayout dynamicAdHolder;
	protected RelativeLayout customAdHolder;
	protected LinearLayout bigAdHolder;
	private AVDynamicAdvertManager adDatabase;
	/**
	 * Null until the background load first assigns it, which is why most readers check for null;
	 * it is written on the AsyncTask thread and read by the main-thread handlers.
	 */
	private ArrayList<DynamicAdData> ads;
	/**
	 * Makes the first showPromoAd call of each activity instance return false without showing
	 * anything.
	 */
	private boolean skippedOnce = false;

	/**
	 * Handlers built while the activity is constructed bind to the main thread's Looper, so every
	 * handleMessage here runs on the UI thread whatever thread sent the message.
	 */
	private final Handler dialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			String title = msg.getData().getString("title");
			String body = msg.getData().getString("body");

			AlertDialog.Builder builder = new AlertDialog.Builder(
					GdxActivity.this);
			builder.setTitle(title);
			// The "Ok" button is registered as the negative button and calls yes(), while "Cancel"
			// is the positive button and calls no(); setCancelable(false) means only a button
			// press closes it.
			builder.setMessage(body)
					.setCancelable(false)
					.setNegativeButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									currentDialog.yes();
									dialog.cancel();

								}
							})
					.setPositiveButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									currentDialog.no();
									dialog.cancel();

								}
							});
			AlertDialog alert = builder.create();
			alert.show();

		}
	};

	private final Handler rateHandler = new Handler() {
		public void handleMessage(Message msg) {
			String title = msg.getData().getString("title");
			String packageString = msg.getData().getString("packageString");

			makeRate(title, packageString);

		}
	};
	private final Handler removePreloaderHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Detaches the splash layer without destroying it, so showPreLoader can add the same
			// view back later.
			layout.removeView(back);
		}
	};

	private final Handler showPreLoaderHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The parent check stops a second addView of the same view; re-adding appends it last,
			// so it then draws above the advert holders as well.
			if (back.getParent() == null)
				layout.addView(back);
		}
	};

	private final Handler moveAd = new Handler() {
		public void handleMessage(Message msg) {

			// Combines both axes in one gravity; for example moveAdvertHorizontally(2) plus
			// moveAdvertVertically(0) gives RIGHT | TOP.
			customAdHolder.setGravity(verti | horiz);

		}
	};
	private final Handler hideAd = new Handler() {
		public void handleMessage(Message msg) {
			// Exceptions are swallowed, so hiding an advert that is absent or not yet created
			// changes nothing.
			try {
				customAdHolder.removeView(adWhirlAd);
			} catch (Exception e) {
			}
		}
	};

	private final Handler showAd = new Handler() {
		public void handleMessage(Message msg) {
			// Swallows the exception addView throws when the view already has a parent, so
			// repeated showAdvert calls are harmless.
			try {
				customAdHolder.addView(adWhirlAd);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Returns the advert height in a virtual screen 480 units tall; for example, on a
	 * 720-pixel-high display a 75-pixel banner gives 75 * 480 / 720 = 50.
	 */
	@Override
	public int getAdvertHeight() {
		int height = 0;
		if (adWhirlAd != null) {
			Display display = getWindowManager().getDefaultDisplay();
			float ratio = 480 / (float) display.getHeight();
			height = (int) (adWhirlAd.getHeight() * ratio);
			// A banner that has not been laid out yet reports height 0, so 80 is used instead.
			if (height == 0)
				height = 80;
		} else {
			Display display = getWindowManager().getDefaultDisplay();
			float ratio = 480 / (float) display.getHeight();
			// With no banner, a 75-pixel estimate is scaled the same way.
			height = (int) (75 * ratio);
		}
		return height;
	}

	@Override
	public void openMarketToOurGames() {
		Intent myIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=pub:Sample Studio"));
		startActivity(myIntent);
	}

	@Override
	public void openLink(String link) {
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		startActivity(myIntent);
	}

	/**
	 * Inverse of the ratio in getAdvertHeight: physical pixels per virtual unit, 1.5 on a
	 * 720-pixel-high display.
	 */
	public float getHeightRatio() {
		Display display = getWindowManager().getDefaultDisplay();
		return display.getHeight() / 480f;

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Counts calls in "times opened" and prompts from the second call on; for example, the first
	 * launch stores 1 and shows nothing, and each later launch prompts until "rated" is true.
	 */
	public void showRateQuestion(String title, String packageString) {
		SharedPreferences settings = getSharedPreferences("AVAds", 0);

		int opens = settings.getInt("times opened", 0);

		boolean rated = settings.getBoolean("rated", false);

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("times opened", opens + 1);
		// The count is committed before the check, so it grows even after the user has rated.
		editor.commit();

		if (opens > 0 && !rated) {

			Message m = rateHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString("packageString", packageString);
			m.setData(bundle);
			rateHandler.sendMessage(m);

		}

	}

	/**
	 * Callable from any thread; the dialog itself is built later on the main thread by
	 * dialogHandler.
	 */
	public void showDialog(String title, String body, DialogMethods methods) {
		Message m = dialogHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("body", body);
		currentDialog = methods;
		m.setData(bundle);
		dialogHandler.sendMessage(m);

	}

	/**
	 * Only the "Ok" path sets "rated" and opens the market page for packageString; "Cancel" leaves
	 * the flag unset, so showRateQuestion asks again next time.
	 */
	protected void makeRate(String title, final String packageString) {
		final SharedPreferences settings = getSharedPreferences("AVAds", 0);
		final SharedPreferences.Editor editor = settings.edit();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Rate me in market");
		builder.setMessage(
				"Hello users, If you like "
						+ title
						+ ", please rate us. Your sustained support is the source of our improvement.")
				.setCancelable(false)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + packageString));
						startActivity(myIntent);

						editor.putBoolean("rated", true);
						editor.commit();

					}
				})
				.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();

							}
						});
		AlertDialog alert = builder.create();

		// Any exception from show() is swallowed and the prompt is simply not shown.
		try {
			alert.show();
		} catch (Exception e) {
		}
	}

	protected abstract void makeInApp();

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Read by canShowAdverts and by onCreate, so turning adverts off takes effect for the banner
	 * only when the activity is next created.
	 */
	public void setShouldShowAdverts(boolean b) {
		SharedPreferences settings = getSharedPreferences("AVAds", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("showAds", b);
		editor.commit();

	}

	public boolean canShowAdverts() {
		SharedPreferences settings = getSharedPreferences("AVAds", 0);
		return settings.getBoolean("showAds", true);
	}

	@Override
	public abstract void tryToBuy(String which) throws Exception;

	@Override
	public abstract String[] getUnProcessedPurchases();

	@Override
	public abstract int getAmountPurchased(String which);

	/**
	 * Order matters here: makeInApp runs before the sound player and game are made, the game
	 * receives the sound player, and the screen size is set on Game before the view is built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		layout = new RelativeLayout(this);

		makeInApp();

		soundPlayer = getSound();
		game = getGame(soundPlayer);

		Display display = getWindowManager().getDefaultDisplay();

		int ht = display.getHeight();
		int wt = display.getWidth();

		// Swaps the sides if the display reports portrait, so Game always gets the longer side as
		// width, for example 720x1280 becomes 1280x720.
		if (ht > wt) {
			int temp = ht;
			ht = wt;
			wt = temp;
		}

		Game.setScreenSize(wt, ht);

		// Starts the background advert load early; it may finish before or after the view is set
		// up, and ads stays null until it does.
		processDynamicAds();

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.numSamples = 5;
		config.useAccelerometer = usesAccelerometer();
		config.useCompass = usesCompas();

		gameView = initializeForView(game, config);
		// Added first, so the preloader and advert holders added by createPreLoader draw above the
		// game view.
		layout.addView(gameView);

		setContentView(layout);

		createPreLoader();

		SharedPreferences settings = getSharedPreferences("AVAds", 0);
		boolean showAds = settings.getBoolean("showAds", true);

		if (showAds) {
			// Only created here; it becomes visible once showAdvert places it in customAdHolder.
			adWhirlAd = new AdWhirlLayout(this, getAdWhirlKey()); // start adWhirl
		}

	}

	protected abstract boolean usesAccelerometer();

	protected abstract boolean usesCompas();

	protected abstract String getAdWhirlKey();

	protected abstract Game getGame(SoundPlayer player);

	protected abstract SoundPlayer getSound();

	@Override
	protected void onPause() {
		super.onPause();

		if (game != null) {
			game.pause();
		}
		// Assumes soundPlayer was set in onCreate; background music stops on every pause, while
		// game.resume in onResume is the only matching step on return.
		soundPlayer.endBGM();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (game != null)
			game.resume();

	}

	/**
	 * Builds the splash layer and then adds dynamicAdHolder, customAdHolder and bigAdHolder to the
	 * root layout, each filling the screen; the later an item is added, the higher it draws.
	 */
	protected void createPreLoader() {

		back = new RelativeLayout(getApplicationContext());
		layout.addView(back);

		showingPreLoader = true;

		ImageView splash = new ImageView(getApplicationContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		splash.setLayoutParams(params);
		splash.setScaleType(ScaleType.CENTER_CROP);

		splash.setImageResource(R.drawable.splash);

		back.addView(splash);

		// Horizontal row with two weight-1 children: an empty spacer on the left and the title
		// image holder on the right, so the title sits in the right half.
		LinearLayout l = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		l.setLayoutParams(params1);

		LinearLayout fill = new LinearLayout(getApplicationContext());
		params1.weight = 1;
		fill.setLayoutParams(params1);
		l.addView(fill);

		LinearLayout hold = new LinearLayout(getApplicationContext());
		hold.setLayoutParams(params1);

		l.addView(hold);

		ImageView title = new ImageView(getApplicationContext());
		title.setImageResource(R.drawable.title);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// The title keeps a 10-pixel gap from the right edge.
		params2.rightMargin = 10;
		params2.weight = 1;
		title.setLayoutParams(params2);
		hold.addView(title);

		back.addView(l);

		dynamicAdHolder = new RelativeLayout(getApplicationContext());
		RelativeLayout.LayoutParams dynamicParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		dynamicAdHolder.setLayoutParams(dynamicParams);
		layout.addView(dynamicAdHolder);

		customAdHolder = new RelativeLayout(getApplicationContext());
		RelativeLayout.LayoutParams customParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		customAdHolder.setLayoutParams(customParams);
		layout.addView(customAdHolder);

		bigAdHolder = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams bigParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		bigAdHolder.setLayoutParams(bigParams);
		bigAdHolder.setGravity(Gravity.CENTER);
		layout.addView(bigAdHolder);

	}

	@Override
	public void removePreloader() {
		// The flag changes at once, while the view is removed later on the main thread, so
		// showingPreloader can report false before the splash is gone.
		showingPreLoader = false;
		Message m = removePreloaderHandler.obtainMessage();
		removePreloaderHandler.sendMessage(m);
	}

	@Override
	public void endGame() {
		finish();
	}

	@Override
	public void showPreLoader() {
		showingPreLoader = true;
		Message m = showPreLoaderHandler.obtainMessage();
		showPreLoaderHandler.sendMessage(m);
	}

	@Override
	public boolean showingPreloader() {

		return showingPreLoader;
	}

	@Override
	public void moveAdvertHorizontally(int pos) {
		// 0 selects left, 1 centre, and any other value right; moveAdvertVertically maps 0, 1 and
		// others to top, centre and bottom.
		if (pos == 0) {
			horiz = Gravity.LEFT;
		} else if (pos == 1) {

			horiz = Gravity.CENTER_HORIZONTAL;
		} else {
			horiz = Gravity.RIGHT;
		}

		Message m = moveAd.obtainMessage();
		moveAd.sendMessage(m);

	}

	@Override
	public void moveAdvertVertically(int pos) {
		if (pos == 0) {
			verti = Gravity.TOP;
		} else if (pos == 1) {

			verti = Gravity.CENTER_VERTICAL;
		} else {
			verti = Gravity.BOTTOM;
		}

		Message m = moveAd.obtainMessage();
		moveAd.sendMessage(m);

	}

	@Override
	public void saveToFile(String file, String contents) {
		// Writes to libGDX external storage and replaces any existing contents, because append is
		// false.
		Gdx.files.external(file).writeString(contents, false);

	}

	@Override
	public String getFile(String file) {

		FileHandle handle = Gdx.files.external(file);
		return handle.readString();

	}

	@Override
	public void showMoreGames() {
		Intent myIntent = new Intent(getApplicationContext(),
				MoreGameActivity.class);
		startActivity(myIntent);
	}

	@Override
	public void showAdvert() {
		Message m = showAd.obtainMessage();
		showAd.sendMessage(m);

	}

	@Override
	public void hideAdvert() {
		Message m = hideAd.obtainMessage();
		hideAd.sendMessage(m);

	}

	/**
	 * True only when there is an active network that reports itself connected; no active network
	 * gives false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {

			return true;
		}

		return false;
	}

	protected void processDynamicAds() {
		new GetAds().execute();

	}

	/**
	 * Runs on the AsyncTask thread: loads stored ads, refreshes them from the feed when due and
	 * online, then loads each ad's image.
	 */
	private void loadTheDynamicAdverts() {
		adDatabase = new AVDynamicAdvertManager(this);
		ads = adDatabase.getAds();
		SharedPreferences settings = getSharedPreferences("AVAds2", 0);

		long lastUpdate = settings.getLong("last update", 0);

		long time = System.currentTimeMillis();

		// 86400000 ms is 24 hours between feed downloads.
		long updateTime = 86400000;

		if (isOnline()) {
			// refresh the ad list once a day, or when none are stored
			if (((lastUpdate + updateTime) < time) || ads.size() == 0) {
				SharedPreferences.Editor editor = settings.edit();

				// The time is saved before the download, so a failed download still waits a day
				// unless the stored list ends up empty.
				editor.putLong("last update", time);
				editor.commit();

				// Stored ads are cleared before the feed is read; if the download fails, the list
				// reloaded afterwards may be empty.
				adDatabase.deleteAllAds();

				try {

					URL url = new URL(getDynamicLink());
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					// do not resolve external entities from the downloaded feed
					try {
						dbf.setFeature(
								"http://xml.org/sax/features/external-general-entities",
								false);
						dbf.setFeature(
								"http://xml.org/sax/features/external-parameter-entities",
								false);
					} catch (ParserConfigurationException e) {
					}
					dbf.setExpandEntityReferences(false);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(new InputSource(url.openStream()));
					doc.getDocumentElement().normalize();
					NodeList nodeList = doc.getElementsByTagName("ad");

					for (int i = 0; i < nodeList.getLength(); i++) {

						Node adNode = nodeList.item(i);
						NamedNodeMap atts = adNode.getAttributes();

						// Each "ad" element must carry every attribute read here; a missing
						// attribute or a bad number throws, the outer catch ends the loop, and ads
						// added before it stay stored.
						int updatetime = Integer.parseInt(atts.getNamedItem(
								"updatetime").getTextContent());
						String slotid = atts.getNamedItem("slotid")
								.getTextContent();
						String adurl = atts.getNamedItem("adurl")
								.getTextContent();
						String imgurl = atts.getNamedItem("imgurl")
								.getTextContent();
						// "hd" counts only as the exact text "true", and "active" only as "1".
						boolean hd = atts.getNamedItem("hd").getTextContent()
								.equals("true");
						float x = Float.parseFloat(atts.getNamedItem("x")
								.getTextContent());
						float y = Float.parseFloat(atts.getNamedItem("y")
								.getTextContent());
						boolean active = atts.getNamedItem("active")
								.getTextContent().equals("1");

						DynamicAdData ad = new DynamicAdData(this);
						ad.updatetime = updatetime;
						ad.slotid = slotid;
						ad.adurl = adurl;
						ad.imgurl = imgurl;
						ad.hd = hd;
						ad.x = x;
						ad.y = y;
						ad.setActive(active);

						adDatabase.addAd(ad);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reloads the list from the database so it matches what the feed actually stored.
				ads = adDatabase.getAds();
			}

		}
		// Loads images even when no refresh happened, so stored ads get their bitmaps on every
		// start.
		for (int i = 0; i < ads.size(); i++) {
			Log.v("GdxActivity", "loading dynamic ad image");
			ads.get(i).forceLoadImage();

		}
	}

	@Override
	public boolean dynamicAdExists(String adLink) {
		// Matches on slotid alone, ignoring bitmap and active state; returns false while ads is
		// still null.
		for (int i = 0; ads != null && i < ads.size(); i++) {
			if (ads.get(i).slotid.equals(adLink)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void showDynamicAd(String ad) {
		showAd(ad);

	}

	@Override
	public void showDynamicAd(String ad, float xPos, float yPos) {
		showAd(ad, xPos, yPos);

	}

	@Override
	public void removeDynamicAd(String ad) {
		removeAd(ad);

	}

	@Override
	public boolean showPromoAd(String slotid, float xPos, float yPos) {

		// The first call per instance is skipped; later calls are limited by "PROMO_TIME", which
		// defaults to 3600000 ms, one hour.
		if (!skippedOnce) {
			skippedOnce = true;
		} else {
			SharedPreferences settings = getSharedPreferences("AVAds", 0);
			long time = System.currentTimeMillis();
			long updateTime = settings.getLong("PROMO_TIME", 3600000);
			Log.v("AVBASE", updateTime + "   PROMO_TIME");

			long lastUpdate = settings.getLong("LAST_PROMO", 0);
			if (ads != null) {
				// For example, with LAST_PROMO at time t and the default period, the next promo
				// may show only after t + 3600000.
				if ((time > lastUpdate + updateTime)) {
					boolean found = false;
					for (int i = 0; i < ads.size(); i++) {
						try {
							// A promo needs a matching slot with a loaded bitmap and active set;
							// exceptions from a single entry are ignored and the scan continues.
							if (ads.get(i).slotid.equals(slotid)
									&& ads.get(i).bm != null
									&& ads.get(i).getActive()) {
								found = true;
							}
						} catch (Exception e) {

						}
					}

					if (!found)
						return false;

					// The time is recorded before the view is built, so the hour starts even if
					// the handler later finds no active ad.
					SharedPreferences.Editor edit = settings.edit();
					edit.putLong("LAST_PROMO", time);
					edit.commit();

					Message m = showPromoHandler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("slotid", slotid);
					bundle.putFloat("xPos", xPos);
					bundle.putFloat("yPos", yPos);
					m.setData(bundle);
					showPromoHandler.sendMessage(m);
					return true;

				}
			}
		}
		return false;
	}

	/**
	 * Builds the promo for the first active ad with the given slot; the returned value of
	 * showPromoAd has already been decided when this runs.
	 */
	private final Handler showPromoHandler = new Handler() {
		public void handleMessage(Message msg) {

			String slotid = msg.getData().getString("slotid");

			float xPos = msg.getData().getFloat("xPos");
			float yPos = msg.getData().getFloat("yPos");

			for (int i = 0; i < ads.size(); i++) {
				DynamicAdData ad = ads.get(i);
				if (ads.get(i).slotid.equals(slotid)
						&& ads.get(i).getActive()) {

					DisplayMetrics displaymetrics = new DisplayMetrics();
					GdxActivity.this.getWindowManager().getDefaultDisplay()
							.getMetrics(displaymetrics);

					int wt = displaymetrics.widthPixels;
					int ht = displaymetrics.heightPixels;

					// Bitmaps are scaled to a screen 480 units tall; on a 720-pixel-high display
					// the factor is 1.5.
					float heightRatio = ht / 480f;

					// An ImageView sized from the bitmap is made only once and cached on the ad,
					// so later promos reuse it.
					if (ad.img == null) {
						ImageView img = new ImageView(getApplicationContext());
						img.setImageBitmap(ads.get(i).bm);

						try {
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									(int) (ads.get(i).bm.getWidth() * heightRatio),
									(int) (ads.get(i).bm.getHeight() * heightRatio));

							img.setLayoutParams(params);
						} catch (Exception e) {

						}

						ad.img = img;

					}

					PromoView promo = new PromoView(wt, ht, xPos, yPos,
							getApplicationContext(), ad, heightRatio,
							getApplicationContext(), dynamicAdHolder);

					dynamicAdHolder.addView(promo);

					break;
				}

			}

		}
	};

	/**
	 * Places the first active ad with the given slot in dynamicAdHolder, reusing its cached
	 * ImageView when there is one.
	 */
	private final Handler showAdHandler = new Handler() {
		public void handleMessage(Message msg) {

			String slotid = msg.getData().getString("slotid");

			for (int i = 0; i < ads.size(); i++) {
				DynamicAdData ad = ads.get(i);
				if (ads.get(i).slotid.equals(slotid)
						&& ads.get(i).getActive()) {

					DisplayMetrics displaymetrics = new DisplayMetrics();
					GdxActivity.this.getWindowManager().getDefaultDisplay()
							.getMetrics(displaymetrics);

					int ht = displaymetrics.heightPixels;
					int wt = displaymetrics.widthPixels;

					float heightRatio = ht / 480f;

					final int pos = i;

					ImageView img = ad.img != null ? ad.img : new ImageView(getApplicationContext());
					img.setImageBitmap(ads.get(i).bm);

					try {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								(int) (ads.get(i).bm.getWidth() * heightRatio),
								(int) (ads.get(i).bm.getHeight() * heightRatio));

						// use the requested position if given, otherwise the ad's own
						if (msg.getData().containsKey("xPos")
								&& msg.getData().containsKey("yPos")) {
							float xPos = msg.getData().getFloat("xPos");
							float yPos = msg.getData().getFloat("yPos");
							// xPos is a fraction of the space left beside the scaled image; for
							// example, width 1280, bitmap 200 scaled by 1.5 to 300, and xPos 0.5
							// give (1280 - 300) * 0.5 = 490, centring it.
							params.leftMargin = (int) ((wt - ad.bm.getWidth()
									* heightRatio) * xPos);
							params.topMargin = (int) ((ht - ad.bm.getHeight()
									* heightRatio) * yPos);
						} else {
							params.leftMargin = (int) ((wt - ad.bm.getWidth()
									* heightRatio) * ad.x);
							params.topMargin = (int) ((ht - ad.bm.getHeight()
									* heightRatio) * ad.y);
						}

						img.setLayoutParams(params);
					} catch (Exception e) {

					}

					img.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (!showingPromo) {
								if (ads.get(pos).adurl.startsWith("http://")) {
									Intent myIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(ads.get(pos).adurl));
									startActivity(myIntent);
								} else {
									Log.v("GdxActivity", "opening "
											+ ads.get(pos).adurl);
									Intent myIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id="
													+ ads.get(pos).adurl));
									startActivity(myIntent);
								}
							}
						}
					});

					ads.get(i).img = img;

					// The parent check lets a cached image be shown again without adding it twice.
					if (img.getParent() == null)
						dynamicAdHolder.addView(img);

					break;
				}

			}

		}
	};

	protected abstract String getDynamicLink();

	/**
	 * The return value is computed now, before the handler runs: true when any ad with this slot
	 * has a bitmap, whether or not it is active.
	 */
	protected boolean showAd(String slotid) {
		if (ads != null) {
			Message m = showAdHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("slotid", slotid);
			m.setData(bundle);
			showAdHandler.sendMessage(m);

			for (int i = 0; i < ads.size(); i++) {
				try {
					if (ads.get(i).slotid.equals(slotid)
							&& ads.get(i).bm != null) {
						return true;
					}
				} catch (Exception e) {

				}
			}
		}
		return false;
	}

	/**
	 * Same as the one-argument version, but the given fractions override the ad's own x and y in
	 * showAdHandler.
	 */
	protected boolean showAd(String slotid, float xPos, float yPos) {
		if (ads != null) {
			Message m = showAdHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("slotid", slotid);
			bundle.putFloat("xPos", xPos);
			bundle.putFloat("yPos", yPos);
			m.setData(bundle);
			showAdHandler.sendMessage(m);

			for (int i = 0; i < ads.size(); i++) {
				try {
					if (ads.get(i).slotid.equals(slotid)
							&& ads.get(i).bm != null) {
						return true;
					}
				} catch (Exception e) {

				}
			}
		}
		return false;
	}

	protected void removeAd(String slotid) {
		if (ads != null) {
			Message m = removeAdHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("slotid", slotid);
			m.setData(bundle);
			removeAdHandler.sendMessage(m);

		}
	}

	/**
	 * Detaches every image with the given slot that currently sits in dynamicAdHolder; images
	 * shown elsewhere, such as inside a PromoView, are left alone.
	 */
	private final Handler removeAdHandler = new Handler() {
		public void handleMessage(Message msg) {

			String slotid = msg.getData().getString("slotid");

			for (int i = 0; i < ads.size(); i++) {
				if (ads.get(i).slotid.equals(slotid)) {
					if (ads.get(i).img != null && ads.get(i).img.getParent() == dynamicAdHolder)

						dynamicAdHolder.removeView(ads.get(i).img);
				}

			}

		}
	};

	@Override
	public boolean showingPromo() {
		return showingPromo;
	}

	@Override
	public void showInterstitial() {

	}

	@Override
	public void openAdvertLink(String slotid) {
		for (int i = 0; ads != null && i < ads.size(); i++) {
			try {
				if (ads.get(i).slotid.equals(slotid)
						&& ads.get(i).adurl != null) {
					String link = ads.get(i).adurl;

					if (link.startsWith("http://www.")) {

						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(link));
						startActivity(browserIntent);
					} else {

						MoreGames.openStore(this, link);
					}
					// Returns after the first match, so duplicate slots open only the first link.
					return;

				}
			} catch (Exception e) {

			}

		}

		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(MoreGameActivity.MORE_GAMES_PAGE));
		startActivity(browserIntent);

	}

	@Override
	public void showConfirmBox(String title, String message) {
		Message m = messageHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("message", message);
		m.setData(bundle);
		messageHandler.sendMessage(m);

	}

	private final Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			String title = msg.getData().getString("title");

			String message = msg.getData().getString("message");

			makeAlert(title, message);

		}
	};

	/**
	 * The "Ok" button only closes the alert; any exception from show() is swallowed.
	 */
	protected void makeAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		AlertDialog alert = builder.create();

		try {
			alert.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Runs loadTheDynamicAdverts on a background thread; nothing happens after it finishes, so
	 * callers learn that ads are ready only by ads becoming non-null.
	 */
	private class GetAds extends AsyncTask<Object, Object, Object> {

		protected Object doInBackground(Object... para) {
			loadTheDynamicAdverts();
			return null;
		}

		protected void onPostExecute(Object result) {

		}
	}

}
