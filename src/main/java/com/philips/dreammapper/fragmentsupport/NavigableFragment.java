package com.philips.dreammapper.fragmentsupport;

/**
 * A screen the navigation host can show, given a message and a stack type.
 */
public interface NavigableFragment {

     int navButtonId();

     void setMessage(FragmentMessage message);

     void setStackType(int stackType);

     /**
      * Whether this screen, opened for a feed message, takes that message over, so the feed marks
      * it; most screens answer it as isValidEmail, and screens do unless they say otherwise.
      */
     default boolean handlesMessage(String messageId) {
          return isValidEmail(messageId);
     }

     default boolean isValidEmail(String messageId) {
          return true;
     }
}
