/*
 * Text sticker that wraps a string with a StaticLayout inside its rect, optionally over a
 * background bitmap decoded from resourceId. Initialize must run first, because it creates
 * textPaint and rect, which the setters, Render and touchEvent all use. Render refits the text
 * size to the rect on every draw. When resourceId is 0, setTextString instead sizes the rect to
 * the wrapped text, and both methods keep lastHeight up to date. A tap on an unselected bubble
 * opens the text properties menu, and a tap on a corner handle of the selected bubble brings back
 * the main menu.
 */
package com.vellefen.emojistudio.editor;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import com.vellefen.emojistudio.R;

import java.lang.ref.WeakReference;

public class TextBubble
        extends Sticker
{
    /**
     * A single space stands for no text: setTextString maps null and empty input to it, so a
     * layout always has at least one line.
     */
    private String textString = " ";
    /**
     * Drawable id of the background bitmap; 0 marks a text-only bubble, which has no inset, gets
     * its rect from the text and records lastHeight.
     */
    int resourceId = 0;
    /**
     * Render overwrites this paint's text size while fitting, so setTextSize only sets where the
     * next fit starts, and the properties menu reports the last fitted size.
     */
    private Paint textPaint = null;
    /**
     * Sent to the text properties menu as textFont; setTypeface updates it together with the
     * paint's typeface.
     */
    private String fontName = null;

    public TextBubble( int _resourceId )
    {
        // No bitmap is passed here, because Initialize decodes it from resourceId.
        super( null );
        resourceId = _resourceId;
    }

    @Override
    public void Initialize( Activity _activity, EditorView _editor )
    {
        super.Initialize( _activity, _editor );

        // Held weakly so the bubble does not keep the activity alive; touchEvent dereferences it
        // to reach the fragment manager.
        activity = new WeakReference< Activity >( _activity );

        fontName = "Calibri";
        Typeface font = Typeface.createFromAsset( _activity.getAssets( ), "fonts/" + fontName + ".ttf" );
        textPaint = new Paint( );
        textPaint.setTypeface( font );
        // Scaled by screen density, e.g. 40 becomes 80 pixels at density 2; touchEvent divides the
        // density back out.
        textPaint.setTextSize( 40 * editor.getDensity( ) );
        textPaint.setColor( Color.BLACK );
        textPaint.setAntiAlias( true );
        textPaint.setDither( true );
        textPaint.setFilterBitmap( true );

        // The bitmap's size seeds the rect, centred on the editor bitmap; a resourceId of 0 decodes
        // to no bitmap, and the rect starts empty at the centre until setTextString sizes it.
        assetBitmap = BitmapFactory.decodeResource( _activity.getResources( ), resourceId );
        int width = assetBitmap != null ? assetBitmap.getWidth( ) : 0;
        int height = assetBitmap != null ? assetBitmap.getHeight( ) : 0;
        float x = editor.bitmapWidth( ) / 2 - width / 2;
        float y = editor.bitmapHeight( ) / 2 - height / 2;
        rect = new RectF( x, y, x + width, y + height );
    }

    @Override
    public void Render( Canvas canvas, boolean offScreen )
    {
        super.Render( canvas, offScreen );

        // Rotation pivots on the rect centre and is applied only when rotateAngle is nonzero, so
        // rotateOffset alone has no effect; the restore below is guarded the same way to keep save
        // and restore paired.
        if( rotateAngle != 0 )
        {
            canvas.save( );
            canvas.rotate( rotateAngle + rotateOffset, rect.centerX( ), rect.centerY( ) );
        }

        // The inset is 20% of the rect width when there is a background bitmap, e.g. a 200 wide rect
        // leaves 160 for text.
        float inset = 0.0f;
        if( resourceId != 0 )
            inset = rect.width( ) * 0.2f;
        TextPaint measurePaint = new TextPaint( textPaint );
        // Lines wrap at the rect width less the inset and are centred; the layout height is then
        // compared with the rect height less the same inset.
        StaticLayout measureStaticLayout = new StaticLayout( textString,
                measurePaint,
                ( int )( rect.width( ) - inset ),
                Layout.Alignment.ALIGN_CENTER,
                1.0f,
                1.0f,
                true );
        // Shrinking steps the size down one pixel at a time from the current size, e.g. 80, 79,
        // 78, and stops at the first layout shorter than the available height; at size 1 the loop
        // ends whatever the height.
        if( measureStaticLayout.getHeight( ) > rect.height( ) - inset )  // height too large
        {
            for( int i = ( int )textPaint.getTextSize( ); i > 0; --i )
            {
                textPaint.setTextSize( i );
                measurePaint = new TextPaint( textPaint );
                measureStaticLayout = new StaticLayout( textString,
                        measurePaint,
                        ( int )( rect.width( ) - inset ),
                        Layout.Alignment.ALIGN_CENTER,
                        1.0f,
                        1.0f,
                        true );
                if( measureStaticLayout.getHeight( ) < rect.height( ) - inset )
                    break;
            }
        }
        // Growing steps the size up one pixel at a time and stops at the first layout taller than
        // the available height.
        if( measureStaticLayout.getHeight( ) < rect.height( ) - inset )     // height too small
        {
            for( int i = ( int )textPaint.getTextSize( ); i > 0; ++i )
            {
                textPaint.setTextSize( i );
                measurePaint = new TextPaint( textPaint );
                measureStaticLayout = new StaticLayout( textString,
                        measurePaint,
                        ( int )( rect.width( ) - inset ),
                        Layout.Alignment.ALIGN_CENTER,
                        1.0f,
                        1.0f,
                        true );
                if( measureStaticLayout.getHeight( ) > rect.height( ) - inset )
                    break;
            }
        }

        canvas.save( );
        // Text starts at the left edge plus half the inset and is centred vertically, e.g. a
        // layout 100 high in a rect centred at 300 starts at 250.
        canvas.translate( rect.left + inset / 2.0f, rect.centerY( ) - measureStaticLayout.getHeight( ) / 2 );
        measureStaticLayout.draw( canvas );
        canvas.restore( );

        if( rotateAngle != 0 )
        {
            canvas.restore( );
        }

        // Only text-only bubbles record the drawn height, the same value setTextString computes.
        if( resourceId == 0 )
            lastHeight = measureStaticLayout.getHeight( );
    }

    public void setTypeface( Typeface typeface, String fontName )
    {
        this.fontName = fontName;
        textPaint.setTypeface( typeface );
        // Each setter asks the editor to redraw so the change shows at once.
        editor.NeedsRender( );
    }

    public void setTextColor( int textColor )
    {
        textPaint.setColor( textColor );
        editor.NeedsRender( );
    }

    public void setTextSize( int textSize )
    {
        // Takes density-independent units; Render may still change the size when it fits the text.
        textPaint.setTextSize( editor.getDensity( ) * textSize );
        editor.NeedsRender( );
    }

    public void setTextString( String _textString )
    {
        if( _textString == null || _textString.equals( "" ) )
            _textString = " ";

        // Leaving the placeholder resets lastHeight; a text-only bubble recomputes it below.
        if( textString.equals( " " ) )
            lastHeight = 0;

        textString = _textString;

        if( resourceId == 0 )
        {
            // Wraps at 65% of the editor bitmap width; getWidth returns that wrap width, so on a
            // 1000 wide bitmap the rect spans 175 to 825.
            float newWidth = ( float )( editor.bitmapWidth( ) * 0.65 );

            TextPaint measurePaint = new TextPaint( textPaint );
            StaticLayout measureStaticLayout = new StaticLayout( textString,
                    measurePaint,
                    ( int )newWidth,
                    Layout.Alignment.ALIGN_CENTER,
                    1.0f,
                    1.0f,
                    true );

            lastHeight = measureStaticLayout.getHeight( );

            // The rect keeps its old vertical centre and takes the layout height, so the bubble
            // grows evenly up and down.
            rect = new RectF( ( editor.bitmapWidth( ) - measureStaticLayout.getWidth( ) ) / 2,
                    rect.centerY( ) - lastHeight / 2,
                    ( editor.bitmapWidth( ) + measureStaticLayout.getWidth( ) ) / 2,
                    rect.centerY( ) + lastHeight / 2
            );
        }
        editor.NeedsRender( );
    }

    public String getTextString( )
    {
        return textString;
    }

    @Override
    public boolean touchEvent( View v, MotionEvent event )
    {
        int action = event.getActionMasked( );
        switch( action )
        {
            case ( MotionEvent.ACTION_DOWN ):
            {
                int index = event.getActionIndex( );
                // Dividing by the editor scale turns view coordinates into bitmap coordinates, the
                // space rect is kept in.
                float x = event.getX( index ) / editor.mScale;
                float y = event.getY( index ) / editor.mScale;

                RectF useRect = new RectF( rect );
                if( rotateAngle != 0 )
                {
                    // A rotated bubble is hit-tested against the axis-aligned bounds of its
                    // rotated rect, so taps a little outside the tilted corners still count.
                    Matrix matrix = new Matrix( );
                    matrix.setRotate( rotateAngle + rotateOffset, rect.centerX( ), rect.centerY( ) );
                    matrix.mapRect( useRect );
                }

                if( useRect.contains( x, y ) && editor.SelectedElement != this )
                {
                    // selecting Text Menu
                    Fragment editorMenu = new EditorTextPropsMenuFragment( );
                    FragmentManager fm = activity.get( ).getFragmentManager( );
                    Bundle args = new Bundle( );
                    // Density is divided out to send back the unscaled size, e.g. 80 pixels at
                    // density 2 is sent as 40.
                    args.putFloat( "textSize", textPaint.getTextSize( ) / editor.getDensity( ) );
                    args.putInt( "textColor", textPaint.getColor( ) );
                    args.putString( "textFont", fontName );
                    args.putBoolean( "showGlow", true );
                    editorMenu.setArguments( args );
                    fm.beginTransaction( )
                            .replace( R.id.editor_menu, editorMenu )
                            .commit( );
                }
            }
        }

        // While the bubble is selected, the handle checks run for every action, not only for down.
        if( editor.SelectedElement == this )
        {
            float x = event.getX( ) / editor.mScale;
            float y = event.getY( ) / editor.mScale;

            // Handles extend 15 density units each way, converted to bitmap units: at density 2
            // and scale 0.5 that is 60, giving a 120 square around each top corner.
            float itemWidth = 15.0f / editor.mScale * editor.getDensity( );

            RectF deleteRect = new RectF(
                    rect.left - itemWidth,
                    rect.top - itemWidth,
                    rect.left + itemWidth,
                    rect.top + itemWidth
            );
            RectF okRect = new RectF(
                    rect.right - itemWidth,
                    rect.top - itemWidth,
                    rect.right + itemWidth,
                    rect.top + itemWidth
            );

            // A tap on either the top-left or the top-right handle replaces the editor_menu
            // container with the main editor menu.
            if( deleteRect.contains( x, y ) ||
                    okRect.contains( x, y ) )
            {
                Fragment editorMenu = new EditorMainMenuFragment( );
                FragmentManager fm = activity.get( ).getFragmentManager( );
                fm.beginTransaction( )
                        .replace( R.id.editor_menu, editorMenu )
                        .commit( );
            }
        }

        // Sticker's touch handling always runs afterwards, whatever happened above.
        return super.touchEvent( v, event );
    }
}
