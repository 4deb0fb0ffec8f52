/*
 * Menu-driven operations: duplicating, reordering, flipping, fade level and whether the menu is
 * visible.
 */
package com.vellefen.emojistudio.editor;

interface iMenuController
{
    void    duplicate( );
    void    bringToFront( );
    void    sendToBack( );
    void    flipHorizontal( );
    void    flipVertical( );
    void    setFade( int _fade );
    int     getFade( );
    boolean isMenuVisible( );
}
