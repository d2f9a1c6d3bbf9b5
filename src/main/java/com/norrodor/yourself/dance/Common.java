package com.norrodor.yourself.dance;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.intelec.ads.IntelecAds;

public class Common {

	/**
	 * Set by every loader below so IntelecAds.inicializar is skipped once done; inicializar()
	 * itself always calls it, whatever the flag says.
	 */
	public static boolean inicializado=false;


	/**
	 * Overwritten with the caller's activity on every load call, so it always holds the most
	 * recent one.
	 */
	public static Activity activity;
	/**
	 * Time of the last interstitial attempt in ms; the starting value of 0 lets the first request
	 * through.
	 */
	static long ultimoInterstitial=0;

	// PON AQUI EL TAG DE TU PROVEEDOR DE BANNERS
	public static final String tagNuestroBanner="YOUR_BANNER_TAG";
	// PON AQUI EL TAG DE TU PROVEEDOR DE INTERSTITIALS
	public static final String tagNuestroInterstitial="YOUR_INTERSTITIAL_TAG";

	// PON AQUI EL TAG DE TU PROVEEDOR DE ZONA DE APPS
	public static final String tagAppWall="YOUR_APP_WALL_TAG"; 
	// PON AQUI EL TAG DE TU PROVEEDOR DE APP DEL DIA
	public static final String tagAppDia="YOUR_APP_DAY_TAG";


		static String codigoGA="UA-XXXXXXXX-X";
		
		public static GoogleAnalytics analytics;
	 	public static Tracker tracker;
	
	
	LinearLayout bannerWrapper;
	
	public static Activity contextoThread=null;


	public static final int TIEMPO_ENTRE_INTERSTITIALS=60000; // No mostrar interstitials más de una vez cada 60000ms


	boolean interston=false;
	boolean ismenu=false; 

	String bannerAdmob="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"; 
	// Ponemos aquí el banner!!!!!!!!!!!!!!!!!!!!!!!!!!!!



	String interstitialAdmob="ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY"; 
	// HAcemos lo mismo para el interstitial!!!!!!!!!!!!!!!!
	


	public static void analytics(Activity a){
		// Must run before eventoAnalytics, since tracker is only assigned here. The dispatch
		// period is in seconds, so 1800 sends queued hits every 30 minutes.
		analytics = GoogleAnalytics.getInstance(a);
		analytics.setLocalDispatchPeriod(1800);

		tracker = analytics.newTracker(codigoGA); 

		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
	}


	public static void eventoAnalytics(String categoria,String accion,long valor) {
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(categoria)
				.setAction(accion)
				.setValue(valor)
				.build());
	}





	public void inicializar(Activity contextoPrincipal){


		activity=contextoPrincipal;
		// Al iniciar la app llamamos a inicializar. Aprovechamos para dar valores a banner e interstitial de admob
		IntelecAds.inicializar(activity, bannerAdmob, interstitialAdmob);
		// Y cargamos el interstitial para que esté disponible cuando se vaya a pedir
		IntelecAds.cargarInterstitial(activity);
		inicializado=true;
	}




	public void cargarAppDay(Activity contextoPrincipal){
		activity=contextoPrincipal;
		if(!inicializado){
			IntelecAds.inicializar(activity, bannerAdmob, interstitialAdmob);
		}
		inicializado=true;
		IntelecAds.cargarAppDia(activity,tagAppDia);
	}  




	public void cargarBannerOp(Activity contextoPrincipal){
		activity=contextoPrincipal;
		if(!inicializado){
			IntelecAds.inicializar(activity, bannerAdmob, interstitialAdmob);
			inicializado=true;
		}
		IntelecAds.cargarBanner(activity,tagNuestroBanner);
	}  





	public void cargarInterstitialOp(Activity contextoPrincipal){ 

		// Cargamos interstitial!!!!!!!!!!!	

		try{
			activity=contextoPrincipal;

			// Throttle: a request 30 s after the last attempt returns without showing; one 61 s
			// after goes ahead.
			if(System.currentTimeMillis()-ultimoInterstitial<TIEMPO_ENTRE_INTERSTITIALS)
				return;

			// Stamped before showing, so a show that fails or throws still starts the 60 s wait.
			ultimoInterstitial=System.currentTimeMillis();
			interston=true;
			if(!inicializado){
				IntelecAds.inicializar(activity, bannerAdmob, interstitialAdmob);
				inicializado=true;
			}

			IntelecAds.mostrarInterstitial(activity,tagNuestroInterstitial);
		}
		catch(Exception e){
			// Any failure is only logged; callers never see it.
			Log.d("","aaa: "+e.toString());
		}
	}



	public void cargarMoraApps(Activity contextoPrincipal){ 
		activity=contextoPrincipal;
		if(!inicializado){
			IntelecAds.inicializar(activity, bannerAdmob, interstitialAdmob);
		}
		inicializado=true;
		IntelecAds.cargarAppWall(activity,tagAppWall);
	}  


}
