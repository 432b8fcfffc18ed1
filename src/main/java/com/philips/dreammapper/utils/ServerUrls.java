/*
 * Turns the current build type and the country stored in the debug preferences into concrete
 * server addresses. resolveEnvironment maps the two to a key such as "EU_Prod". The URL getters
 * look that key up in webUrls or serviceUrls and append a fixed path. The country is read through
 * the static debugPrefs, so initDebugPrefs or getLogonUrl must run first; until then
 * resolveEnvironment returns null and the lookups find no base URL. A build type of "Custom"
 * bypasses both tables and uses AppConfig fields directly.
 */
package com.philips.dreammapper.utils;

import android.content.Context;

import com.philips.dreammapper.fragment.debug.PreferencesStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains the Server Urls for all Environments
 */
public final class ServerUrls {

    // URLs for service calls to PcmServices
    public final static Map<String, String> serviceUrls = new HashMap<>();
    /**
     * Web page base URLs under the same key scheme as serviceUrls. Each value ends in a slash so
     * the getters can append a relative path directly.
     */
    public final static Map<String, String> webUrls = new HashMap<>();
    /**
     * Set from a context by initDebugPrefs or getLogonUrl and read only by resolveEnvironment;
     * while it is null, every table lookup finds no URL.
     */
    private static PreferencesStore debugPrefs;

    /**
     * Country codes are compared case-insensitively by containsIgnoreCase, and a country in none
     * of the three lists gets the unprefixed default keys.
     */
    private static final List<String> euCountries = new ArrayList<>();
    private static final List<String> apacCountries = new ArrayList<>();
    private static final List<String> chinaCountries = new ArrayList<>();

    static {
        euCountries.add("GB");
        euCountries.add("FR");
        euCountries.add("DE");
        euCountries.add("ES");
        euCountries.add("CH");
        euCountries.add("AT");
        euCountries.add("NL");
        euCountries.add("BE");
        euCountries.add("PT");
        euCountries.add("IT");
        euCountries.add("PL");
        euCountries.add("CZ");
        euCountries.add("EE");
        euCountries.add("SK");
        euCountries.add("DK");
        euCountries.add("SE");
        euCountries.add("SA");
        euCountries.add("TR");
    }

    static {
        apacCountries.add("JP");
        apacCountries.add("IN");
        apacCountries.add("SG");
        apacCountries.add("PH");
        apacCountries.add("KR");
        apacCountries.add("TH");
        apacCountries.add("HK");
        apacCountries.add("TW");
    }

    static {
        chinaCountries.add("CN");
    }

