/*
 * Starts navigation to a typed address and lists up to six recent addresses from the preferences
 * "last_info_1" to "last_info_6". Tapping a recent address opens a context menu to navigate there
 * or add it to the favorites. Each view creation rebuilds tiedot from the preferences, then data
 * from tiedot, with rows keyed Item1 (slot number), Item2 (preference key) and Item3 (address).
 * Menu handlers look rows up in data by position.
 */
package com.seltevo;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment{

	/**
	 * Emptied and filled again from the preferences each time the view is created.
	 */
	List<Tiedot> tiedot = new ArrayList<Tiedot>();
	SimpleAdapter simple_adapteri;
	ListView lv_home;

	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	Map<String, String> dataMap = new HashMap<String, String>(2);



	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_home, container, false);	

		lv_home = rootView.findViewById(R.id.listview);

		final EditText text = rootView.findViewById(R.id.editText1);
		Button button = rootView.findViewById(R.id.button);	

		text.setBackgroundColor(Color.TRANSPARENT);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = text.getText().toString();
				// An empty field only shows a toast; any non-empty text, even spaces alone, goes
				// to navi.
				if (address.isEmpty()) {
					Toast.makeText(getActivity(), R.string.address_missing, Toast.LENGTH_SHORT).show();
				} else {
					navi(address);
				}
			}
		});

		text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Any focus change, gained or lost, clears the hint, and nothing here sets it
				// again.
				text.setHint("");
			}
		});

		lv_home.setDivider(null);
		lv_home.setDividerHeight(0);

		// Only slots whose preference is set become rows, so positions close up: with only slots 1
		// and 3 set, position 0 holds id 1 and position 1 holds id 3.
		tiedot.clear();
		if(MainActivity.getPref("last_info_1",rootView.getContext()) != null){
			Tiedot last1 = new Tiedot();
			last1.setID(1);
			last1.setName("last_info_1");
			last1.setAddress(MainActivity.getPref("last_info_1",rootView.getContext()));
			tiedot.add(last1);
		}

		if(MainActivity.getPref("last_info_2",rootView.getContext()) != null){
			Tiedot last2 = new Tiedot();
			last2.setID(2);
			last2.setName("last_info_2");
			last2.setAddress(MainActivity.getPref("last_info_2",rootView.getContext()));
			tiedot.add(last2);
		}

		if(MainActivity.getPref("last_info_3",rootView.getContext()) != null){
			Tiedot last3 = new Tiedot();
			last3.setID(3);
			last3.setName("last_info_3");
			last3.setAddress(MainActivity.getPref("last_info_3",rootView.getContext()));
			tiedot.add(last3);
		}

		if(MainActivity.getPref("last_info_4",rootView.getContext()) != null){
			Tiedot last4 = new Tiedot();
			last4.setID(4);
			last4.setName("last_info_4");
			last4.setAddress(MainActivity.getPref("last_info_4",rootView.getContext()));
			tiedot.add(last4);
		}

		if(MainActivity.getPref("last_info_5",rootView.getContext()) != null){
			Tiedot last5 = new Tiedot();
			last5.setID(5);
			last5.setName("last_info_5");
			last5.setAddress(MainActivity.getPref("last_info_5",rootView.getContext()));
			tiedot.add(last5);
		}

		if(MainActivity.getPref("last_info_6",rootView.getContext()) != null){
			Tiedot last6 = new Tiedot();
			last6.setID(6);
			last6.setName("last_info_6");
			last6.setAddress(MainActivity.getPref("last_info_6",rootView.getContext()));
			tiedot.add(last6);
		}

		data.clear();
		dataMap.clear();

		// Each row gets its own new map; reusing one map would make every row show the last
		// address.
		for (Tiedot cn : tiedot) {

			dataMap = new HashMap<String, String>(2);

			dataMap.put("Item1", Integer.toString(cn.getID()));
			dataMap.put("Item2", cn.getName());
			dataMap.put("Item3", cn.getAddress());
			data.add(dataMap);
		}

		// Only Item3, the address, is bound, to text1; the second key is null, so nothing from the
		// row fills text2.
		simple_adapteri = new SimpleAdapter(getActivity().getBaseContext(), data,
				android.R.layout.simple_list_item_2,
				new String[] {"Item3", null}, 
				new int[] {android.R.id.text1, android.R.id.text2});

		lv_home.setAdapter(simple_adapteri);
		lv_home.setLongClickable(false);
		registerForContextMenu(lv_home);

		lv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {

				// A plain tap opens the context menu built in onCreateContextMenu.
				openMenu(getActivity(), view);
			}

		});
		return rootView;
	}

	public static void openMenu(Activity activity, View view) {

		activity.openContextMenu(view);
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo aInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

		Map<String, String> result =  data.get(aInfo.position); 

		// The header shows the address, since Item2 here holds only the preference key.
		menu.setHeaderTitle(""+result.get("Item3"));

		menu.add(1, 1, 1, R.string.navigate);
		menu.add(1, 2, 2, R.string.add_to_fav);
	}

	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.position indexes data, which matches the adapter's row order.
		Map<String, String> result =  data.get(info.position); 

		switch (item.getItemId()) {
		case 1:
			navi(result.get("Item3"));
			break;

		case 2:
			// Stores a Tiedot whose name and address both equal the address, then confirms with a
			// toast; choosing this twice for one address calls addTiedot twice.
			MainActivity.db.addTiedot(new Tiedot(result.get("Item3"), result.get("Item3")));
			Toast.makeText(getActivity(), R.string.added_to_fav, Toast.LENGTH_SHORT).show();	
			break;
		}
		return true;
	}

	public void navi(String osoite){

		if(osoite != null){

			// Example: a typed "Station Rd" with nav_mode "w" becomes
			// google.navigation:q=Station%20Rd&mode=w.
			Uri gmmIntentUri = Uri.parse("google.navigation:q="+ Uri.encode(osoite) + "&mode=" + MainActivity.getPref("nav_mode",getActivity().getApplicationContext()));
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

			String widgetReturn = "0";
			if(MainActivity.getPref("widget_return",getActivity().getApplicationContext()) != null){
				widgetReturn = MainActivity.getPref("widget_return",getActivity().getApplicationContext());
			}

			// Any "widget_return" value other than "0" or empty also pops the back stack and
			// finishes the activity once navigation starts.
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
