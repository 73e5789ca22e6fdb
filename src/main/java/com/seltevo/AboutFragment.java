/*
 * Shows a two-option radio group bound to the "widget_return" preference: each view creation
 * checks the button matching the stored value, and each later selection writes "0" or "1" back.
 * The navi methods read that value to decide whether to close the activity after starting
 * navigation.
 */
package com.seltevo;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

public class AboutFragment extends Fragment{

	RadioGroup radioGroup;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_about, container, false);	

		radioGroup = rootView.findViewById(R.id.radioGroup1);

		String widgetReturn = "0";
		if(MainActivity.getPref("widget_return",rootView.getContext()) != null){
			widgetReturn = MainActivity.getPref("widget_return",rootView.getContext());
		}

		// A missing preference keeps the "0" default and an empty one is treated alike; both
		// select radio0 and store "0", so the preference holds a value from then on.
		if(widgetReturn.equals("0")||widgetReturn.equals("")){
			radioGroup.check(R.id.radio0);
			MainActivity.putPref("widget_return", "0", container.getContext());
		}else{
			radioGroup.check(R.id.radio1);
		}


		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch(checkedId){
				case R.id.radio0:
					MainActivity.putPref("widget_return", "0", group.getContext());
					break;
				case R.id.radio1:
					MainActivity.putPref("widget_return", "1", group.getContext());
					break;
				}
			}
		});
		return rootView;
	}


}
