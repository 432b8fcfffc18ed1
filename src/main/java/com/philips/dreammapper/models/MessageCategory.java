package com.philips.dreammapper.models;

/**
 * Groups related message types; every MessageType constant names one of these categories.
 */
public enum MessageCategory {
    LOW_USAGE,
    GOAL_ACHIEVED,
    REMINDER,
    INFO,
    SUMMARY,
    FIRST_NIGHT,
    RX,
    DATA_CONN_HELP,
    MODEM_HELP,
    EMAIL_UPDATED_BY_HCP,
    RECOMMENDATION
}