    static {
        // REST Service Urls
        serviceUrls.put("Prod", "https://api-prod.example/");
        // Keys must match the strings resolveEnvironment can produce, since map lookups are exact
        // and case-sensitive. Gamma exists only as an unprefixed key.
        serviceUrls.put("Dev", "https://api-dev.example/");
        serviceUrls.put("QA1", "https://api-qa1.example/");
        serviceUrls.put("QA2", "https://api-qa2.example/");
        serviceUrls.put("QA3", "https://api-qa3.example/");
        serviceUrls.put("QAEU", "https://api-qaeu1.example/");
        serviceUrls.put("QA6", "https://api-qa6.example/");
        serviceUrls.put("Gamma", "https://api-gamma.example/");
        //APAC
        serviceUrls.put("APAC_Prod", "https://api-apac.example/");
        // Regional keys use the suffix QA5 for the build type QAEU, while the default key keeps
        // the name QAEU.
        serviceUrls.put("APAC_Dev", "https://api-apac-dev.example/");
        serviceUrls.put("APAC_QA1", "https://api-qa1.example/");
        serviceUrls.put("APAC_QA2", "https://api-qa2.example/");
        serviceUrls.put("APAC_QA3", "https://api-qa3.example/");
        serviceUrls.put("APAC_QA5", "https://api-qaeu1.example/");
        serviceUrls.put("APAC_QA6", "https://api-qa6.example/");
        //CHINA
        serviceUrls.put("CHINA_Prod", "https://api-cn.example/");
        serviceUrls.put("CHINA_Dev", "https://api-apac-dev.example/");
        serviceUrls.put("CHINA_QA1", "https://api-qa1.example/");
        serviceUrls.put("CHINA_QA2", "https://api-qa2.example/");
        serviceUrls.put("CHINA_QA3", "https://api-qa3.example/");
        serviceUrls.put("CHINA_QA5", "https://api-qaeu1.example/");
        serviceUrls.put("CHINA_QA6", "https://api-qa6.example/");
        //EU
        serviceUrls.put("EU_Prod", "https://api-eu.example/");
        serviceUrls.put("EU_Dev", "https://api-eu-dev.example/");
        serviceUrls.put("EU_QA1", "https://api-qa1.example/");
        serviceUrls.put("EU_QA2", "https://api-qa2.example/");
        serviceUrls.put("EU_QA3", "https://api-qa3.example/");
        serviceUrls.put("EU_QA5", "https://api-qaeu1.example/");
        serviceUrls.put("EU_QA6", "https://api-qa6.example/");


        // getBaseUrl reads only this map, so it must hold every key resolveEnvironment can return
        // for a non-Custom build.
        webUrls.put("Prod", "https://web-prod.example/");
        webUrls.put("Dev", "https://web-dev.example/app/");
        webUrls.put("QA1", "https://web-qa1.example/");
        webUrls.put("QA2", "https://web-qa2.example/");
        webUrls.put("QA3", "https://web-qa3.example/");
        webUrls.put("QAEU", "https://web-qaeu1.example/");
        webUrls.put("QA6", "https://web-qa6.example/");
        webUrls.put("Gamma", "https://web-gamma.example/");
        //APAC
        webUrls.put("APAC_Prod", "https://web-apac.example/");
        webUrls.put("APAC_Dev", "https://web-apac-dev.example/app/");
        webUrls.put("APAC_QA1", "https://web-qa1.example/");
        webUrls.put("APAC_QA2", "https://web-qa2.example/");
        webUrls.put("APAC_QA3", "https://web-qa3.example/");
        webUrls.put("APAC_QA5", "https://web-qaeu1.example/");
        webUrls.put("APAC_QA6", "https://web-qa6.example/");
        //EU
        webUrls.put("EU_Prod", "https://web-eu.example/");
        webUrls.put("EU_Dev", "https://web-eu-dev.example/app/");
        webUrls.put("EU_QA1", "https://web-qa1.example/");
        webUrls.put("EU_QA2", "https://web-qa2.example/");
        webUrls.put("EU_QA3", "https://web-qa3.example/");
        webUrls.put("EU_QA5", "https://web-qaeu1.example/");
        webUrls.put("EU_QA6", "https://web-qa6.example/");
        //CHINA
        webUrls.put("CHINA_Prod", "https://web-cn.example/");
        webUrls.put("CHINA_Dev", "https://web-apac-dev.example/app/");
        webUrls.put("CHINA_QA1", "https://web-qa1.example/");
        webUrls.put("CHINA_QA2", "https://web-qa2.example/");
        webUrls.put("CHINA_QA3", "https://web-qa3.example/");
        webUrls.put("CHINA_QA5", "https://web-qaeu1.example/");
        webUrls.put("CHINA_QA6", "https://web-qa6.example/");
    }

    /**
     * Besides building the logon URL, this replaces debugPrefs with a fresh store from ctx, so it
     * can serve as the setup call the other getters depend on.
     */
    public static String getLogonUrl(final Context ctx) { debugPrefs = new PreferencesStore(ctx);
        return getBaseUrl() + "Account/Logon_mobile";
    }

    /**
     * Must run before any getter other than getLogonUrl for the region-aware lookup to find a URL.
     */
    public static void initDebugPrefs(final Context ctx) {
            debugPrefs = new PreferencesStore(ctx);
    }

    /**
     * e.g. with build type "Prod" and stored country "FR", this gives the EU_Prod web base
     * followed by "Settings/ChangePasswordMobile".
     */
    public static String getChangePasswordUrl() {
        return getBaseUrl() + "Settings/ChangePasswordMobile";
    }

    public static String getEditPhoneUrl() {
        return getBaseUrl() + "Settings/EditPhoneMobile";
    }

    public static String getCoachingUrl() {
        return getBaseUrl() + "Coaching/Mobile";
    }

    public static String getContactPreferencesUrl() {
        return getBaseUrl() + "Settings/ContactPreferencesMobile";
    }

