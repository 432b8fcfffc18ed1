/*
 * Builds a catalogue of supported countries from localized string resources and answers lookups
 * against it by two-letter code. Every public method first calls loadCountries, which rebuilds the
 * map from the current resources and stores it in the shared static field, and then scans that map
 * in a loop. The map is a TreeMap keyed by the localized display name. Every list or scan
 * therefore follows the natural String order of those names in the active language, not the order
 * of insertion or of the codes. Codes are compared case-insensitively, and the same set of codes
 * is used whatever the language.
 */
package com.philips.dreammapper.utils;

import android.content.Context;

import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.debug.PreferencesStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.Country;

public class CountryUtils {

    /**
     * Holds the map most recently built by loadCountries. Every method here reassigns it before
     * reading it instead of reusing an earlier load, so a change of language shows up on the next
     * call.
     */
    private static Map<String, Country> countries;

    /**
     * Returns the localized name for a code such as "us" or "US". It returns null when no entry
     * matches, and also when countryCode is null, because equalsIgnoreCase(null) is false. The
     * loop has no break, so the last match in name order wins. Each code literal in loadCountries
     * appears once, so at most one entry can match.
     */
    public static String getCountryName(String countryCode, Context context) {
        countries = loadCountries(context);
        String name = null;
        for (String iso : countries.keySet()) {
            Country country = countries.get(iso);
            if (country.getCode().equalsIgnoreCase(countryCode)) {
                name = country.getName();
            }
        }
        return name;
    }

