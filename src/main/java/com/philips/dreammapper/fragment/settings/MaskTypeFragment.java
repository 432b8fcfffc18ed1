/*
 * Lists the mask types the user can choose from and opens the model list for the tapped type.
 * Inside FirstNightActivity, onCreate fetches mask data with MaskDataRequest while a progress
 * dialog shows. onDataLoaded then stores the result in AppUtils.cachedValue, broadcasts a menu
 * update and rebuilds the list. The list hides any type whose exclusions match that cached value,
 * and shows every type while nothing is cached.
 */
package com.philips.dreammapper.fragment.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.philips.dreammapper.R;
import com.philips.dreammapper.fragmentsupport.NavigableFragment;
import com.philips.dreammapper.fragmentsupport.AbstractBaseListFragment;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.fragmentsupport.NavigationHost;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.ShopLinks;
import com.philips.sleepmapper.activity.FirstNightActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.MaskDataListener;
import unnamed.MaskDataRequest;
import unnamed.MaskType;
import unnamed.MaskTypeAdapter;

public class MaskTypeFragment extends AbstractBaseListFragment
		implements NavigableFragment, MaskDataListener {

	/**
	 * Kept from onCreateView so that onDataLoaded, which may arrive later, can build a new
	 * adapter.
	 */
	private LayoutInflater inflater;
	private ProgressDialog progressDialog;

	public MaskTypeFragment() {
	}

	private void setupTitleBar(View view) {
		String title = getString(R.string.SCREEN_MASK_TYPE_TITLE);
		TextView text = (TextView) view.findViewById(R.id.title_bar);
		text.setText(title);
		((NavigationHost) getActivity()).setupAppTitle(false);
	}

	private void handleError(int error) {
		// Status 410 leads to the obsolete-server dialog, which appears only in
		// FirstNightActivity; every other status gets the generic HTTP error dialog.
		if (error == 410)
			showAbsoluteServerDialog();
		else
			showErrorDialog(error);
	}

	private void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private List<MaskType> getAllMaskTypes() {
		List<MaskType> types = new ArrayList<>();
		// getEnumConstants returns the constants in declaration order, which is the order the list
		// shows.
		Collections.addAll(types, MaskType.class.getEnumConstants());
		return types;
	}

	private List<MaskType> getAvailableMaskTypes() {
		List<MaskType> maskTypes = new ArrayList<MaskType>();
		List<MaskType> allMaskTypes = getAllMaskTypes();
		for (int i = 0; i < allMaskTypes.size(); i++) {

			// A type with no exclusions is always offered; otherwise it is hidden if any exclusion
			// equals the cached value, ignoring case. For example, exclusions {"x", "y"} with a
			// cached value of "Y" hide the type. Both callers run this only after cachedValue is
			// set, since the comparison is called on it.
			if (allMaskTypes.get(i).getExclusions() == null) {
				maskTypes.add(allMaskTypes.get(i));
			} else {

				boolean available = true;
				String[] list = allMaskTypes.get(i).getExclusions();

				for (String item : list) {
					if (AppUtils.cachedValue.equalsIgnoreCase(item)) {
						available = false;
					}
				}
				if (available) {
					maskTypes.add(allMaskTypes.get(i));
				}
			}
		}
		return maskTypes;
	}

	private void showAbsoluteServerDialog() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (getActivity() instanceof FirstNightActivity) {
				((FirstNightActivity) getActivity()).showObsoleteDialog();
			}
		}
	}

	private void showErrorDialog(int status) {
		Dialog dialog = unexpectedHttpError(status, true, true);
		dialogs.add(dialog);
	}

	private void showProgressDialog() {
		// The dialog is made once and then reused.
		if (progressDialog == null)
			progressDialog = createProgressDialog(false);
		progressDialog.show();
	}

	@Override
	public void onDataLoaded(String maskMapJson) {
		hideProgressDialog();
		{
			// The whole response string is cached, and the exclusion check compares against it as
			// one value.
			AppUtils.cachedValue = maskMapJson;
			ShopLinks.broadcastMenuUpdate();
			MaskTypeAdapter adapter = new MaskTypeAdapter(inflater, getAvailableMaskTypes());
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onRequestError(int error) {
		hideProgressDialog();
		handleError(error);
	}

	@Override
	public int navButtonId() {
		return message.getButtonId();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request is made only inside FirstNightActivity; elsewhere the list relies on
		// whatever AppUtils.cachedValue already holds.
		if (getActivity() instanceof FirstNightActivity) {
			showProgressDialog();
			MaskDataRequest task = new MaskDataRequest();
			task.load(this);
		}

	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.mask_type_model, null, false);

		// Filter only when a value is cached; with none, every type is shown.
		if (AppUtils.cachedValue != null) {
			MaskTypeAdapter adapter = new MaskTypeAdapter(this.inflater, getAvailableMaskTypes());
			setListAdapter(adapter);
		} else {
			MaskTypeAdapter adapter =
					new MaskTypeAdapter(this.inflater, new ArrayList<MaskType>(getAllMaskTypes()));
			setListAdapter(adapter);
		}

		setupTitleBar(view);
		return view;
	}

	@Override
	public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		MaskModelFragment fragment = new MaskModelFragment();
		fragment.setStackType(3);
		Bundle b = new Bundle();
		// The type is read from the adapter, so the position matches the filtered list actually on
		// screen.
		b.putSerializable("MaskType", (MaskType) l.getAdapter().getItem(position));
		fragment.setArguments(b);
		navigateTo(fragment);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setStackType(int stackType) {
		return;
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(false);
	}

	@Override
	public void setMessage(FragmentMessage message) {
		this.message = message;
	}

	public boolean isValidEmail(String email) {
		return false;
	}
}
