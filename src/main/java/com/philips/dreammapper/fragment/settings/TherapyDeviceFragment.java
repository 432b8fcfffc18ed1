/*
 * Settings screen for the user's primary and secondary therapy devices, showing serial numbers,
 * model names, Bluetooth toggles and Wi-Fi rows. onCreateView loads the user from UserRepository
 * and wires three click listeners. Each listener picks primary or secondary by the clicked view's
 * id before navigating onward. Before navigating, the toggle and Wi-Fi listeners mark a device as
 * the active one and save the user. onBackPressed reloads the saved user and refreshes the
 * toggles, the texts and the enabled state of the secondary rows.
 */
package com.philips.dreammapper.fragment.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.philips.dreammapper.R;
import com.philips.dreammapper.controls.RobotoToggleButton;
import com.philips.dreammapper.fragment.dataconnection.BluetoothSetupFragment;
import com.philips.dreammapper.fragment.wifi.WiFiIntroductionFragment;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.fragmentsupport.NavigationHost;
import com.philips.dreammapper.fragmentsupport.SettingsMenuFragment;
import com.philips.dreammapper.models.ConnectionType;
import com.philips.dreammapper.models.RespironicsDevice;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.UserUtils;

import unnamed.ConnectionRequest;
import unnamed.RequestTask;
import unnamed.UserRepository;
import unnamed.UserStateHandler;

public class TherapyDeviceFragment extends SettingsMenuFragment {
	/**
	 * Created in onCreateView and used by the toggle listener to save the user.
	 */
	private UserRepository userStore;
	private RobotoToggleButton primaryToggle;
	private RobotoToggleButton secondaryToggle;
	private TextView primaryModelText;
	private TextView secondaryModelText;
	private TextView scondaryRowText;
	private TextView secondarySerialLabel;
	private TextView secondaryModelLabel;
	private RelativeLayout secondarySerialLayout;
	private TextView secondaryArrow;
	private TextView primarySerialText;
	private TextView secondarySerialText;
	/**
	 * Snapshot loaded in onCreateView and reloaded in onBackPressed; the listeners change it and
	 * save it.
	 */
	private RespironicsUser user;
	/**
	 * Opens ChangeDeviceSerialNumberFragment with a "Device" argument holding the localized
	 * primary or secondary label; any view other than the primary serial layout counts as
	 * secondary.
	 */
	private final View.OnClickListener serialClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FragmentMessage fragmentMessage = new FragmentMessage();
			ChangeDeviceSerialNumberFragment fragment = new ChangeDeviceSerialNumberFragment();
			fragment.myMessage = fragmentMessage;
			fragment.myStackType = 3;
			Bundle args = new Bundle();

