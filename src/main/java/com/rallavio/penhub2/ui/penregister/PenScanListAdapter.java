/*
 * Backs the scan result ListView with an in-memory list of PenScanResult rows, filled by addItem2
 * as devices are found and emptied by clearItems when a new scan is accepted. The fragment calls
 * notifyDataSetChanged after each change; getView then binds each row's name and address through a
 * PenScanViewHolder kept as the row view's tag.
 */
package com.rallavio.penhub2.ui.penregister;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallavio.lib.log.AppLog;
import com.rallavio.penhub2.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PenScanListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Raw list holding only PenScanResult entries; getView and the fragment's onItemClick cast
     * elements back to that type.
     */
    List items;
    
    public PenScanListAdapter( Context context ){
        this.context  = context;
        items = new ArrayList();
        
        for( int i = 0; i < modelNames.length; i++ ) {
        }
    }
    
    public void clearItems() {
        // removeAll given the list itself removes every element, leaving it empty.
        items.removeAll( items );
    }
    
    public void addItem2( PenScanResult item ) {
        // Linear search by address keeps one row per device: a second report of the same address
        // returns early, so the first name seen stays. Cost grows with the list size.
        Iterator<PenScanResult> iter = items.iterator();
        while( iter.hasNext() ) {
            PenScanResult pItem = iter.next();
            if( pItem.address.equals( item.address ) ) {
                return;
            }
        }
        
        items.add( item );
        AppLog.info("PenScanListAdapter", "#### BLE - addItem() - item of " + item.address + " is added. size is list is " + items.size() );
    }

    String modelNames[] = { 
            "AR6-AAP-GFN-1X", 
            "AR6-AAP-GFN-2X", 
            "AR6-AAP-GFN-3X", 
            "AR6-AAP-GFN-4X", 
            "AR6-AAP-GFN-5X", 
            "AR6-AAP-GFN-6X", 
            "AR6-AAP-GFN-7X", 
            "AR6-AAP-GFN-8X", 
            "AR6-AAP-GFN-9X", 
            "AR6-AAP-GFN-0X" 
            };
    
    String modelCodes[] = { 
            "IBIS-1X", 
            "IBIS-2X", 
            "IBIS-3X", 
            "IBIS-4X", 
            "IBIS-5X", 
            "IBIS-6X", 
            "IBIS-7X", 
            "IBIS-8X", 
            "IBIS-9X", 
            "IBIS-0X" 
            };
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.get( index );
    }

    @Override
    public long getItemId(int arg0) {
        // Returns 0 for every row; callers identify rows by position, as onItemClick does.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE  );
        // Only a new row view is inflated and has its views looked up; a recycled convertView
        // reuses the holder in its tag.
        if( convertView == null ){
            convertView = inflater.inflate(R.layout.pen_register_item, null );
            PenScanViewHolder holder = new PenScanViewHolder( this );
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_pen_scan_name );
            holder.serialView = (TextView)convertView.findViewById(R.id.tv_pen_scan_serial );
            
            convertView.setTag( holder );
        }
        
        PenScanViewHolder inHolder = (PenScanViewHolder) convertView.getTag();
        inHolder.nameView.setText( ((PenScanResult)items.get(position)).name );
        // The serial view shows the device's address.
        inHolder.serialView.setText( ((PenScanResult)items.get(position)).address );
        
        return convertView;
    }

}