    public static String getEquipmentUrl() {
        return getBaseUrl() + "Learn/EquipmentMobile";
    }

    public static String getFaqUrl() {
        return getBaseUrl() + "Help/Faq/Mobile";
    }

    public static String getFeelingsUrl() {
        return getBaseUrl() + "Coaching/FeelingsMobile";
    }

    public static String getFirstNightGuideUrl() {
        return getBaseUrl() + "FirstNightGuide/Mobile";
    }

    public static String getGoalsUrl() {
        return getBaseUrl() + "Goals/Mobile";
    }

    public static String getHeartRiskUrl() {
        return getBaseUrl() + "Coaching/HeartRiskMobile";
    }

    public static String getMotivationUrl() {
        return getBaseUrl() + "Coaching/MotivationMobile";
    }

    public static String getRemindersUrl() {
        return getBaseUrl() + "Reminders/Mobile";
    }

    public static String getReportUrl() {
        return getBaseUrl() + "report/mobile";
    }

    public static String getDataConnectionUrl() {
        return getBaseUrl() + "Settings/DataConnection";
    }

    public static String getRestServicesUrl() {

        // For a Custom build the prefix comes from AppConfig.altClientId rather than the
        // serviceUrls table; either way the same REST path is appended.
        if (org.apache.commons.lang3.StringUtils.equals(AppConfig.buildType, "Custom"))
            return AppConfig.altClientId + "PCMServices/SystemServices/REST/";
        else
            return serviceUrls.get(resolveEnvironment(AppConfig.buildType)) + "PCMServices/SystemServices/REST/";
    }

    public static String getSupportUrl() {
        return getBaseUrl() + "Help/SupportMobile";
    }

    public static String getTroubleshootingUrl() {
        return getBaseUrl() + "Learn/TroubleshootingMobile";
    }

    private static String getBaseUrl() {

        // Custom builds take the web base from AppConfig.altApiKey. Other builds go through
        // resolveEnvironment, so the base and every URL built on it follow the stored country at
        // call time.
        if (org.apache.commons.lang3.StringUtils.equals(AppConfig.buildType, "Custom"))
            return AppConfig.altApiKey;
        else
            return webUrls.get(resolveEnvironment(AppConfig.buildType));
    }


    /**
     * Return the endpoint of a json test file
     */
    public static String getJsonTestDataUrl(final String jsonFileName) {
        // Only an empty name is rejected. The returned path is relative and is not built on any
        // server base.
        if ("".equalsIgnoreCase(jsonFileName))
            throw new RuntimeException("Not implemented");

        return "jsontestdata/" + jsonFileName;
    }

    /**
     * Returns the url of a pdf document on the web server
     */
    public static String getProductGuidePdfUrl(final String appsId) {
        // e.g. appsId "abc" gives the web base followed by "content/dm-pn-abc.pdf".
        return getBaseUrl() + "content/dm-pn-" + appsId + ".pdf";
    }

    public static String getLicenseAgreementUrl(final String country) {
        // The country is appended as given, e.g. "GB" yields the web base plus
        // "Legal/LicenseAgreementMobile?country=GB".
        return getBaseUrl() + "Legal/LicenseAgreementMobile" +"?country="+country;
    }

