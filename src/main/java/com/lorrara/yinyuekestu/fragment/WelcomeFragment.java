/*
 * Inflates the welcome screen and keeps its three image views and two text views. On each resume
 * it passes them, together with the activity and this fragment, to a new WelcomeService whose
 * handlerWelcome drives the screen.
 */
package com.lorrara.yinyuekestu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.BaseFragment;
import com.lorrara.yinyuekestu.service.WelcomeService;

public class WelcomeFragment extends BaseFragment {
	private final String TAG = "WelcomeFragment";
	private View view;

	private ImageView gradienColortBg;
	private ImageView transparentChangeBg;
	private ImageView logo;
	private TextView lorraraTitle;
	private TextView decalation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false, so the caller attaches the returned view.
		view = inflater.inflate(R.layout.welcome, container, false);
		getViewObject();
		// MeasureSpec value 0 means UNSPECIFIED with size 0, so the views get measured sizes
		// before any layout pass.
		view.measure(0, 0);
		return view;
	}

	private void getViewObject() {
		gradienColortBg = (ImageView) view.findViewById(R.id.gradienColortBg);
		transparentChangeBg = (ImageView) view.findViewById(R.id.transparentChangeBg);
		logo = (ImageView) view.findViewById(R.id.logo);
		lorraraTitle = (TextView) view.findViewById(R.id.lorraraTitle);
		decalation = (TextView) view.findViewById(R.id.decalation);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new service is created on each resume, so handlerWelcome runs again whenever the
		// fragment returns to the foreground.
		WelcomeService welcomeService = new WelcomeService();
		welcomeService.handlerWelcome(getActivity(), this, gradienColortBg, transparentChangeBg, logo, lorraraTitle, decalation);
	}

}
