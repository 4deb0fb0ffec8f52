/*
 * Base for editor menu entries: holds the label, background drawable and icon drawable that the
 * menu list shows, plus a tap action that subclasses override.
 */
package com.vellefen.emojistudio.editor.menu;

import android.app.Fragment;
import android.view.View;

public abstract class baseMenu
{
    private final String    text;
    private final int       backgroundResource;
    private final int       src;

    /**
     * Package-private, so only subclasses in this package can create entries.
     */
    baseMenu( String _text, int _backgroundResource, int _src )
    {
        text               = _text;
        backgroundResource = _backgroundResource;
        src                = _src;
    }

    /**
     * The default tap does nothing.
     */
    public void onClick( View v, Fragment fragment )
    {
    }

    public String getText( )
    {
        return text;
    }

    public int getBackgroundResource( )
    {
        return backgroundResource;
    }

    public int getSrc( )
    {
        return src;
    }
}
