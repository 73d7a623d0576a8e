/*
 * Shows the name and address of each AFBleDevice in a list, resolving the row layout and its view
 * ids by name through returnIdentityForView. The list is kept exactly as passed and may be null,
 * in which case the count is zero and no rows are built.
 */
package com.vallanor.impay.zaldalia.p27;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrebex.anf01.lib.bluetooth4.AFBleDevice;

import java.util.List;

public class AnfDeviceListAdapter extends BaseAdapter {
	private List<AFBleDevice> list;
	private Context mContext;
	/**
	 * A single holder shared across calls; it always refers to the views of the row most recently
	 * bound.
	 */
	private ViewHolder holder;

	public AnfDeviceListAdapter(List<AFBleDevice>  list, Context mContext) {
		super();
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Nothing in this class sets a tag on the inflated view, so the tag is null on reuse too
		// and this branch runs on every call, inflating a fresh row.
		if (convertView == null || convertView.getTag() == null) {
			// 打开指定的布局文件
			int devicemanager_list_adapter = returnIdentityForView("layout","p27_devicemanager_list_adapter");
			convertView = LayoutInflater.from(mContext).inflate(
					devicemanager_list_adapter, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(returnIdentityForView("id","devicemanager_list_adapter_name"));
			holder.address = (TextView) convertView
					.findViewById(returnIdentityForView("id",
							"devicemanager_list_adapter_address"));
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reached only when getCount is above zero, so the list is non-null here; name and address
		// are shown as returned, with no placeholder.
		holder.name.setText(list.get(position).getDeviceName());
		holder.address.setText(list.get(position).getAddress());
		return convertView;
	}
	/**
	 * 生成一个用来还回界面布局的标识符
	 */
	public int returnIdentityForView(String defType, String childName) {
		// Looks the resource up by name and type in the app's own package; returns 0 when none
		// matches.
		int identity = mContext.getResources().getIdentifier(childName, defType,
				mContext.getPackageName());
		return identity;
	}
	class ViewHolder {
		private TextView name;
		private TextView address;
	}
}
