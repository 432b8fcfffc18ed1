/*
 * Catalogues the message types, each tying a string id to an optional screen class, a
 * MessageCategory and three flags. getMessageById finds a type by id, ignoring case. getFragment
 * builds a new instance of the linked screen by reflection, or returns null when no screen is
 * linked or creation fails. Only the longer constructor sets the two Android string ids, which
 * otherwise stay -1.
 */
package com.philips.dreammapper.models;

import com.philips.dreammapper.fragmentsupport.NavigableFragment;
import com.philips.dreammapper.fragment.coaching.CoachingWebViewFragment;
import com.philips.dreammapper.fragment.coaching.FeedsNavigationWebViewFragment;
import com.philips.dreammapper.fragment.dataconnection.BluetoothHelpFragment;
import com.philips.dreammapper.fragment.dataconnection.ModemHelpFragment;
import com.philips.dreammapper.fragment.fng.FirstNightWebViewFragment;
import com.philips.dreammapper.fragment.goals.GoalsWebViewFragment;
import com.philips.dreammapper.fragment.settings.ChangeDeviceSerialNumberFragment;
import com.philips.dreammapper.fragment.settings.ContactPreferencesWebViewFragment;
import com.philips.dreammapper.utils.Logger;

public enum MessageType {
    /**
     * The booleans after the category are, in order, coachingMessage, swap and notification, so
     * MOTIVATION is a coaching message with swap and notification false.
     */
    MOTIVATION("MOTIVATESCREEN", CoachingWebViewFragment.class, MessageCategory.LOW_USAGE,  true, false, false),
    HEART_RISK("HEARTSCREEN", CoachingWebViewFragment.class, MessageCategory.LOW_USAGE, true, false, false),
    FEELINGS("FEELINGSCREEN", CoachingWebViewFragment.class, MessageCategory.LOW_USAGE, true, false, false),
    TROUBLESHOOTING("LWMASKSCREEN", FeedsNavigationWebViewFragment.class, MessageCategory.LOW_USAGE, true, false, false),
    CUSTOM_GOAL("GOALACHSCREEN", GoalsWebViewFragment.class, MessageCategory.GOAL_ACHIEVED, false, false, false),

    /**
     * The only entry that uses the eight-argument constructor; it passes -1 for both string ids,
     * the same as the default.
     */
    BLUETOOTH_HELP("BLUETOOTH_HELP", BluetoothHelpFragment.class, MessageCategory.LOW_USAGE, false, false, false, -1, -1),

    /**
     * With a null class, getFragment returns null for this entry and for the other null-class
     * entries below.
     */
    CLEAN_MASK("MASKSCREEN", null, MessageCategory.REMINDER,  false, false, true),
    HUMIDIFIER("HUMIDIFIERSCREEN", null, MessageCategory.REMINDER, false, false, true),
    TUBING("TUBINGSCREEN", null, MessageCategory.REMINDER, false, false, true),
    FILTER("DEVICESCREEN", null, MessageCategory.REMINDER, false, false, true),

    FOLLOWUP("FOLLOWUPSCREEN", null, MessageCategory.REMINDER, false, false, true),
    PRESCRIPTION("PRESCRIPTION", null, MessageCategory.RX, false, false, false),

    DATA_CONNECTION_HELP("DATACONNHELP", null, MessageCategory.DATA_CONN_HELP, true, false, false),

    MODEM_HELP("MODEMHELP", ModemHelpFragment.class, MessageCategory.MODEM_HELP, true, false, false),

    /**
     * Trigger alert mail ID has been updated by HCP.
     */
    EMAIL_UPDATED_BY_HCP("CONTACTPREFS", ContactPreferencesWebViewFragment.class, MessageCategory.EMAIL_UPDATED_BY_HCP, false, false, true),

    /**
     * EXTERNAL, RESEARCHOPTIN and GDPRMESSAGE all link the same contact-preferences screen class
     * and the RECOMMENDATION category.
     */
    EXTERNALMESSAGE("EXTERNAL", ContactPreferencesWebViewFragment.class, MessageCategory.RECOMMENDATION, false, false, true),
    OPT_IN ("RESEARCHOPTIN", ContactPreferencesWebViewFragment.class, MessageCategory.RECOMMENDATION, false, false, true),
    GDPR_CONSENT ("GDPRMESSAGE", ContactPreferencesWebViewFragment.class, MessageCategory.RECOMMENDATION, false, false, true),
    THERAPYDEVICESETTINGS ("THERAPYDEVICESETTINGS", ChangeDeviceSerialNumberFragment.class, MessageCategory.RECOMMENDATION, false, false, true),
    FIRST_NIGHT_GUIDE("FIRSTNIGHTGUIDE", FirstNightWebViewFragment.class, MessageCategory.RECOMMENDATION, false, false, true);

    private Class<? extends NavigableFragment> clazz;
    private String id;
    private MessageCategory category;

    private boolean coachingMessage;
    private boolean swap;
    private boolean notification;

    /**
     * Both default to -1, and only the eight-argument constructor overrides them.
     */
    private int androidStringId = -1, androidPopupStringId = -1;

    private MessageType(String id,
                        Class<? extends NavigableFragment> clazz,
                        MessageCategory category,
                        boolean coachingMessage,
                        boolean swap,
                        boolean notification) {

        this.clazz = clazz;
        this.id = id;
        this.category = category;
        this.coachingMessage = coachingMessage;
        this.swap = swap;
        this.notification = notification;
    }

    private MessageType(String id, Class<? extends NavigableFragment> clazz,
                        MessageCategory category,
                        boolean coachingMessage,
                        boolean swap,
                        boolean notification,
                        int androidStringId,
                        int androidPopupStringId) {

        this.clazz = clazz;
        this.id = id;
        this.category = category;
        this.coachingMessage = coachingMessage;
        this.swap = swap;
        this.notification = notification;
        this.androidStringId = androidStringId;
        this.androidPopupStringId = androidPopupStringId;
    }

    /**
     * Linear scan in declaration order. Every id is distinct, so at most one constant can match.
     */
    public static MessageType getMessageById(String id) {
        for (MessageType mt : MessageType.values()) {
            // Case-insensitive, so "heartscreen" returns HEART_RISK. A null or unknown id matches
            // nothing, and the method returns null.
            if (mt.id.equalsIgnoreCase(id)) {
                return mt;
            }
        }
        return null;
    }

    public MessageCategory getCategory() {
        return category;
    }


    public NavigableFragment getFragment() {
        if (clazz == null) {
            return null;
        }
        try {
            // Needs an accessible no-argument constructor and returns a new object on each call;
            // an exception thrown by that constructor itself is not caught here.
            return clazz.newInstance();
        } catch (IllegalAccessException e) {
            // Logs under the tag "SM-Detail", then falls through to return null.
            Logger.logError("SM-Detail", "Failed to create class " + clazz, e);
        } catch (InstantiationException e) {
            Logger.logError("SM-Detail", "Failed to create class " + clazz, e);
        }

        return null;
    }

    public String getId() {
        return id;
    }

    public boolean isSwap() {
        return swap;
    }
}
