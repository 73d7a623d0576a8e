/*
 * Lists nearby Bluetooth devices of one reader model, showing only a name per row. Items are
 * stored as plain objects, and the BLUE_DEV_TYPES value given at construction decides the class
 * each item is cast to when drawn: A80 and M60 use BluetoothIBridgeDevice; ANF01, G30 and AF60 use
 * AFBleDevice; DYNAMIC_P27 and DYNAMIC_P84 use DcBleDevice; M188, M198, M360, M361 and ZF200 use
 * the platform BluetoothDevice. addDev adds without checking for duplicates, and clearList and
 * resetClickPos refresh the view while addDev and setList do not.
 */
package com.vallanor.impay.zaldalia.p27;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrebex.anf01.lib.bluetooth4.AFBleDevice;
import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.vallanor.impay.zaldalia.p27.P27Activity.BLUE_DEV_TYPES;
import com.jhl.bluetooth.ibridge.BluetoothIBridgeDevice;

import java.util.ArrayList;
import java.util.List;

public class BlueConnectDeviceAdater extends BaseAdapter {
	private List<Object> mList = null;
	private Context mContext = null;
	/**
	 * Set and reset for callers; getView in this class does not read it.
	 */
	public int clickPos = -1;
	private LayoutInflater layoutInflater;
	/**
	 * Fixed at construction; every added item must be of the class this type maps to in getView.
	 */
	private BLUE_DEV_TYPES mType;

	public BlueConnectDeviceAdater(Context context, BLUE_DEV_TYPES mType,
			ArrayList<Object> list) {
		mContext = context;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null list becomes an empty one, so the count and add never see null.
		mList = list == null ? new ArrayList<Object>() : list;
		this.mType = mType;
	}

	/**
	 * 生成一个用来还回界面布局的标识符
	 */
	public int returnIdentityForView(String defType, String childName) {
		// getIdentifier returns 0 when no resource of that name and type exists in the app
		// package.
		int identity = mContext.getResources().getIdentifier(childName, defType,
				mContext.getPackageName());
		return identity;
	}

	public void resetClickPos() {
		clickPos = -1;
		notifyDataSetChanged();
	}

	public void setList(List<Object> list) {
		mList = list;
	}

	public List<Object> getDeviceList() {
		return mList;
	}

	/**
	 * 清空列表
	 * */
	public void clearList() {
		mList.clear();
		notifyDataSetChanged();
	}

	/**
	 * No duplicate check and no refresh, so adding the same device twice lists it twice once the
	 * view is refreshed.
	 */
	public void addDev(Object dev) {
		mList.add(dev);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			int connectItem = returnIdentityForView("layout",
					"blue_list_connect_item");
			convertView = layoutInflater.inflate(connectItem, null);
			int idName = returnIdentityForView("id", "name");
			holder.name = (TextView) convertView.findViewById(idName);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Any failure here, such as a ClassCastException when an item does not match mType or a
		// NullPointerException when mType is null, shows the placeholder instead.
		try {
			// Only the iBridge and AFBleDevice branches replace a null, empty or "None" name; the
			// others show the name exactly as returned. A type that matches no branch leaves the
			// name unset, so a recycled row keeps its old text.
			if (mType.equals(BLUE_DEV_TYPES.A80)
					|| mType.equals(BLUE_DEV_TYPES.M60)) {
				BluetoothIBridgeDevice bridgeDevice = (BluetoothIBridgeDevice) mList
						.get(position);
				if (bridgeDevice.getDeviceName() == null
						|| bridgeDevice.getDeviceName().equals("")
						|| bridgeDevice.getDeviceName().equals("None")) {
					holder.name.setText("未知设备");
				} else {
					holder.name.setText(bridgeDevice.getDeviceName());
				}

			} else if (mType.equals(BLUE_DEV_TYPES.ANF01)
					|| mType.equals(BLUE_DEV_TYPES.G30)
					|| mType.equals(BLUE_DEV_TYPES.AF60)) {
				AFBleDevice afBleDevice = (AFBleDevice) mList.get(position);
				if (afBleDevice.getDeviceName() == null
						|| afBleDevice.getDeviceName().equals("")
						|| afBleDevice.getDeviceName().equals("None")) {
					holder.name.setText("未知设备");
				} else {
					holder.name.setText(afBleDevice.getDeviceName());
				}
			} else if (mType.equals(BLUE_DEV_TYPES.DYNAMIC_P27)
					|| mType.equals(BLUE_DEV_TYPES.DYNAMIC_P84)) {
				DcBleDevice dcBleDevice = (DcBleDevice) mList.get(position);
				holder.name.setText(dcBleDevice.getDeviceName());
			} else if (mType.equals(BLUE_DEV_TYPES.M188)
					|| mType.equals(BLUE_DEV_TYPES.M198)
					|| mType.equals(BLUE_DEV_TYPES.M360)
					|| mType.equals(BLUE_DEV_TYPES.M361)) {
				BluetoothDevice device = (BluetoothDevice) mList
						.get(position);
				holder.name.setText(device.getName());
			} else if (mType.equals(BLUE_DEV_TYPES.ZF200)) {
				BluetoothDevice device = (BluetoothDevice) mList
						.get(position);
				holder.name.setText(device.getName());
			}
		} catch (Exception e) {
			holder.name.setText("未知设备");
		}
		return convertView;
	}

	private static class Holder {

		private TextView name;
	}
}
