package com.bradavia.jjh.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.utils.PermissionsUtils;

import java.util.Set;

/**
 * 选择蓝牙设备
 */
public class BluetoothActivity extends BaseActivity {
	/**
	 * 配对好的设备
	 */
	private ListView lv_matching;

	/**
	 * 附近的设备
	 */
	private ListView lv_nearby;

	/**
	 * 配对好的设备
	 */
	private TextView tv_matching;

	/**
	 * 附近的设备
	 */
	private TextView tv_nearby;

	/**
	 * 搜索
	 */
	private Button btn_scan;

	/**
	 * 配对好的的适配器
	 */
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	/**
	 * 附近的设备的适配器
	 */
	private ArrayAdapter<String> mNewDevicesArrayAdapter;
	/**
	 * 蓝牙适配器
	 */
	private BluetoothAdapter mBtAdapter;

	private PermissionsUtils pu;

	/**
	 * Key of the result extra that carries the chosen device address.
	 */
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	@Override
	protected void setView() {
		setContentView(R.layout.activity_bluetooth);

		setTitleText("蓝牙设备");
		setOnback(this);
		// The result defaults to cancelled, so leaving without a pick returns RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
	}

	@Override
	protected void initView() {
		tv_matching = (TextView) findViewById(R.id.tv_matching);
		tv_nearby = (TextView) findViewById(R.id.tv_nearby);

		lv_matching = (ListView) findViewById(R.id.lv_matching);
		lv_nearby = (ListView) findViewById(R.id.lv_nearby);

		btn_scan = (Button) findViewById(R.id.btn_scan);
	}

	@Override
	protected void initData() {
		pu = new PermissionsUtils(BluetoothActivity.this);

		btn_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scanning starts only when pu.location() returns true. mBtAdapter is assigned in
				// formatContent.
				if (pu.location()) { // 获取定位权限
					btn_scan.setText("正在扫描设备...");
					btn_scan.setEnabled(false);
					tv_nearby.setVisibility(View.VISIBLE);

					// A scan already running is cancelled before a new one starts.
					if (mBtAdapter.isDiscovering()) {
						mBtAdapter.cancelDiscovery();
					}
					mNewDevicesArrayAdapter.clear();
					if (!mBtAdapter.startDiscovery()) {
						btn_scan.setEnabled(true);
						btn_scan.setText("扫描");
					}
				}
			}
		});
		
		// Initialize array adapters. One for already paired devices and
		// one for newly discovered devices
		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.lv_bluetoolsname);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.lv_bluetoolsname);

		// Find and set up the ListView for paired devices
		lv_matching.setAdapter(mPairedDevicesArrayAdapter);
		lv_matching.setOnItemClickListener(mDeviceClickListener);

		// Find and set up the ListView for newly discovered devices
		lv_nearby.setAdapter(mNewDevicesArrayAdapter);
		lv_nearby.setOnItemClickListener(mDeviceClickListener);
	}

	@Override
	protected void formatContent() {
		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// One receiver handles both found and finished broadcasts. It is unregistered in
		// onDestroy.
		this.registerReceiver(mReceiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// Get a set of currently paired devices
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

		// If there are paired devices, add each one to the ArrayAdapter
		if (pairedDevices.size() > 0) {
			tv_matching.setVisibility(View.VISIBLE);

			for (BluetoothDevice device : pairedDevices) {
				mPairedDevicesArrayAdapter.add(device.getName() + "\n"
						+ device.getAddress());
			}
		} else {
			mPairedDevicesArrayAdapter.add("没有匹配的设备");
		}
	}

	/**
	 * 点击设备后返回其地址
	 */
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> av, View v, int position,
				long length) {
			// 节约资源： 设备发现是一项耗费资源的过程.所以，
			// 在准备进行设备查找时，你应该总是先使用cancelDiscovery()来停止查找过程
			// 然后再进行完成连接工作.如果已经知道最终需要连接的设备，那就没有必要进行查找动作
			// 因为它会和连接过程同时进行，严重影响连接的速度.
			mBtAdapter.cancelDiscovery();

			// Get the device MAC address, which is the last 17 chars in the
			// View
			String info = ((TextView) v).getText().toString();
			if (!info.contains("\n")) return; // 占位行"没有匹配的设备"等，不是设备

			// Each entry is built as name, newline, address. The address is the 17-character
			// colon-separated MAC at the end.
			String address = info.substring(info.length() - 17);

			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

			// Set result and finish this Activity
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	// The BroadcastReceiver that listens for discovered devices and
	// resets the scan button when discovery is finished
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// If it's already paired, skip it, because it's been listed
				// already
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					mNewDevicesArrayAdapter.add(device.getName() + "\n"
							+ device.getAddress());
				}
				// When discovery is finished, reset the scan button
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// A placeholder entry is shown when the scan found no unpaired device.
				if (mNewDevicesArrayAdapter.getCount() == 0) {
					mNewDevicesArrayAdapter.add("没有找到附近的设备");
				}
				btn_scan.setEnabled(true);
				btn_scan.setText("扫描");
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Make sure we're not doing discovery anymore
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
		// Unregister broadcast listeners
		this.unregisterReceiver(mReceiver);
	}
}
