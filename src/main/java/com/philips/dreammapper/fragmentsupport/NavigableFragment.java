package com.philips.dreammapper.fragmentsupport;

/**
 * A screen the navigation host can show, given a message and a stack type.
 */
public interface NavigableFragment {

     int navButtonId();

     void setMessage(FragmentMessage message);

     void setStackType(int stackType);
}
