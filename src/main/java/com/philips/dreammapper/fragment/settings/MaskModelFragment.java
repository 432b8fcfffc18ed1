/*
 * Lists the mask models of one mask type and opens the detail screen for the model the user taps.
 * The type arrives as the "MaskType" argument, and onCreateView builds the model list from it. The
 * same list backs both the adapter and the click lookup.
 */
package com.philips.dreammapper.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.philips.dreammapper.R;
import com.philips.dreammapper.fragmentsupport.AbstractBaseListFragment;
import com.philips.dreammapper.fragmentsupport.NavigationHost;

import java.util.List;

import unnamed.Mask;
import unnamed.MaskModelAdapter;
import unnamed.MaskType;

public class MaskModelFragment extends AbstractBaseListFragment {
	/**
	 * Used when no "MaskType" argument was given.
	 */
	private MaskType maskType = MaskType.NASAL;
	private List<Mask> masks;

	private void setupTitleBar(View view) {
		String title = getString(maskType.getTitleResId());
		TextView text = (TextView) view.findViewById(R.id.title_bar);
		text.setText(title);
		((NavigationHost) getActivity()).setupAppTitle(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().getSerializable("MaskType") != null) {
			maskType = (MaskType) getArguments().getSerializable("MaskType");
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.mask_type_model, null, false);
		setupTitleBar(view);
		masks = Mask.getMasks(maskType, getActivity());
		setListAdapter(new MaskModelAdapter(masks, inflater, getActivity()));
		return view;
	}

	@Override
	public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes the same masks list that was given to the adapter, so the two stay
		// in step.
		Mask mask = masks.get(position);
		MaskNameFragment fragment = new MaskNameFragment();
		Bundle b = new Bundle();
		// The chosen Mask goes to MaskNameFragment under the "MaskName" key, which that fragment
		// reads in onCreate.
		b.putSerializable("MaskName", mask);
		fragment.setArguments(b);
		fragment.setStackType(3);
		navigateToFragment(fragment);
	}

	@Override
	public void setStackType(int stackType) {
		// The stack type passed in is ignored.
		return;
	}

	@Override
	public void setHasOptionsMenu(boolean hasMenu) {
		// Options menus are always turned on here whatever value callers pass, and the next
		// override always hides the menu.
		super.setHasOptionsMenu(true);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(false);
	}
}