    /**
     * Creates a new TreeMap on each call and adds one entry per supported country. The display
     * text comes from that country's string resource in the context's current configuration, and
     * the code is a fixed uppercase literal. Because the display text is the key, two resources
     * that resolved to the same text would leave only the later entry.
     */
    public static Map<String, Country> loadCountries(Context context) {
        countries = new TreeMap<>();
        //AU
        String strAU = context.getResources().getString(R.string.SCREEN_COUNTRY_AU);
        // Each Country is built from the localized name, the fixed code literal and a boolean
        // flag. The same localized name is used as the key, and the key decides the entry's sort
        // position.
        Country country = new Country(strAU, "AU", true);
        countries.put(strAU, country);
        //“Austria”
        String strAT = context.getResources().getString(R.string.SCREEN_COUNTRY_AT);
        country = new Country(strAT, "AT", true);
        countries.put(strAT, country);
        //“Belgium”
        String strBE = context.getResources().getString(R.string.SCREEN_COUNTRY_BE);
        country = new Country(strBE, "BE", true);
        countries.put(strBE, country);
        //“Brazil”
        String strBR = context.getResources().getString(R.string.SCREEN_COUNTRY_BR);
        country = new Country(strBR, "BR", true);
        countries.put(strBR, country);
        //“Canada”
        String strCA = context.getResources().getString(R.string.SCREEN_COUNTRY_CA);
        country = new Country(strCA, "CA", true);
        countries.put(strCA, country);
        //“China”
        String strCN = context.getResources().getString(R.string.SCREEN_COUNTRY_ZH);
        country = new Country(strCN, "CN", true);
        countries.put(strCN, country);
        //“France”
        String strFR = context.getResources().getString(R.string.SCREEN_COUNTRY_FR);
        country = new Country(strFR, "FR", true);
        countries.put(strFR, country);
        //“Germany”
        String strDE = context.getResources().getString(R.string.SCREEN_COUNTRY_DE);
        country = new Country(strDE, "DE", true);
        countries.put(strDE, country);
        //“India”
        String strIN = context.getResources().getString(R.string.SCREEN_COUNTRY_IN);
        country = new Country(strIN, "IN", true);
        countries.put(strIN, country);
        //“Japan”
        String strJP = context.getResources().getString(R.string.SCREEN_COUNTRY_JP);
        // Japan is created with the flag set to false; every other entry passes true.
        country = new Country(strJP, "JP", false);
        countries.put(strJP, country);
        //“Netherlands”
        String strNL = context.getResources().getString(R.string.SCREEN_COUNTRY_NL);
        country = new Country(strNL, "NL", true);
        countries.put(strNL, country);
        //“New Zealand”
        String strNZ = context.getResources().getString(R.string.SCREEN_COUNTRY_NZ);
        country = new Country(strNZ, "NZ", true);
        countries.put(strNZ, country);
        //“Philippines”
        String strPH = context.getResources().getString(R.string.SCREEN_COUNTRY_PH);
        country = new Country(strPH, "PH", true);
        countries.put(strPH, country);
        //“Portugal”
        String strPT = context.getResources().getString(R.string.SCREEN_COUNTRY_PT);
        country = new Country(strPT, "PT", true);
        countries.put(strPT, country);
        //“Singapore”
        String strSG = context.getResources().getString(R.string.SCREEN_COUNTRY_SG);
        country = new Country(strSG, "SG", true);
        countries.put(strSG, country);
        //“Spain”
        String strES = context.getResources().getString(R.string.SCREEN_COUNTRY_ES);
        country = new Country(strES, "ES", true);
        countries.put(strES, country);
        //“Switzerland”
        String strCH = context.getResources().getString(R.string.SCREEN_COUNTRY_GSW);
        country = new Country(strCH, "CH", true);
        countries.put(strCH, country);
        //“United Kingdom”
        String strUK = context.getResources().getString(R.string.SCREEN_COUNTRY_UK);
        // The resource is named UK but the stored code is GB, so a lookup by "UK" finds nothing.
        country = new Country(strUK, "GB", true);
        countries.put(strUK, country);
        //“United States”
        String strUS = context.getResources().getString(R.string.SCREEN_COUNTRY_US);
        country = new Country(strUS, "US", true);
        countries.put(strUS, country);
        //IT
        String strIT = context.getResources().getString(R.string.SCREEN_COUNTRY_IT);
        country = new Country(strIT, "IT", true);
        countries.put(strIT, country);
        //“South Korea”
        String strKR = context.getResources().getString(R.string.SCREEN_COUNTRY_KR);
        country = new Country(strKR, "KR", true);
        countries.put(strKR, country);
        //“Mexico”
        String strMX = context.getResources().getString(R.string.SCREEN_COUNTRY_MX);
        country = new Country(strMX, "MX", true);
        countries.put(strMX, country);
        //“Colombia”
        String strCO = context.getResources().getString(R.string.SCREEN_COUNTRY_CO);
        country = new Country(strCO, "CO", true);
        countries.put(strCO, country);
        //“Chile”
        String strCL = context.getResources().getString(R.string.SCREEN_COUNTRY_CL);
        country = new Country(strCL, "CL", true);
        countries.put(strCL, country);
        //“Argentina”
        String strAR = context.getResources().getString(R.string.SCREEN_COUNTRY_AR);
        country = new Country(strAR, "AR", true);
        countries.put(strAR, country);
        //“Thailand”
        String strTH = context.getResources().getString(R.string.SCREEN_COUNTRY_TH);
        country = new Country(strTH, "TH", true);
        countries.put(strTH, country);
        //“Poland”
        String strPL = context.getResources().getString(R.string.SCREEN_COUNTRY_PL);
        country = new Country(strPL, "PL", true);
        countries.put(strPL, country);
        //“Czech Republic”
        String strCZ = context.getResources().getString(R.string.SCREEN_COUNTRY_CZ);
        country = new Country(strCZ, "CZ", true);
        countries.put(strCZ, country);
        //“Estonia”
        String strEE = context.getResources().getString(R.string.SCREEN_COUNTRY_EE);
        country = new Country(strEE, "EE", true);
        countries.put(strEE, country);
        //“Hong Kong”
        String strHK = context.getResources().getString(R.string.SCREEN_COUNTRY_HK);
        country = new Country(strHK, "HK", true);
        countries.put(strHK, country);
        //“Taiwan”
        String strTW = context.getResources().getString(R.string.SCREEN_COUNTRY_TW);
        country = new Country(strTW, "TW", true);
        countries.put(strTW, country);
        //“Slovakia”
        String strSK = context.getResources().getString(R.string.SCREEN_COUNTRY_SK);
        country = new Country(strSK, "SK", true);
        countries.put(strSK, country);
        //“Denmark”
        String strDK = context.getResources().getString(R.string.SCREEN_COUNTRY_DK);
        country = new Country(strDK, "DK", true);
        countries.put(strDK, country);
        //“Sweden”
        String strSE = context.getResources().getString(R.string.SCREEN_COUNTRY_SE);
        country = new Country(strSE, "SE", true);
        countries.put(strSE, country);
        //“Saudi Arabia”
        String strSA = context.getResources().getString(R.string.SCREEN_COUNTRY_SA);
        country = new Country(strSA, "SA", true);
        countries.put(strSA, country);
        //“Turkey”
        String strTR = context.getResources().getString(R.string.SCREEN_COUNTRY_TR);
        country = new Country(strTR, "TR", true);
        countries.put(strTR, country);
        //“Paraguay”
        String strPY = context.getResources().getString(R.string.SCREEN_COUNTRY_PY);
        country = new Country(strPY, "PY", true);
        countries.put(strPY, country);
        //“Nicaragua”
        String strNI = context.getResources().getString(R.string.SCREEN_COUNTRY_NI);
        country = new Country(strNI, "NI", true);
        countries.put(strNI, country);
        //“Honduras”
        String strHN = context.getResources().getString(R.string.SCREEN_COUNTRY_HN);
        country = new Country(strHN, "HN", true);
        countries.put(strHN, country);
        //“Guatemala”
        String strGT = context.getResources().getString(R.string.SCREEN_COUNTRY_GT);
        country = new Country(strGT, "GT", true);
        countries.put(strGT, country);
        //“El Salvador”
        String strSV = context.getResources().getString(R.string.SCREEN_COUNTRY_SV);
        country = new Country(strSV, "SV", true);
        countries.put(strSV, country);
        //“Dominican Republic”
        String strDO = context.getResources().getString(R.string.SCREEN_COUNTRY_DO);
        country = new Country(strDO, "DO", true);
        countries.put(strDO, country);
        //“Bolivia”
        String strBO = context.getResources().getString(R.string.SCREEN_COUNTRY_BO);
        country = new Country(strBO, "BO", true);
        countries.put(strBO, country);
        //“Uruguay”
        String strUY = context.getResources().getString(R.string.SCREEN_COUNTRY_UY);
        country = new Country(strUY, "UY", true);
        countries.put(strUY, country);
        //“Peru”
        String strPE = context.getResources().getString(R.string.SCREEN_COUNTRY_PE);
        country = new Country(strPE, "PE", true);
        countries.put(strPE, country);
        //“Panama”
        String strPA = context.getResources().getString(R.string.SCREEN_COUNTRY_PA);
        country = new Country(strPA, "PA", true);
        countries.put(strPA, country);
        //“Ecuador”
        String strEC = context.getResources().getString(R.string.SCREEN_COUNTRY_EC);
        country = new Country(strEC, "EC", true);
        countries.put(strEC, country);
        //“Costa Rica”
        String strCR = context.getResources().getString(R.string.SCREEN_COUNTRY_CR);
        country = new Country(strCR, "CR", true);
        countries.put(strCR, country);
        // The map holds 48 entries unless two display names coincide, in which case fewer remain.
        return countries;
    }

