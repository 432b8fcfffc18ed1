package com.philips.dreammapper.fragmentsupport;

/**
 * Carries the id of the button that led to a screen, and the title text the screen shows.
 */
public class FragmentMessage
{
    private int buttonId;
    private String titleText;

    public int getButtonId()
    {
        return buttonId;
    }

    public void setButtonId(int buttonId)
    {
        this.buttonId = buttonId;
    }

    public String getTitleText()
    {
        return titleText;
    }

    public void setTitleText(String titleText)
    {
        this.titleText = titleText;
    }
}
