/*
 * Adapter that shows each baseMenu as a row of the editor menu, with its background, icon and
 * label, and forwards taps to the item's onClick along with the owning fragment. Views are
 * recycled: the click listener is attached once per inflated row and finds its item through the
 * view tag, which getView refreshes on every call.
 */
package com.vellefen.emojistudio.editor.menu;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.vellefen.emojistudio.R;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter
{
    private final ArrayList< baseMenu > listData;
    private final LayoutInflater   layoutInflater;
    /**
     * Handed to every item's onClick, which uses it, for example, to start activities for a
     * result.
     */
    private Fragment fragment      = null;

    public MenuListAdapter( Context context, ArrayList< baseMenu > listData, Fragment frag )
    {
        this.listData       = listData;
        layoutInflater      = LayoutInflater.from( context );
        fragment            = frag;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final baseMenu  item = listData.get(position);

        if ( convertView == null )
        {
            convertView = layoutInflater.inflate(R.layout.editor_menu_item, null);
            convertView.setOnClickListener(
                    new View.OnClickListener( )
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // recycled views carry their current item in the tag
                            ( ( baseMenu )v.getTag( ) ).onClick( v, fragment );
                        }
                    } );
        }
        // The tag must be reset on recycled views too, or a reused row would fire the previous
        // item's action.
        convertView.setTag( item );

        ImageButton ib = ( ImageButton )convertView.findViewById(R.id.editor_menu_image);
        ib.setBackgroundResource(item.getBackgroundResource());
        // Logs the icon resource id just before it is applied.
        Crashlytics.log("MenuListAdapter.getView Source = " + item.getSrc());
        ib.setImageResource(item.getSrc());

        TextView tv = ( TextView )convertView.findViewById( R.id.editor_menu_text );
        tv.setText( item.getText( ) );

        return convertView;
    }
}
