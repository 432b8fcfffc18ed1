package com.philips.dreammapper.fragmentsupport;

/**
 * Carries the id of the button that led to a screen.
 */
public class FragmentMessage
{
    private int buttonId;

    public int getButtonId()
    {
        return buttonId;
    }

    public void setButtonId(int buttonId)
    {
        this.buttonId = buttonId;
    }
}
