/*
 * Checks Common through the logging stubs: each ad or analytics call leaves a log line, so the
 * tests compare ShadowLog messages in call order. Common keeps static state (inicializado,
 * ultimoInterstitial, activity) that lasts across tests. preparar resets it before each test, so
 * the one-time setup and the interstitial timer start fresh.
 */
package com.norrodor.yourself.dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
	Activity activity;

	@Before
	public void preparar() {
		Common.inicializado = false;
		Common.ultimoInterstitial = 0;
		// A plain Activity, so no screen of the app calls Common before the test does.
		activity = Robolectric.buildActivity(Activity.class).create().get();
	}

	/**
	 * Messages logged under the ad stub's tag, oldest first.
	 */
	static List<String> anuncios() {
		return ShadowLog.getLogsForTag("IntelecAds").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void menuInicializaYCargaElInterstitial() {
		Robolectric.setupActivity(Menu.class);
		assertTrue(anuncios().get(0).startsWith("inicializar ca-app-pub-"));
		assertEquals("cargarInterstitial", anuncios().get(1));
		assertTrue(Common.inicializado);
	}

	@Test
	public void interstitialComoMuchoUnoPorMinuto() {
		Common c = new Common();
		c.cargarInterstitialOp(activity);
		c.cargarInterstitialOp(activity);
		// Moves the stored time of the last interstitial back past the minimum gap, so the third
		// call acts as if that gap had passed, without waiting.
		Common.ultimoInterstitial -= Common.TIEMPO_ENTRE_INTERSTITIALS + 1;
		c.cargarInterstitialOp(activity);
		List<String> a = anuncios();
		// Three calls give two shows, because the second comes inside the gap; setup is logged
		// only once.
		assertEquals(1, a.stream().filter(m -> m.startsWith("inicializar")).count());
		assertEquals(2, a.stream().filter(m -> m.equals("mostrarInterstitial " + Common.tagNuestroInterstitial)).count());
	}

	@Test
	public void losCargadoresInicializanUnaSolaVez() {
		Common c = new Common();
		c.cargarMoraApps(activity);
		c.cargarAppDay(activity);
		c.cargarBannerOp(activity);
		List<String> a = anuncios();
		assertTrue(a.get(0).startsWith("inicializar "));
		assertEquals("cargarAppWall " + Common.tagAppWall, a.get(1));
		assertEquals("cargarAppDia " + Common.tagAppDia, a.get(2));
		assertEquals("cargarBanner " + Common.tagNuestroBanner, a.get(3));
		// Exactly four lines, because the three loaders share one setup.
		assertEquals(4, a.size());
		assertEquals(activity, Common.activity);
	}

	@Test
	public void eventoLlegaConSusTresValores() {
		Common.analytics(activity);
		Common.eventoAnalytics("nivel", "ganado", 7);
		// The Tracker stub logs the tracking id and then the hit map; the map is a LinkedHashMap,
		// so it prints in category, action, value order.
		assertEquals(Common.codigoGA + " {category=nivel, action=ganado, value=7}",
				ShadowLog.getLogsForTag("Tracker").get(0).msg);
	}
}
