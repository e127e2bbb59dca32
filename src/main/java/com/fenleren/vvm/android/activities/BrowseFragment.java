package com.fenleren.vvm.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenleren.vvm.android.R;

/**
 * The message list pane of {@link BrowseActivity}, which sets up and drives its views.
 */
public class BrowseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.message_list, container, false);
	}

	/**
	 * Looks the view up in this pane; null before the pane's view is created.
	 */
	public View findViewById(int id) {
		final View view = getView();
		return view != null ? view.findViewById(id) : null;
	}
}
