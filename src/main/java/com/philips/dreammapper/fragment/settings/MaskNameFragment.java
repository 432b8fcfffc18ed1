/*
 * Shows one mask's picture and lets the user set it as their mask, asking for confirmation first
 * when the mask is unsupported. The mask comes from the "MaskName" argument, and the selection
 * goes to a RequestPresenter. The presenter reports back through the DeviceSettingsView methods:
 * show or hide the progress dialog, an error status, or success. On success the fragment either
 * continues the first-night flow or pops the home back stack.
 */
package com.philips.dreammapper.fragment.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.MessageDialog;
import com.philips.dreammapper.fragment.fng.FirstNightWebViewFragment;
import com.philips.dreammapper.fragmentsupport.AbstractBaseFragment;
import com.philips.dreammapper.fragmentsupport.BaseActivity;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.fragmentsupport.NavigationHost;
import com.philips.sleepmapper.activity.FirstNightActivity;
import com.philips.sleepmapper.activity.HomePannelActivity;

import unnamed.Mask;

public class MaskNameFragment extends AbstractBaseFragment implements DeviceSettingsView {
	
	private Mask mask;
	/**
	 * Created in onCreate, cleared in onDestroyView and created again in onCreateView if it is
	 * null, so it exists whenever the view does.
	 */
	private RequestPresenter callback;
	private ProgressDialog progressDialog;

	private void setupTitleBar(View view) {
		String title = getString(mask.nameResId);
		TextView text = (TextView) view.findViewById(R.id.title_bar);
		text.setText(title);
		((NavigationHost) getActivity()).setupAppTitle(false);
	}

	private void notifyMaskSelected(Mask mask) {
		// A selection is dropped without notice when the fragment is detached or the callback has
		// been cleared.
		if (getActivity() != null) {
			if (callback != null) {
				callback.submitRequest(mask);
			}
		}
	}

	@Override
	public void onSuccess() {
		// Inside FirstNightActivity the next step is the first-night web page with an empty
		// message; any other host is cast to HomePannelActivity and its back stack is popped to 3.
		if (getActivity() instanceof FirstNightActivity) {
			FirstNightWebViewFragment fragment = new FirstNightWebViewFragment();
			fragment.myMessage = new FragmentMessage();
			navigateTo(fragment);
		} else {
			((HomePannelActivity) getActivity()).popBackStackTo(3);
		}
	}

	@Override
	public void showError(int status) {
		unexpectedHttpError(status, true, false);

	}

	@Override
	public void showProgressDialog() {
		// The dialog is fetched from the host activity on each call and is shown only if it is not
		// already on screen.
		progressDialog = ((BaseActivity) getActivity()).getProgressDialog(false);
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	@Override
	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callback = new RequestPresenter(this);
		if (getArguments() != null && getArguments().getSerializable("MaskName") != null) {
			mask = (Mask) getArguments().getSerializable("MaskName");
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.mask_name, null, false);
		if (callback == null) {
			callback = new RequestPresenter(this);
		}
		if (mask != null) {
			ImageView maskImg = (ImageView) view.findViewById(R.id.mask_image);
			maskImg.setBackgroundResource(mask.imageResId);
		}
		Button myMaskBtn = (Button) view.findViewById(R.id.set_my_mask);
		myMaskBtn.setOnClickListener(v -> {
			if (mask != null) {
				// An unsupported mask is submitted only through the listener given to the warning
				// dialog, after the user confirms; a supported mask is submitted at once.
				if (mask.isUnsupported()) {
					View.OnClickListener listener = v1 -> notifyMaskSelected(mask);

					MessageDialog.create(getActivity(), -1, R.string.ALERT_UNSUPPORTED_MASK_MESSAGE,
							R.drawable.icon_launcher, R.string.ALERT_CONTINUE_BUTTON,
							R.string.ALERT_CANCEL_BUTTON, listener, false).show();
				} else {
					notifyMaskSelected(mask);
				}
			}
		});
		// The title comes from mask.nameResId, so this step expects the "MaskName" argument to
		// have been set.
		setupTitleBar(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		callback = null;
		super.onDestroyView();
	}

	@Override
	public void setStackType(int stackType) {
		this.myStackType = stackType;
	}

	@Override
	public void setHasOptionsMenu(boolean hasMenu) {
		super.setHasOptionsMenu(true);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(false);
	}
}