			if (v.getId() == R.id.serialnum_primary_layout) {
				args.putString("Device", getString(R.string.SCREEN_THERAPY_DEVICE_PRIMARY_DEVICE_LABEL));
				fragment.setArguments(args);
				navigateTo(fragment);
			} else {
				args.putString("Device", getString(R.string.SCREEN_THERAPY_DEVICE_SECONDARY_DEVICE_LABEL));
				fragment.setArguments(args);
				navigateTo(fragment);
			}
		}
	};

	private final View.OnClickListener wifiClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FragmentMessage fragmentMessage = new FragmentMessage();
			WiFiIntroductionFragment fragment = new WiFiIntroductionFragment();
			fragment.myMessage = fragmentMessage;
			fragment.myStackType = 3;
			Bundle args = new Bundle();
			// A separate copy of the user is loaded here; the active device is set on this copy,
			// and this copy is the one saved.
			UserRepository userStore = new UserRepository();
			RespironicsUser user = userStore.getUser();

			if (v.getId() == R.id.wifi_primary_row_layout) {
				TherapyDeviceFragment.this.user.mDeviceConfigState.isPrimary = true;
				// The Wi-Fi screen gets an empty argument bundle.
				fragment.setArguments(args);
				user.mActiveDevice = user.mDeviceConfigState;
				userStore.saveUser(user);
				navigateTo(fragment);
			} else {
				TherapyDeviceFragment.this.user.mSecondaryDeviceConfigState.isPrimary = false;
				fragment.setArguments(args);
				user.mActiveDevice = user.mSecondaryDeviceConfigState;
				userStore.saveUser(user);
				navigateTo(fragment);
			}
		}
	};

	/**
	 * Android has already flipped a toggle's checked state when its click listener runs, so
	 * isChecked tells what the user just chose. Turning a toggle on marks that device active,
	 * saves the user and opens Bluetooth setup with the device as a Parcelable "Device" argument.
	 * Turning it off sends a SET_CONNECTION request with ConnectionType.SD instead.
	 */
	private final View.OnClickListener toggleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FragmentMessage fragmentMessage = new FragmentMessage();
			BluetoothSetupFragment fragment = new BluetoothSetupFragment(1);
			fragment.myMessage = fragmentMessage;
			fragment.myStackType = 3;
			Bundle args = new Bundle();

			if (v.getId() == R.id.primary_device_row_togglebutton) {
				if (primaryToggle.isChecked()) {
					user.mDeviceConfigState.isPrimary = true;
					args.putParcelable("Device", user.mDeviceConfigState);
					fragment.setArguments(args);
					user.mActiveDevice = user.mDeviceConfigState;
					userStore.saveUser(user);
					navigateTo(fragment);
				} else {
					ConnectionRequest request = new ConnectionRequest();
					request.handler = new UserStateHandler();
					request.connectionType = ConnectionType.SD;
					// The request carries primary set to true, which the secondary branch below
					// does not set.
					request.primary = true;
					request.action = ConnectionRequest.Action.SET_CONNECTION;
					RequestTask requestTask = new RequestTask(false, getActivity().getApplicationContext(), null, null);
					requestTask.execute(request);
				}
			}

			// A separate if rather than an else; each click matches at most one of the two toggle
			// ids.
			if (v.getId() == R.id.secondary_device_row_togglebutton) {
				if (secondaryToggle.isChecked()) {
					user.mSecondaryDeviceConfigState.isPrimary = false;
					args.putParcelable("Device", user.mSecondaryDeviceConfigState);
					fragment.setArguments(args);
					user.mActiveDevice = user.mSecondaryDeviceConfigState;
					userStore.saveUser(user);
					navigateTo(fragment);
				} else {
					ConnectionRequest request = new ConnectionRequest();
					request.handler = new UserStateHandler();
					request.connectionType = ConnectionType.SD;
					request.action = ConnectionRequest.Action.SET_CONNECTION;
					RequestTask requestTask = new RequestTask(false, getActivity().getApplicationContext(), null, null);
					requestTask.execute(request);
				}
			}

		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The user is reloaded from the repository before refreshing, so values saved after
		// onCreateView are shown.
		user = new UserRepository().getUser();
		showWifiSuccessDialog();
		updateSerialAndModelTexts();
		// The secondary rows are enabled only when UserUtils reports a device serial number for
		// the user.
		setSecondaryEnabled(UserUtils.hasDeviceSerialNumber(user));
	}

	/**
	 * Sets each toggle checked only when its device's connection type is BLUETOOTH, and enabled
	 * only when that device has a non-empty serial number.
	 */
	private void showWifiSuccessDialog() {
		if (user.mDeviceConfigState.getConnectionType() != null
				&& user.mDeviceConfigState.getConnectionType() == ConnectionType.BLUETOOTH)
			primaryToggle.setChecked(true);
		else
			primaryToggle.setChecked(false);

		if (user.mSecondaryDeviceConfigState.getConnectionType() != null
				&& user.mSecondaryDeviceConfigState.getConnectionType() == ConnectionType.BLUETOOTH)
			secondaryToggle.setChecked(true);
		else
			secondaryToggle.setChecked(false);

		// TextUtils.isEmpty is true for both null and "", so a device with no serial number gets a
		// disabled toggle.
		primaryToggle.setEnabled(!TextUtils.isEmpty(user.mDeviceConfigState.mCurrentDevice.pcmSerialNumber));
		secondaryToggle.setEnabled(!TextUtils.isEmpty(user.mSecondaryDeviceConfigState.mCurrentDevice.pcmSerialNumber));
	}

	private void updateSerialAndModelTexts() {
		primarySerialText.setText(user.mDeviceConfigState.mCurrentDevice.pcmSerialNumber);
		secondarySerialText.setText(user.mSecondaryDeviceConfigState.mCurrentDevice.pcmSerialNumber);
		primaryModelText.setText(user.mDeviceConfigState.mCurrentDevice.pcmModelName);
		secondaryModelText.setText(user.mSecondaryDeviceConfigState.mCurrentDevice.pcmModelName);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.device_info, null, false);
		userStore = new UserRepository();
		user = userStore.getUser();
		RelativeLayout serialPrimaryLayout = (RelativeLayout) view.findViewById(R.id.serialnum_primary_layout);
		// The secondary serial layout gets its click listener only from setSecondaryEnabled, not
		// here.
		secondarySerialLayout = (RelativeLayout) view.findViewById(R.id.serialnum_seconday_layout);
		serialPrimaryLayout.setOnClickListener(serialClickListener);
		primarySerialText = (TextView) view.findViewById(R.id.serial_number_primary_device_text_value);
		primaryModelText = (TextView) view.findViewById(R.id.model_name_primary_device_value);
		secondarySerialText = (TextView) view.findViewById(R.id.serial_number_secondary_device_text_value);
		secondaryModelText = (TextView) view.findViewById(R.id.model_name_secondary_device_value);
		primaryToggle = (RobotoToggleButton) view.findViewById(R.id.primary_device_row_togglebutton);

		secondaryToggle = (RobotoToggleButton) view.findViewById(R.id.secondary_device_row_togglebutton);

		primaryToggle.setOnClickListener(toggleClickListener);
		secondaryToggle.setOnClickListener(toggleClickListener);

		scondaryRowText = (TextView) view.findViewById(R.id.secondary_device_row_text_lb);
		secondaryModelLabel = (TextView) view.findViewById(R.id.model_name_secondary_device_text_lb);
		secondarySerialLabel = (TextView) view.findViewById(R.id.serial_number_secondary_device_text_lb);
		secondaryArrow = (TextView) view.findViewById(R.id.arrow_next_secondary_frgmnet);
		setupTitleBar(view);
		showWifiRows(view);
		return view;
	}

	@Override
	public void setStackType(int stackType) {
		this.myStackType = stackType;
	}

	private void setupTitleBar(View view) {
		((NavigationHost) getActivity()).setupAppTitle(false);

		TextView text = (TextView) view.findViewById(R.id.title_bar);
		text.setText(getString(R.string.SCREEN_THERAPY_DEVICE_TITLE));
	}

	/**
	 * Uses the normal label colour when enabled and the disabled colour otherwise. When disabled
	 * it removes the click listener, so the secondary serial screen can't be opened. Does nothing
	 * while the fragment is detached, since the colours need the activity.
	 */
	private void setSecondaryEnabled(boolean enabled) {
		if (getActivity() != null) {
			int id = enabled ? R.color.pinned_list_setting_item_label : R.color.text_color_disabled;
			secondarySerialLabel.setTextColor(ContextCompat.getColor(getActivity(), id));
			secondaryArrow.setTextColor(ContextCompat.getColor(getActivity(), id));
			secondaryModelLabel.setTextColor(ContextCompat.getColor(getActivity(), id));
			scondaryRowText.setTextColor(ContextCompat.getColor(getActivity(), id));
			secondarySerialLayout.setOnClickListener(enabled ? serialClickListener : null);

		}
	}

	/**
	 * A Wi-Fi row, with its divider, is shown only for a device that is Wi-Fi upgradable or built
	 * with Wi-Fi. Both rows share wifiClickListener, which tells them apart by id. Rows for other
	 * devices keep their layout visibility.
	 */
	private void showWifiRows(View view) {
		RespironicsDevice primaryDevice = user.mDeviceConfigState.mCurrentDevice;

		if (primaryDevice.isWifiUpgradable || primaryDevice.builtWithWifi) {
			RelativeLayout wifiPrimaryRowLayout = (RelativeLayout) view.findViewById(R.id.wifi_primary_row_layout);
			view.findViewById(R.id.horizontal_line).setVisibility(View.VISIBLE);
			wifiPrimaryRowLayout.setVisibility(View.VISIBLE);
			wifiPrimaryRowLayout.setOnClickListener(wifiClickListener);
		}

		RespironicsDevice secondaryDevice = user.mSecondaryDeviceConfigState.mCurrentDevice;
		if (secondaryDevice.isWifiUpgradable || secondaryDevice.builtWithWifi) {
			RelativeLayout wifiSecondaryRowLayout = (RelativeLayout) view.findViewById(R.id.wifi_secondary_row_layout);
			wifiSecondaryRowLayout.setVisibility(View.VISIBLE);
			view.findViewById(R.id.divider_secondary_wifi).setVisibility(View.VISIBLE);
			wifiSecondaryRowLayout.setOnClickListener(wifiClickListener);
		}
	}
}
