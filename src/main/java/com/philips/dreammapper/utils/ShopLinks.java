/*
 * Maps three country codes to fixed shop addresses, and tells the main menu to refresh its items
 * through a broadcast kept inside the app process.
 */
package com.philips.dreammapper.utils;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.dreammapper.application.DreamMapperApp;

public class ShopLinks {

    /**
     * Returns the product catalogue url given a 2-letter country code
     */
    public static String getShopUrlForCountry(final String countryCode) {
        String url = null;
        // Only GB, DE and ES, in any letter case, get a URL; other codes return null. countryCode
        // must not be null, as the first comparison calls a method on it.
        if (countryCode.equalsIgnoreCase("GB")) {
            url = "https://shop-uk.example/shop/?origin=15_uk_en_app_mobile___ecommerce";
        } else {

            if (countryCode.equalsIgnoreCase("DE")) {
                url = "https://shop-de.example/shop/gesundheit/c/PERSONALHEALTH_GR?origin=15_de_de_app_mobile___ecommerce";
            } else {
                if (countryCode.equalsIgnoreCase("ES")) {
                    url = "https://shop-es.example/tienda/salud/c/PERSONALHEALTH_GR?origin=15_es_es_app_mobile___ecommerce";
                }
            }
        }
        return url;
    }


    /**
     * Send broadcast to main menu so it can update its items
     */
    public static void broadcastMenuUpdate() {
        Intent intent = new Intent();
        // Reaches only receivers registered with LocalBroadcastManager for the action
        // "UPDATE_MENU" in this process.
        intent.setAction("UPDATE_MENU");
        LocalBroadcastManager.getInstance(DreamMapperApp.getAppContext()).sendBroadcast(intent);
    }
}