    /**
     * Finds the country whose code matches the one stored in PreferencesStore, comparing
     * case-insensitively and stopping at the first match, and returns that entry's isEnabled(). It
     * returns false when the stored value is null or matches no code. For example, a stored "gb"
     * matches the United Kingdom entry and returns its isEnabled().
     */
    public static boolean isDebugCountryEnabled(Context context) {
        PreferencesStore preferenceStore = new PreferencesStore(context);
        // Stays false when the loop finds no match.
        boolean rampEnable = false;
        String regionPref = preferenceStore.getCountry();
        countries = loadCountries(context);
        for (String iso : countries.keySet()) {
            Country country = countries.get(iso);
            if (country.getCode().equalsIgnoreCase(regionPref)) {
                rampEnable = country.isEnabled();
                break;
            }
        }
        return rampEnable;
    }

    /**
     * Returns the countries whose codes appear in countryCodes, compared case-insensitively. The
     * outer loop walks the map, so results come in display-name order, not in the order of
     * countryCodes. Codes with no entry are skipped without notice, and a code listed twice, as in
     * "us" and "US", adds that country twice. The list and each of its elements must be non-null,
     * because each element is the receiver of equalsIgnoreCase.
     */
    public static List<Country> getCountriesByCodes(Context context, List<String> countryCodes) {
        countries = loadCountries(context);
        List<Country> countryList = new ArrayList<>();

        for (String iso : countries.keySet()) {
            Country country = countries.get(iso);
            for (String code : countryCodes) {
                if (code.equalsIgnoreCase(country.getCode())) countryList.add(country);
            }
        }

        return countryList;
    }

    /**
     * Copies every entry of a freshly loaded map into a new ArrayList in display-name order.
     * Adding to or removing from the returned list does not change the static map.
     */
    public static List<Country> getAllCountries(Context context) {

        countries = loadCountries(context);
        List<Country> all = new ArrayList<>();

        for (String iso : countries.keySet()) {
            Country country = countries.get(iso);
            all.add(country);
        }

        return all;
    }
}
