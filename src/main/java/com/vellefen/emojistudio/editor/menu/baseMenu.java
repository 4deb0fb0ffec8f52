package com.vellefen.emojistudio.editor.menu;

import android.app.Fragment;
import android.view.View;

/**
 * One menu row: label, background drawable and icon drawable ids; by default a tap does nothing.
 */
public abstract class baseMenu
{
    private final String    text;
    /**
     * Holds a drawable resource id despite its name; it is passed to setBackgroundResource.
     */
    private final int       backgroundColor;
    private final int       src;

    baseMenu( String _text, int _backgroundColor, int _src )
    {
        text            = _text;
        backgroundColor = _backgroundColor;
        src             = _src;
    }

    public void onClick( View v, Fragment fragment )
    {
    }

    public String getText( )
    {
        return text;
    }

    public int getBackgroundColor( )
    {
        return backgroundColor;
    }

    public int getSrc( )
    {
        return src;
    }
}
