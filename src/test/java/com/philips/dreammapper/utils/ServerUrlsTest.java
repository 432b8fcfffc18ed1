/*
 * Checks how ServerUrls turns a build name into an environment name using the region of the
 * country stored in preferences, and how it builds base URLs. storeCountry writes the country and
 * then re-runs initDebugPrefs, so each resolve sees the new country. AppConfig fields are static,
 * and the last test sets them directly.
 */
package com.philips.dreammapper.utils;

import com.philips.dreammapper.fragment.debug.PreferencesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The server is chosen by the stored country's region and the build type.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerUrlsTest {

    private void storeCountry(String country) {
        PreferencesStore store = new PreferencesStore(RuntimeEnvironment.getApplication());
        store.setCountry(country);
        store.commitChanges();
        // Re-run after every commit so ServerUrls reads the country just stored.
        ServerUrls.initDebugPrefs(RuntimeEnvironment.getApplication());
    }

    @Test
    public void picksTheRegionOfTheCountry() {
        // Lowercase de still maps to EU: Prod becomes EU_Prod, and QAEU becomes EU_QA5, a name not
        // formed by prefixing alone.
        storeCountry("de");
        assertEquals("EU_Prod", ServerUrls.resolveEnvironment("Prod"));
        assertEquals("EU_QA5", ServerUrls.resolveEnvironment("QAEU"));
        storeCountry("JP");
        assertEquals("APAC_Dev", ServerUrls.resolveEnvironment("Dev"));
        storeCountry("CN");
        assertEquals("CHINA_QA6", ServerUrls.resolveEnvironment("QA6"));
        storeCountry("US");
        // For US, Gamma comes back unchanged, with no region prefix.
        assertEquals("Gamma", ServerUrls.resolveEnvironment("Gamma"));
    }

    @Test
    public void hasNoServerForAnUnknownOrRegionlessChoice() {
        storeCountry("GB");
        // GB has no Gamma entry, so the result is null, while Custom passes through unchanged.
        assertNull(ServerUrls.resolveEnvironment("Gamma"));
        assertEquals("Custom", ServerUrls.resolveEnvironment("Custom"));
        storeCountry("US");
        // An unknown name such as Staging gives null even for US.
        assertNull(ServerUrls.resolveEnvironment("Staging"));
    }

    @Test
    public void customServerUsesTheGivenBases() {
        // With build type Custom, the REST URL is altClientId plus
        // PCMServices/SystemServices/REST/, and the apnea URL is altApiKey plus Learn/ApneaMobile.
        AppConfig.buildType = "Custom";
        AppConfig.altClientId = "http://127.0.0.1:1/";
        AppConfig.altApiKey = "http://127.0.0.1:1/web/";
        assertEquals("http://127.0.0.1:1/PCMServices/SystemServices/REST/", ServerUrls.getRestServicesUrl());
        assertEquals("http://127.0.0.1:1/web/Learn/ApneaMobile", ServerUrls.getApneaUrl());
        // Back on Prod with FR stored, the REST URL uses the EU API host instead.
        AppConfig.buildType = "Prod";
        storeCountry("FR");
        assertEquals("https://api-eu.example/PCMServices/SystemServices/REST/", ServerUrls.getRestServicesUrl());
    }
}