    public static String resolveEnvironment(String buildType) {
        // Returns a table key, "Custom" for a Custom build, or null. It is null when debugPrefs is
        // unset or the build type has no entry for the country's region. Build types are matched
        // ignoring case.
        String environment = "Custom";

        if (debugPrefs != null) {
            // A null or unlisted country matches none of the lists and falls through to the
            // default keys.
            final String country = debugPrefs.getCountry();
            if (containsIgnoreCase(euCountries, country)) {
                if (buildType.equalsIgnoreCase("Prod")) {
                    environment = "EU_Prod";
                } else if (buildType.equalsIgnoreCase("Dev")) {
                    environment = "EU_Dev";
                } else if (buildType.equalsIgnoreCase("QA1")) {
                    environment = "EU_QA1";
                } else if (buildType.equalsIgnoreCase("QA2")) {
                    environment = "EU_QA2";
                } else if (buildType.equalsIgnoreCase("QA3")) {
                    environment = "EU_QA3";
                } else if (buildType.equalsIgnoreCase("QAEU")) {
                    // e.g. country "fr" with build type "qaeu" resolves to "EU_QA5".
                    environment = "EU_QA5";
                } else if (buildType.equalsIgnoreCase("QA6")) {
                    environment = "EU_QA6";
                } else if (!buildType.equalsIgnoreCase("Custom")) {
                    // A Custom build keeps the initial "Custom"; any other unlisted type, Gamma
                    // included, gives null.
                    return null;
                }
            } else if (containsIgnoreCase(apacCountries, country)) {
                if (buildType.equalsIgnoreCase("Prod")) {
                    environment = "APAC_Prod";
                } else if (buildType.equalsIgnoreCase("Dev")) {
                    environment = "APAC_Dev";
                } else if (!buildType.equalsIgnoreCase("Custom")) {
                    // After Prod and Dev, a non-Custom type must be one of the five QA names
                    // below, or the result is null; Gamma has no APAC key.
                    if (buildType.equalsIgnoreCase("QA1")) {
                        environment = "APAC_QA1";
                    } else if (buildType.equalsIgnoreCase("QA2")) {
                        environment = "APAC_QA2";
                    } else if (buildType.equalsIgnoreCase("QA3")) {
                        environment = "APAC_QA3";
                    } else if (buildType.equalsIgnoreCase("QAEU")) {
                        environment = "APAC_QA5";
                    } else if (buildType.equalsIgnoreCase("QA6")) {
                        environment = "APAC_QA6";
                    } else
                        return null;
                }
            } else if (containsIgnoreCase(chinaCountries, country)) {
                // Same mapping as the APAC branch but with CHINA_ keys; only "CN" reaches it.
                if (buildType.equalsIgnoreCase("Prod")) {
                    environment = "CHINA_Prod";
                } else if (buildType.equalsIgnoreCase("Dev")) {
                    environment = "CHINA_Dev";
                } else if (!buildType.equalsIgnoreCase("Custom")) {
                    if (buildType.equalsIgnoreCase("QA1")) {
                        environment = "CHINA_QA1";
                    } else if (buildType.equalsIgnoreCase("QA2")) {
                        environment = "CHINA_QA2";
                    } else if (buildType.equalsIgnoreCase("QA3")) {
                        environment = "CHINA_QA3";
                    } else if (buildType.equalsIgnoreCase("QAEU")) {
                        environment = "CHINA_QA5";
                    } else if (buildType.equalsIgnoreCase("QA6")) {
                        environment = "CHINA_QA6";
                    } else
                        return null;
                }
            } else {
                // Default endpoints if the country is in none of the lists
                if (buildType.equalsIgnoreCase("Prod")) {
                    // Only this default branch accepts Gamma: country "US" with "Gamma" gives
                    // "Gamma", while "JP" with "Gamma" gives null.
                    environment = "Prod";
                } else if (buildType.equalsIgnoreCase("Dev")) {
                    environment = "Dev";
                } else if (buildType.equalsIgnoreCase("QA1")) {
                    environment = "QA1";
                } else if (buildType.equalsIgnoreCase("QA2")) {
                    environment = "QA2";
                } else if (buildType.equalsIgnoreCase("QA3")) {
                    environment = "QA3";
                } else if (buildType.equalsIgnoreCase("QAEU")) {
                    environment = "QAEU";
                } else if (buildType.equalsIgnoreCase("QA6")) {
                    environment = "QA6";
                } else if (buildType.equalsIgnoreCase("Gamma")) {
                    environment = "Gamma";
                } else if (!buildType.equalsIgnoreCase("Custom")) {
                    return null;
                }
            }

        } else {
            // With no debugPrefs no country is known, so even a Custom build returns null here.
            // Both callers test for Custom before calling, so Custom URLs still resolve.
            return null;
        }
        return environment;
    }

    public static String getApneaUrl() {
        return getBaseUrl() + "Learn/ApneaMobile";
    }

    public static String getAboutUrl() {
        return getBaseUrl() + "Help/AboutMobile";
    }


    /**
     * Linear, case-insensitive search. A null soughtFor never matches, because
     * equalsIgnoreCase(null) is false.
     */
    private static boolean containsIgnoreCase(List<String> list, String soughtFor) {
        for (String current : list) {
            if (current.equalsIgnoreCase(soughtFor)) {
                return true;
            }
        }
        return false;
    }
}
