/*
 * Lets a caller mark one item, by its index, as selected.
 */
package com.philips.dreammapper.controls;

public interface IndexSelectable {

    void setSelectedIndex(int index);

}
