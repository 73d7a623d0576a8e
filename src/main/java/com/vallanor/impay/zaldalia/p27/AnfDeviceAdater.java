/*
 * Backs a list view of scanned BLE devices kept in an ArrayList of AFBleDevice, showing each
 * device's name and address in a row layout looked up by name at run time. addDevice skips any
 * device whose address is already listed. clearList and resetClickPos refresh the view, but
 * addDevice and setList do not, so callers must call notifyDataSetChanged after them. clickPos
 * marks the single row whose progress bar is shown, and -1 means no row.
 */
package com.vallanor.impay.zaldalia.p27;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrebex.anf01.lib.bluetooth4.AFBleDevice;

import java.util.ArrayList;

public class AnfDeviceAdater extends BaseAdapter 
{
	private ArrayList<AFBleDevice> mList		=	null;
	private Context         mContext    = null;
	/**
	 * Set directly by callers and compared with the position in getView; -1 never matches, since
	 * positions start at 0.
	 */
	public int clickPos = -1;
	private LayoutInflater layoutInflater;

	
	public AnfDeviceAdater(Context context, ArrayList<AFBleDevice> list)
	{
		mContext    =   context;
		layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null list becomes an empty one so the count and lookups never see null; a non-null
		// list is kept as the same object, so changes the caller makes to it show up here.
		mList   					= list == null ? new ArrayList<AFBleDevice>():list ;
	}
	
	public void resetClickPos()
	{
		clickPos = -1;
		notifyDataSetChanged();
	}
	
	public void setList(ArrayList<AFBleDevice> list)
	{
		// Takes the list as given, without the constructor's null-to-empty replacement, and does
		// not refresh the view.
		mList = list;
	}
	
	public ArrayList<AFBleDevice> getDeviceList()
	{
		return mList;
	}

    /**
     * 添加信息到列中
     * */
    public void addDevice(AFBleDevice device)
    {
        // Linear scan by address with equals, so a device whose address is already listed is
        // ignored even if its name differs; each listed device's address must be non-null.
        boolean deviceFound = false;
        for(AFBleDevice listDev : mList)
        {
            if (listDev.getAddress().equals(device.getAddress()))
            { 
            	deviceFound = true;
            	break;
            }
        }
        if (!deviceFound)
        {
        	// Only appends; the view changes after the caller's notifyDataSetChanged.
        	mList.add(device);
        }
    }
    
    /**
     * 清空列表
     * */
    public void clearList()
    {
    	mList.clear();
    	notifyDataSetChanged();
    }

	
	@Override
	public int getCount() 
	{
		return mList.size();
	}

	@Override
	public AFBleDevice getItem(int position) 
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Holder holder = null;
		if (convertView == null) 
		{
			holder = new Holder();
			// The layout id is resolved by name from the app package on each inflation;
			// getIdentifier gives 0 when no such resource exists.
			int historyItem = mContext.getResources().getIdentifier("history_item", "layout", mContext.getPackageName());
			convertView = layoutInflater.inflate(historyItem, null);
			holder.txtContent   = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("content", "id", mContext.getPackageName()));
			holder.txtname      = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("name", "id", mContext.getPackageName()));
			holder.txtTitle     = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("first_letter", "id", mContext.getPackageName()));
			holder.progressBar1 = (ProgressBar) convertView.findViewById(mContext.getResources().getIdentifier("progressBar1", "id", mContext.getPackageName()));
			// Storing the holder lets recycled rows skip the findViewById lookups in the else
			// branch.
			convertView.setTag(holder);
		}
		else 
		{
			holder = (Holder) convertView.getTag();
		}
		AFBleDevice conperipher = mList.get(position);
        // The first-letter header is hidden on every row, recycled or new.
        holder.txtTitle.setVisibility(View.GONE);
        
        try 
        {
        	// A null, empty or "None" name shows the placeholder, and any exception while reading
        	// the name falls back to it as well.
        	if(conperipher.getDeviceName()==null||conperipher.getDeviceName().equals("")||conperipher.getDeviceName().equals("None"))
        	{
        		holder.txtname.setText("未知设备");
        	}else{
        		 holder.txtname.setText(conperipher.getDeviceName());
        	}
		} catch (Exception e) {
			holder. txtname.setText("未知设备");
		}
        holder.txtContent.setText(conperipher.getAddress());
        // Only the clicked row shows the bar; INVISIBLE rather than GONE keeps its space, so row
        // height stays the same.
        if (clickPos == position) 
		{
			holder.progressBar1.setVisibility(View.VISIBLE);
		} 
        else 
		{
			holder.progressBar1.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	private static class Holder
	{
		private TextView txtname;
		
		private TextView txtContent;
		
		private TextView txtTitle;
		
		private ProgressBar progressBar1;
	}

}
