/*
 * A settings screen for call announcements. Each listener copies the new choice into its own
 * private preferences file under the key that Service reads. The on/off switch also starts or
 * stops Service. The unknown-number switch and its label feed getContactName. The repeat and
 * language lists store the display label of the chosen entry, and the start and end texts become
 * the spoken phrases. Every listener returns true, so the preference framework also saves the new
 * value to the default preferences.
 */
package com.mideza.callannouncer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Switch;

public class call_setting extends PreferenceActivity  {
	/**
	 * Static flags that mirror the two switches as they were last toggled on this screen.
	 */
	public static boolean call_on_off = true;
	public static boolean un_on_off = true;
	public static boolean un_on;
	Switch aSwitch;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		
	       super.onCreate(savedInstanceState);
	       addPreferencesFromResource(R.xml.perference);
	     
	       Preference chck =  findPreference("turn_on_off_switch");
		     
		       chck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		              @Override
		              public boolean onPreferenceChange(Preference preference, Object newValue) {
		       
		        String c_on_off ="";   
		       // the stored value is still the one before this change
		       if(PreferenceManager. getDefaultSharedPreferences(
		      		       getApplicationContext()).getBoolean("turn_on_off_switch", true)){
		    	    // Turning the switch off stops Service, which unregisters its call receiver,
		    	    // and turning it on starts Service. With nothing stored yet, the default true
		    	    // makes the first change count as turning off.
		    	    c_on_off ="false";   
		      		   call_on_off = false;
		      		   Intent intent = new Intent(call_setting.this.getApplicationContext(), Service.class);
		      	     stopService(intent);
		      		}
		      		   else{
		      			 c_on_off ="true";   
		      		   call_on_off= true;
		     		   Intent intent = new Intent(call_setting.this.getApplicationContext(), Service.class);
		    	     startService(intent);
		      		   }
		       
		       // The switch state is stored as the string "true" or "false", not as a boolean.
		       SharedPreferences pref = getBaseContext().getSharedPreferences("TRUN_SWITCH",MODE_PRIVATE);
		               SharedPreferences.Editor ed = pref.edit();
		               ed.putString("turn_switch",c_on_off);
		               ed.apply();
		               
		               un_on = call_on_off;
		              return true;
		              }
					
	       });
	        final ListPreference list= (ListPreference) findPreference("repeatType");

	        list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

	            @Override
	            public boolean onPreferenceChange(Preference preference, Object newValue) {

	                // The new value is turned into an index so that the entry's display label, not
	                // its value, is stored. Service compares that label with "1 Time", "2 Time"
	                // and "3 Time".
	                int index = list.findIndexOfValue(newValue.toString());
	                if (index != -1) {
	                    // index is -1 if not found, handle it otherwise
	                    Log.d("index",""+ index);
	                    SharedPreferences pref = getBaseContext().getSharedPreferences("AUTHENTICATION_FILE_NAME",MODE_PRIVATE);
	                    SharedPreferences.Editor ed = pref.edit();
	                    ed.putString("Authentication_Id",list.getEntries()[index].toString());
	                    ed.apply();
	                }
	                return true;

	            }
	        });
		       EditTextPreference strting_text =	(EditTextPreference) findPreference("starting_text");
		       strting_text.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	              @Override
	              public boolean onPreferenceChange(Preference preference, Object newValue) {
	       
		         
		               SharedPreferences pref = getBaseContext().getSharedPreferences("START_NAME", MODE_PRIVATE);
		               SharedPreferences.Editor ed = pref.edit();
		               // CallBr uses this as the opening phrase, which is "Call From" while unset.
		               ed.putString("Start_name", newValue.toString());
		               ed.apply();
		               
		              return true;
	              }
		       });
		       
		       EditTextPreference end_text =	(EditTextPreference) findPreference("ending_text");
	           end_text.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	              @Override
	              public boolean onPreferenceChange(Preference preference, Object newValue) {
	                     
	                  
		               SharedPreferences pref = getBaseContext().getSharedPreferences("END_NAME", MODE_PRIVATE);
		               SharedPreferences.Editor ed = pref.edit();
		               // CallBr uses this as the closing phrase, which is "Over" while unset.
		               ed.putString("End_name", newValue.toString());
		               ed.apply();
		              return true;
	              }
		       });	
	           
	           
	           EditTextPreference un_text =	(EditTextPreference) findPreference("unknown_text");
	           un_text.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	              @Override
	              public boolean onPreferenceChange(Preference preference, Object newValue) {
	                     
	                  
		               SharedPreferences pref = getBaseContext().getSharedPreferences("UN_NAME", MODE_PRIVATE);
		               SharedPreferences.Editor ed = pref.edit();
		               // This label is spoken for numbers with no contact when the unknown-number
		               // switch is on; getContactName falls back to "Unknown Number" while it is
		               // unset.
		               ed.putString("un_name", newValue.toString());
		               ed.apply();
		              return true;
	              }
		       });
	           
	           Preference chck_un =  findPreference("unknown_turn");
	           chck_un.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

		              @Override
		              public boolean onPreferenceChange(Preference preference, Object newValue) {


			       
		            	   
			       String c_on_off ="";
			       
			       // This flips from the stored value the same way as the main switch. It writes
			       // "true" or "false" to CH_UN, and getContactName's test needs exactly "true".
			       if(PreferenceManager.getDefaultSharedPreferences(
			      		       getApplicationContext()).getBoolean("unknown_turn", true)){
			      		   un_on_off = false;
			      		   c_on_off ="false";   
			      		}
			      		 else{
			      			 c_on_off ="true";
			      		   un_on_off= true;
			      		   }

			       SharedPreferences pref = getBaseContext().getSharedPreferences("CH_UN",MODE_PRIVATE);
			               SharedPreferences.Editor ed = pref.edit();
			               ed.putString("ch_un",c_on_off);
			               ed.apply();
		            
		              return true;
		              }
							
			       });
		            final ListPreference list_loc= (ListPreference) findPreference("localvalue");

		            list_loc.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

		                @Override
		                public boolean onPreferenceChange(Preference preference, Object newValue) {
		                
		                    // The display label is stored. CallBr.onInit picks a locale only for
		                    // "US", "UK", "CANADA", "GERMAN", "FRANCE" or "ITALIAN", so any other
		                    // label leaves the engine's locale unchanged.
		                    int index = list_loc.findIndexOfValue(newValue.toString());
		                    if (index != -1) {
		                        // index is -1 if not found, handle it otherwise
		                        Log.d("index",""+ index);
		                        SharedPreferences pref = getBaseContext().getSharedPreferences("LOC_NAME",MODE_PRIVATE);
		                        SharedPreferences.Editor ed = pref.edit();
		                        ed.putString("local_language",list_loc.getEntries()[index].toString());
		                        ed.apply();
                               
		                    }
		                    return true;
		                  
		                }
		            });
	         
	       }     
}
