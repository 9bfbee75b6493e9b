/*
 * Fills a caller-supplied Dialog with a 17-row settings list and a close button, without using the
 * ListActivity it extends for display. The constructor loads the dialog layout, builds each row
 * from three parallel arrays of icon, title and description, and binds them to the list through a
 * SimpleAdapter. Row clicks go to SettingsItemClickListener and the close button to
 * ModeClickListener in mode 1. Both listeners hold this object, so they can reach the dialog,
 * host, callback and activity fields.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.R;

import app.ui.misc.ModeClickListener;
import app.ui.misc.SettingsItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public final class SettingsListDialog extends ListActivity {
    
	public final CameraPreview host;
	public final Activity activity;
	public final Context context;
	public final PeakView callback;
	public final GlobalVariable globals;
	
	public final ArrayList settingsArray;

	/**
	 * Field initializers run before the constructor body, so both listeners are built while
	 * dialog, listView and the other final fields are still unset; they can only rely on those
	 * fields once a click arrives.
	 */
	public final ModeClickListener closeListener = new ModeClickListener(1, this);
	public final SettingsItemClickListener itemClickListener = new SettingsItemClickListener(this, 1);
	public final Dialog dialog;
	public final Button closeButton;
	public final ListView listView;

	public SettingsListDialog(Dialog dialog, Context context, CameraPreview cp, PeakView pv, Activity activity) {
		this.dialog = dialog;
		this.context = context;
		
		this.host = cp;
		this.callback = pv;
		this.activity = activity;
		
		// Both arrays, the icon array below and the loop bound of 17 must stay the same length. A
		// shorter array throws ArrayIndexOutOfBoundsException in the loop, while a longer one
		// leaves its extra entries out of the list.
		String[] array_Add_String = new String[17];
		String[] array_Add_Comment = new String[17];
		
		Resources resources = context.getResources();
		
		globals = (GlobalVariable)context.getApplicationContext();
		
		dialog.setTitle(resources.getString(R.string.Setting_User));
		dialog.setCancelable(true);
		// The content view must be set before the findViewById calls below, because those look up
		// views inside the dialog's content and would find nothing earlier.
		dialog.setContentView(R.layout.dialog_setting);
		
		closeButton = (Button)dialog.findViewById(R.id.ButtonClose);
		listView = (ListView)dialog.findViewById(R.id.ListView1);
		
		settingsArray = new ArrayList();
		
		// Icons are platform drawables. Index j pairs with title j and description j, so
		// reordering one array without the others mismatches the rows.
		int[] array_Add_Image = {
				android.R.drawable.ic_menu_myplaces,
				android.R.drawable.ic_menu_share,
				android.R.drawable.ic_menu_preferences,
				android.R.drawable.ic_menu_view,
				android.R.drawable.ic_menu_sort_by_size,
				android.R.drawable.ic_menu_mapmode,
				android.R.drawable.ic_menu_edit,
				android.R.drawable.ic_menu_view,
				android.R.drawable.ic_menu_save,
				android.R.drawable.ic_menu_manage,
				android.R.drawable.ic_menu_manage,
				android.R.drawable.ic_menu_agenda,
				android.R.drawable.ic_menu_agenda,
				android.R.drawable.ic_menu_agenda,
				android.R.drawable.ic_menu_sort_alphabetically,
				android.R.drawable.ic_menu_info_details,
				android.R.drawable.ic_menu_help
			};
		
		// The order here fixes each row's list position, which is the position that item clicks
		// report, so inserting a setting shifts every later row by one.
		array_Add_String[0] = resources.getString(R.string.Setting_UserSetGPS);
        array_Add_String[1] = resources.getString(R.string.Setting_Distance);
        array_Add_String[2] = resources.getString(R.string.Setting_PeakAmount);
        array_Add_String[3] = resources.getString(R.string.Setting_VisiblePoint);
        array_Add_String[4] = resources.getString(R.string.Setting_PointLevel);
        array_Add_String[5] = resources.getString(R.string.Setting_Map);
        array_Add_String[6] = resources.getString(R.string.Setting_Text);
        array_Add_String[7] = resources.getString(R.string.Setting_CameraPreview);
        array_Add_String[8] = resources.getString(R.string.Setting_Geodata);
        array_Add_String[9] = resources.getString(R.string.Setting_Format_AngleCorrection_Sensor);
        array_Add_String[10] = resources.getString(R.string.Setting_Format_AngleCorrection_CameraVisibleAngle);
        array_Add_String[11] = resources.getString(R.string.Setting_Format_UnitType);
        array_Add_String[12] = resources.getString(R.string.Setting_Format_GPSCoordinates);
        array_Add_String[13] = resources.getString(R.string.Setting_Format_ElevationBase);
        array_Add_String[14] = resources.getString(R.string.Setting_UserLocale);
        array_Add_String[15] = resources.getString(R.string.Setting_Intro);
        array_Add_String[16] = resources.getString(R.string.Setting_DebugMode);
        
        array_Add_Comment[0] = resources.getString(R.string.Setting_UserSetGPS_Description);
        array_Add_Comment[1] = resources.getString(R.string.Setting_Distance_Description);
        array_Add_Comment[2] = resources.getString(R.string.Setting_PeakAmount_Description);
        array_Add_Comment[3] = resources.getString(R.string.Setting_VisiblePoint_Description);
        array_Add_Comment[4] = resources.getString(R.string.Setting_PointLevel_Description);
        array_Add_Comment[5] = resources.getString(R.string.Setting_Map_Description);
        array_Add_Comment[6] = resources.getString(R.string.Setting_Text_Description);
        array_Add_Comment[7] = resources.getString(R.string.Setting_CameraPreview_Description);
        array_Add_Comment[8] = resources.getString(R.string.Setting_Geodata_Description);
        array_Add_Comment[9] = resources.getString(R.string.Setting_Format_AngleCorrection_Sensor_Description);
        array_Add_Comment[10] = resources.getString(R.string.Setting_Format_AngleCorrection_CameraVisibleAngle_Description);
        array_Add_Comment[11] = resources.getString(R.string.Setting_Format_UnitType_Description);
        array_Add_Comment[12] = resources.getString(R.string.Setting_Format_GPSCoordinates_Description);
        array_Add_Comment[13] = resources.getString(R.string.Setting_Format_ElevationBase_Description);
        array_Add_Comment[14] = resources.getString(R.string.Setting_UserLocale_Description);
        array_Add_Comment[15] = resources.getString(R.string.Setting_Intro_Description);
        array_Add_Comment[16] = resources.getString(R.string.Setting_DebugMode_Description);
        
        for(int j = 0; j < 17; ++j) {
        	// Each row is a map from key to value, and the key strings must match the from array
        	// passed to the SimpleAdapter below.
        	final HashMap item = new HashMap();
        	
        	// The icon is boxed as an Integer resource id, which SimpleAdapter binds to the
        	// ImageView as an image resource.
        	item.put("Icon_ImageView", Integer.valueOf(array_Add_Image[j]));
        	item.put("Title_TextView", array_Add_String[j]);
        	item.put("Comment_TextView", array_Add_Comment[j]);
        	settingsArray.add(item);
        }
        
        // Keys and view ids pair by position: Icon_ImageView fills R.id.Icon_ImageView inside each
        // dialog_setting_list_item row, and the title and comment pair the same way.
        final SimpleAdapter listAdapter = new SimpleAdapter(this.context,
				settingsArray,
				R.layout.dialog_setting_list_item,
				new String[] {
	                    "Icon_ImageView",
	                    "Title_TextView",
	                    "Comment_TextView"
	            },
				new int[] {
						R.id.Icon_ImageView,
						R.id.Title_TextView,
						R.id.Comment_TextView
					});
        
        listView.setAdapter(listAdapter);
		
		final ListView lv = listView;
		
		// Enables type-to-filter on the list, which works through the adapter's filter.
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(itemClickListener);
		closeButton.setOnClickListener(closeListener);
	}
}
