/*
 * Robolectric tests that launch RageActivity and check its layout, preloader, banner, dialogs,
 * links, file storage, feed caching, dynamic and promo ads, lifecycle and purchases. A local HTTP
 * server answers feed requests with files under stubs/feed and counts them, so a test can tell
 * whether a launch fetched the feed. Launches wait on AsyncTask's serial executor so the feed task
 * has ended before any assertion, and the main looper is idled after calls that post their work to
 * it.
 */
package com.sytera.rage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.sytera.androidinterface.DialogMethods;
import com.sytera.games.MoreGameActivity;
import com.sytera.libgdxparts.Game;
import com.sytera.webaccess.PromoView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the activity does, run from the launcher activity as the game calls it. The ad feed comes from
 * the feed stand-in in stubs/feed, served on the port that the dynamic_link string names.
 */
@RunWith(RobolectricTestRunner.class)
public class RageActivityTest {

	private static HttpServer feedServer;
	/**
	 * Counted across every test in the class, so a test compares counts from before and after a
	 * launch rather than absolute values.
	 */
	private static final AtomicInteger feedRequests = new AtomicInteger();

	@BeforeClass
	public static void serveFeed() throws Exception {
		feedServer = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
		feedServer.createContext("/", exchange -> {
			feedRequests.incrementAndGet();
			// The request path selects the file under stubs/feed, whose bytes are sent whole with
			// a 200 and their exact length.
			byte[] body = Files.readAllBytes(new File("stubs/feed" + exchange.getRequestURI().getPath()).toPath());
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		feedServer.start();
	}

	@AfterClass
	public static void stopFeed() {
		feedServer.stop(0);
	}

	/** Launches the activity and waits until its ad feed task has ended. */
	private static RageActivity launch() throws Exception {
		return launched(Robolectric.buildActivity(RageActivity.class).setup()).get();
	}

	/**
	 * Queues a no-op on the serial executor, which runs tasks one at a time in order. When the
	 * no-op runs, every task queued before it, including the feed task from launch, has ended.
	 * Waiting longer than 30 s fails the test.
	 */
	private static <T> T launched(T controller) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		return controller;
	}

	private static ViewGroup layout(RageActivity activity) {
		// The first child of the content view is the activity's root layout; the tests address its
		// children by index.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String nextStarted() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Takes the next started intent off the queue, so successive calls check successive
		// launches in order.
		return intent.getData() != null ? intent.getDataString() : intent.getComponent().getClassName();
	}

	private static AlertDialog shownDialog() {
		// Runs work posted to the main thread, so a dialog shown through a handler exists before
		// it is fetched; the result is null when no dialog was shown.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	@Config(qualifiers = "w400dp-h700dp-port")
	public void launchLaysOutGameWithLongerSideAsWidth() throws Exception {
		RageActivity activity = launch();
		ViewGroup layout = layout(activity);
		// game view, preloader, dynamic ads, banner holder, big ad holder
		assertEquals(5, layout.getChildCount());
		// Index 1 is the preloader, which holds two views.
		assertEquals(2, ((ViewGroup) layout.getChildAt(1)).getChildCount());
		assertEquals(700, Game.getScreenWidth());
		assertEquals(400, Game.getScreenHeight());
	}

	@Test
	public void preloaderIsRemovedAndShownAgain() throws Exception {
		RageActivity activity = launch();
		ViewGroup layout = layout(activity);
		ViewGroup preloader = (ViewGroup) layout.getChildAt(1);
		assertTrue(activity.showingPreloader());

		activity.removePreloader();
		// removePreloader posts its work, so the looper is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.showingPreloader());
		assertNull(preloader.getParent());

		activity.showPreLoader();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.showingPreloader());
		// When shown again, the preloader is re-added as the last child, drawn over everything
		// else.
		assertSame(preloader, layout.getChildAt(layout.getChildCount() - 1));
	}

	@Test
	public void bannerShowsMovesHidesAndStaysOffOnTheNextLaunch() throws Exception {
		RageActivity activity = launch();
		RelativeLayout holder = (RelativeLayout) layout(activity).getChildAt(3);
		// Index 3 is the banner holder, and the banner height reported to the game is 80.
		assertEquals(80, activity.getAdvertHeight());

		activity.showAdvert();
		activity.moveAdvertHorizontally(2);
		activity.moveAdvertVertically(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(holder.getChildAt(0) instanceof AdWhirlLayout);
		// Horizontal 2 maps to right gravity and vertical 0 to top gravity in the holder.
		assertEquals(Gravity.RIGHT | Gravity.TOP, holder.getGravity());

		activity.hideAdvert();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, holder.getChildCount());

		// The setting outlasts the activity: on the next launch, showAdvert leaves the holder
		// empty.
		activity.setShouldShowAdverts(false);
		assertFalse(activity.canShowAdverts());
		RageActivity next = launch();
		next.showAdvert();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ViewGroup) layout(next).getChildAt(3)).getChildCount());
	}

	@Test
	public void dialogOkCallsYesAndCancelCallsNo() throws Exception {
		RageActivity activity = launch();
		StringBuilder answers = new StringBuilder();
		DialogMethods methods = new DialogMethods() {
			public void yes() {
				answers.append("yes ");
			}

			public void no() {
				answers.append("no");
			}
		};
		activity.showDialog("Quit", "Leave the street?", methods);
		AlertDialog dialog = shownDialog();
		// The negative button has the Ok label and, as the final check shows, calls yes; the
		// positive button calls no.
		assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		activity.showDialog("Quit", "Leave the street?", methods);
		shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets any posted callback run before the answers are checked, so the first click's answer
		// must come first.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("yes no", answers.toString());
	}

	@Test
	public void confirmBoxShowsTitleAndMessage() throws Exception {
		RageActivity activity = launch();
		activity.showConfirmBox("Saved", "Your rage is kept.");
		// The shadow exposes the title and message the dialog was given.
		ShadowAlertDialog dialog = shadowOf(shownDialog());
		assertEquals("Saved", dialog.getTitle().toString());
		assertEquals("Your rage is kept.", dialog.getMessage().toString());
	}

	@Test
	public void rateQuestionFromSecondCallUntilOk() throws Exception {
		RageActivity activity = launch();
		activity.showRateQuestion("Rage", "com.sytera");
		// The first call shows no dialog; the second one does.
		assertNull(shownDialog());

		activity.showRateQuestion("Rage", "com.sytera");
		AlertDialog dialog = shownDialog();
		assertNotNull(dialog);
		// Ok opens the market details page of the package passed in.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.sytera", nextStarted());

		activity.showRateQuestion("Rage", "com.sytera");
		// After Ok, no new dialog appears: the latest dialog is still the earlier one.
		assertSame(dialog, shownDialog());
	}

	@Test
	public void linksOpenBrowserMarketOrMoreGames() throws Exception {
		RageActivity activity = launch();
		activity.openLink("http://www.example.com/news");
		assertEquals("http://www.example.com/news", nextStarted());
		activity.openMarketToOurGames();
		// A market search for the publisher's games.
		assertEquals("market://search?q=pub:Sample Studio", nextStarted());

		// Slots come from the feed: menu's adurl is a web link, promo's is a package name opened
		// in the market, and an unknown slot falls back to the more-games page.
		activity.openAdvertLink("menu");
		assertEquals("http://www.example.com/", nextStarted());
		activity.openAdvertLink("promo");
		assertEquals("market://details?id=com.example.othergame", nextStarted());
		activity.openAdvertLink("no such slot");
		assertEquals(MoreGameActivity.MORE_GAMES_PAGE, nextStarted());
	}

	@Test
	public void beforeTheFeedLoadsNoAdExistsAndAdvertLinksOpenMoreGames() throws Exception {
		CountDownLatch feedHeld = new CountDownLatch(1);
		// This task blocks the serial executor, so the feed task that setup queues cannot run
		// until the latch is released.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				feedHeld.await();
			} catch (InterruptedException e) {
			}
		});
		try {
			// Built without launched(), since waiting on the blocked executor would hang.
			RageActivity activity = Robolectric.buildActivity(RageActivity.class).setup().get();
			assertFalse(activity.dynamicAdExists("menu"));
			activity.openAdvertLink("menu");
			assertEquals(MoreGameActivity.MORE_GAMES_PAGE, nextStarted());
		} finally {
			// Released in finally, so a failed assertion does not leave the executor blocked for
			// later tests.
			feedHeld.countDown();
		}
		// Waits until the now-unblocked feed task has ended before the next test.
		launched(null);
	}

	@Test
	public void moreGamesScreenLoadsThePage() throws Exception {
		// showMoreGames starts MoreGameActivity by component, so nextStarted returns its class
		// name.
		launch().showMoreGames();
		assertEquals(MoreGameActivity.class.getName(), nextStarted());

		MoreGameActivity more = Robolectric.buildActivity(MoreGameActivity.class).setup().get();
		WebView web = (WebView) ((ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0);
		// The shadow records the last URL the WebView was asked to load.
		assertEquals(MoreGameActivity.MORE_GAMES_PAGE, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void fileIsSavedAndReadBack() throws Exception {
		RageActivity activity = launch();
		activity.saveToFile("rage.sav", "rage 40");
		// Saving again under the same name replaces the contents instead of appending.
		activity.saveToFile("rage.sav", "rage 45");
		assertEquals("rage 45", activity.getFile("rage.sav"));
	}

	@Test
	public void feedIsStoredAndKeptWithItsImagesWithinADay() throws Exception {
		RageActivity activity = launch();
		assertTrue(activity.dynamicAdExists("menu"));
		assertTrue(activity.dynamicAdExists("promo"));
		assertFalse(activity.dynamicAdExists("no such slot"));
		// The menu image is stored as an app file named after its slot.
		assertTrue(activity.getFileStreamPath("menu").exists());

		// Counts are measured from here, because the server's counter runs across all tests.
		int requests = feedRequests.get();
		RageActivity next = launch();
		assertTrue(next.dynamicAdExists("promo"));
		// A second launch within a day reuses the stored feed, so the server sees no new request.
		assertEquals(requests, feedRequests.get());

		// a day later, offline: the stored feed stays; online again: it is read anew
		activity.getSharedPreferences("AVAds2", 0).edit().putLong("last update", 0).commit();
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		assertTrue(launch().dynamicAdExists("promo"));
		assertEquals(requests, feedRequests.get());
		shadowOf(network).setActiveNetworkInfo(online);
		launch();
		// Exactly one new request once the network is back.
		assertEquals(requests + 1, feedRequests.get());
	}

	@Test
	public void dynamicAdShowsAtItsPlaceOpensItsLinkAndIsRemoved() throws Exception {
		RageActivity activity = launch();
		// Index 2 is the holder for dynamic ads; promos use it too.
		ViewGroup holder = (ViewGroup) layout(activity).getChildAt(2);
		int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
		activity.removeDynamicAd("menu");
		shadowOf(Looper.getMainLooper()).idle();

		activity.showDynamicAd("menu");
		shadowOf(Looper.getMainLooper()).idle();
		ImageView ad = (ImageView) holder.getChildAt(0);
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) ad.getLayoutParams();
		// the feed places the menu slot at y = 1: flush with the bottom
		assertEquals(screenHeight, place.topMargin + place.height, 1);
		ad.performClick();
		// A tap on the ad opens its adurl, which for this slot is a web link.
		assertEquals("http://www.example.com/", nextStarted());

		activity.removeDynamicAd("menu");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, holder.getChildCount());

		activity.showDynamicAd("menu");
		// Showing the same slot again adds no second view; the later call's 0, 0 moves it to the
		// top left.
		activity.showDynamicAd("menu", 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, holder.getChildCount());
		place = (RelativeLayout.LayoutParams) holder.getChildAt(0).getLayoutParams();
		assertEquals(0, place.topMargin);
		assertEquals(0, place.leftMargin);
		activity.removeDynamicAd("menu");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, holder.getChildCount());
	}

	@Test
	public void promoSkipsFirstCallShowsOnceAndOpensItsLink() throws Exception {
		RageActivity activity = launch();
		ViewGroup holder = (ViewGroup) layout(activity).getChildAt(2);
		// The first call returns false and shows nothing; the second shows the promo.
		assertFalse(activity.showPromoAd("promo", .5f, .5f));
		assertTrue(activity.showPromoAd("promo", .5f, .5f));
		shadowOf(Looper.getMainLooper()).idle();
		PromoView promo = (PromoView) holder.getChildAt(0);
		assertTrue(activity.showingPromo());
		// While a promo is up, another request is refused.
		assertFalse(activity.showPromoAd("promo", .5f, .5f));

		// A tap on the image opens the market, since promo's adurl is a package name, then closes
		// the promo and takes the image out.
		promo.getChildAt(0).performClick();
		assertEquals("market://details?id=com.example.othergame", nextStarted());
		assertFalse(activity.showingPromo());
		assertNull(promo.getParent());
		assertEquals(0, promo.getChildCount());

		// once PROMO_TIME has passed it shows again with the same image; a tap beside it closes it
		activity.getSharedPreferences("AVAds", 0).edit().putLong("LAST_PROMO", 0).commit();
		assertTrue(activity.showPromoAd("promo", .5f, .5f));
		shadowOf(Looper.getMainLooper()).idle();
		PromoView again = (PromoView) holder.getChildAt(0);
		again.performClick();
		assertNull(again.getParent());
		assertFalse(activity.showingPromo());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void pauseResumeAndEndGame() throws Exception {
		// Kept as a controller so the test can drive the lifecycle steps itself.
		ActivityController<RageActivity> controller = launched(Robolectric.buildActivity(RageActivity.class).setup());
		// the pause comes before the game has loaded any sound
		controller.pause().resume();
		controller.get().endGame();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void purchasesAreUnpaidUnlessMarkedBought() throws Exception {
		RageActivity activity = launch();
		try {
			// tryToBuy must throw; the fail line runs only if it does not.
			activity.tryToBuy("rage pack");
			fail("the billing stand-in answers unpaid");
		} catch (Exception unpaid) {
		}
		assertEquals(0, activity.getAmountPurchased("rage pack"));
		assertEquals(0, activity.getUnProcessedPurchases().length);

		// billing has package access, so the test marks a purchase as bought directly.
		activity.billing.markBought("rage pack");
		assertEquals(1, activity.getAmountPurchased("rage pack"));
		assertArrayEquals(new String[] { "rage pack" }, activity.getUnProcessedPurchases());
		// Reading the unprocessed list drains it, so the second read is empty.
		assertEquals(0, activity.getUnProcessedPurchases().length);
	}
}
