/*
 * Lists the addresses from the database's getAllAddress, each as name over address, and starts
 * navigation to the tapped one. The list is read once, when the fragment object is built. Each
 * view creation turns it into row maps keyed Item1 (id), Item2 (name) and Item3 (address) for a
 * SimpleAdapter. navi builds a navigation intent and, depending on "widget_return", either only
 * starts it or also pops the back stack and finishes the activity.
 */
package com.seltevo;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsFragment extends Fragment{

	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	Map<String, String> dataMap = new HashMap<String, String>(2);
	/**
	 * Filled at construction, so addresses stored after that appear only in a new instance of this
	 * fragment.
	 */
	List<Tiedot> tiedot = MainActivity.db.getAllAddress();
	SimpleAdapter simple_adapteri;
	ListView lv;



	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_contacts, container, false);	

		data.clear();
		dataMap.clear();

		lv = rootView.findViewById(R.id.listView2);

		for (Tiedot cn : tiedot) {
			dataMap = new HashMap<String, String>(2);

			dataMap.put("Item1", Integer.toString(cn.getID()));
			dataMap.put("Item2", cn.getName());
			dataMap.put("Item3", cn.getAddress());
			data.add(dataMap);
		}

		simple_adapteri = new SimpleAdapter(getActivity().getBaseContext(), data,
				android.R.layout.simple_list_item_2,
				new String[] {"Item2", "Item3"}, 
				new int[] {android.R.id.text1, android.R.id.text2});

		lv.setAdapter(simple_adapteri);
		lv.cancelLongPress();
		registerForContextMenu(lv);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				// pos indexes data, whose order matches tiedot because rows are appended in list
				// order.
				Map<String, String> result =  data.get(pos); 
				navi(result.get("Item3"));

			}
		});
	return rootView;
	}

	public void navi(String osoite){

		if(osoite != null){

			Uri gmmIntentUri = Uri.parse("google.navigation:q="+ Uri.encode(osoite) + "&mode=" + MainActivity.getPref("nav_mode",getActivity().getApplicationContext()));
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

			String widgetReturn = "0";
			if(MainActivity.getPref("widget_return",getActivity().getApplicationContext()) != null){
				widgetReturn = MainActivity.getPref("widget_return",getActivity().getApplicationContext());
			}

			if(widgetReturn.equals("0")||widgetReturn.equals("")){
				startActivity(mapIntent);
			}else{
				startActivity(mapIntent);
				getActivity().getFragmentManager().popBackStack();
				getActivity().finish();
			}
		}
	}

}
