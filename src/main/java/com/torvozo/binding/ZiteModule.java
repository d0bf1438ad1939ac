/*
 * Guice module wiring the app's shared services: a single Otto Bus, credentials served by
 * CredentialsStore, a fixed pool of 25 threads as the Executor, the image loader and display
 * metrics from their providers, the real clock and the linking, fragment switching and SPen hover
 * implementations. The Bus and Executor are instances created once when configure runs, so every
 * injection shares them. Facebook auth and link controllers and the image loader are singletons;
 * the other interface bindings get a new instance per injection unless their classes say
 * otherwise.
 */
package com.torvozo.binding;

import android.util.DisplayMetrics;

import com.android.volley.toolbox.ImageLoader;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.name.Names;
import com.squareup.otto.Bus;
import com.torvozo.activity.FragmentSwitcher;
import com.torvozo.api.Credentials;
import com.torvozo.api.CredentialsStore;
import com.torvozo.api.UserPreferencesStore;
import com.torvozo.linking.FacebookAuthService;
import com.torvozo.linking.FacebookLinkController;
import com.torvozo.linking.PocketLinkController;
import com.torvozo.linking.RealFacebookAuthService;
import com.torvozo.linking.RealFacebookLinkController;
import com.torvozo.linking.RealFragmentSwitcher;
import com.torvozo.linking.RealPocketLinkController;
import com.torvozo.linking.RealTwitterLinkController;
import com.torvozo.linking.TwitterLinkController;
import com.torvozo.spen.RealSPenHoverEventDelegator;
import com.torvozo.spen.SPenHoverEventDelegator;
import com.torvozo.utils.Clock;
import com.torvozo.utils.RealClock;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ZiteModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(Bus.class).toInstance(new Bus());
        bind(Credentials.class).toProvider(CredentialsStore.class);
        // The pool starts threads as tasks arrive, up to 25, and keeps them afterwards.
        bind(Executor.class).toInstance(Executors.newFixedThreadPool(25));
        bind(ImageLoader.class).toProvider(ImageLoaderProvider.class).in(Singleton.class);
        bind(Clock.class).to(RealClock.class);
        // Injection points asking for a Boolean named RandomizeTiles receive true.
        bind(Boolean.class).annotatedWith(Names.named("RandomizeTiles")).toInstance(true);
        bind(DisplayMetrics.class).toProvider(DisplayMetricsProvider.class);
        bind(FacebookAuthService.class).to(RealFacebookAuthService.class).in(Singleton.class);
        bind(FacebookLinkController.class).to(RealFacebookLinkController.class).in(Singleton.class);
        bind(FragmentSwitcher.class).to(RealFragmentSwitcher.class);
        bind(PocketLinkController.class).to(RealPocketLinkController.class);
        bind(TwitterLinkController.class).to(RealTwitterLinkController.class);
        bind(SPenHoverEventDelegator.class).to(RealSPenHoverEventDelegator.class);
        // Created at start, so that every logout resets the text size.
        bind(UserPreferencesStore.class).asEagerSingleton();
    }
}
