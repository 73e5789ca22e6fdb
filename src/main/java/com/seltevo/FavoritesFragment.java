/*
 * Shows the saved favorites newest first and, on a tap, opens a context menu to navigate to,
 * rename or delete the entry. Each view creation reloads getAllTiedot into row maps keyed Item1
 * (id), Item2 (name) and Item3 (address). Menu handlers find the row by its position in data,
 * change the database first, then patch data in place and notify the adapter instead of reloading.
 */
package com.seltevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritesFragment extends Fragment {

	/**
	 * Read from the database each time the view is created, so it holds what the database holds.
	 */
	List<Tiedot> tiedot;
	ListView lv;
	SimpleAdapter simple_adapter;

	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	Map<String, String> dataMap = new HashMap<String, String>(2);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_favorites, container,false);
		
		lv = rootView.findViewById(R.id.listView1);
		
		// data is a field that outlives the view, so it is cleared before refilling; otherwise
		// rows would repeat each time the view is rebuilt.
		data.clear();
		dataMap.clear();
		
		tiedot = MainActivity.db.getAllTiedot();
		// Reverses the freshly read list in place, so the newest favorite comes first.
		Collections.reverse(tiedot);

		for (Tiedot cn : tiedot) {

			dataMap = new HashMap<String, String>(2);
			dataMap.put("Item1", Integer.toString(cn.getID()));
			dataMap.put("Item2", cn.getName());
			dataMap.put("Item3", cn.getAddress());
			data.add(dataMap);
		}
		
		simple_adapter = new SimpleAdapter(getActivity().getBaseContext(), data, android.R.layout.simple_list_item_2,
				new String[] { "Item2","Item3" }, new int[] {android.R.id.text1,android.R.id.text2});

		lv.setAdapter(simple_adapter);

		registerForContextMenu(lv);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
				// A plain tap opens the context menu that registerForContextMenu enabled.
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

		// aInfo.position is the row's index in data, which mirrors the adapter's order.
		Map<String, String> result =  data.get(aInfo.position); 

		menu.setHeaderTitle(""+result.get("Item2"));

		menu.add(1, 1, 1, R.string.navigate);
		menu.add(1, 2, 2, R.string.rename);
		menu.add(1, 3, 3, R.string.delete);
	}
	
	public boolean onContextItemSelected(MenuItem item) {
			
		// Final so the dialog's OK callback, which runs later, can still use info.position to
		// replace the right row.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Map<String, String> result =  data.get(info.position); 


		switch (item.getItemId()) {

		case 1:
			navi(result.get("Item3"));	
			break;
			
		case 2:
										
			final String id = result.get("Item1");			
			final String address = result.get("Item3");
						
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setTitle(address);

			final EditText input = new EditText(getActivity());
			
			input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				  @Override
				  public void onFocusChange(View v, boolean hasFocus) {
				      // Display the keyboard
				      input.post(new Runnable() {

				        @Override
				        public void run() {
				          // Posting defers showing the keyboard until the queued UI work has run,
				          // after the focus change is applied.
				          InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
				        		  (Activity.INPUT_METHOD_SERVICE);
				          imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
				        }
				      });
				  }
				});

			input.requestFocus();
			// The Editable is the field's live text buffer, so reading it in the OK callback
			// yields what was typed by then.
			final Editable value = input.getText();

		    input.setImeOptions(EditorInfo.IME_ACTION_NONE);
			b.setView(input);

			b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {

					String val = value.toString();

					// The database row is updated first, then the row at the same position is
					// swapped for a new map with the new name, keeping id and address. Example:
					// renaming position 2 removes data[2] and inserts the new map at index 2, so
					// the list order stays.
					if(val != null && id != null){
						MainActivity.db.updateTiedot(id, val, address);
						dialog.dismiss();
						
					data.remove(info.position);
					
					dataMap = new HashMap<String, String>(2);
					dataMap.put("Item1", id);
					dataMap.put("Item2", val);
					dataMap.put("Item3", address);
					data.add(info.position, dataMap);
					simple_adapter.notifyDataSetChanged();		
					}
				}
			});

			b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					dialog.dismiss();
				}
			});
			b.show();			
						
		    break;

		case 3:			
			// Deletes by the id in Item1, then removes that position from data so the list matches
			// the database without a reload.
			MainActivity.db.deleteTiedo(result.get("Item1"));
			data.remove(info.position);

			simple_adapter.notifyDataSetChanged();

			break;
		}
		return true;
	}
		
	public void navi(String osoite){

		if(osoite != null){

			// Example: address "Main St 5" with nav_mode "d" gives
			// google.navigation:q=Main%20St%205&mode=d; Uri.encode keeps spaces and symbols from
			// breaking the query.
			Uri gmmIntentUri = Uri.parse("google.navigation:q="+ Uri.encode(osoite) + "&mode=" + MainActivity.getPref("nav_mode",getActivity().getApplicationContext()));
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

			String widgetReturn = "0";
			if(MainActivity.getPref("widget_return",getActivity().getApplicationContext()) != null){
				widgetReturn = MainActivity.getPref("widget_return",getActivity().getApplicationContext());
			}

			// With "widget_return" at "0" or empty, the app stays open behind navigation;
			// otherwise the back stack is popped and the activity finished right after navigation
			// starts.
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
