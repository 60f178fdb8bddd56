/*
 * Shows a settings screen as a sectioned list with four sections: scanword, connection, new-issue
 * notifications and info. Each row reads its state from the options held by MainDataManager, and
 * each user change is written back through storeOptions. OptionsActivity builds the list with
 * OptionsItemsAdapter and handles taps on the info rows: changing the nick, the about dialog, the
 * feedback screen and rating. The adapter binds each row by section and row index. It wires
 * switches, checkboxes and radio buttons to optionClicked or onRadioButtonClicked, and
 * notification changes also ask MainMenuActivity.instance to refresh notifications. A nick change
 * sends a request on the shared executor, charges hints when the reply is "ok", and posts a list
 * refresh back to the UI thread.
 */
package zalravik.crosswords_mania.menu.page;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import zalravik.crosswords_mania.AppHelper;
import zalravik.crosswords_mania.InputDialog;
import zalravik.crosswords_mania.MessActivity;
import zalravik.crosswords_mania.QustomDialog;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.event.SimpleEvent;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.menu.ArraySectionedListAdapter;
import zalravik.crosswords_mania.menu.MainMenuActivity;
import zalravik.crosswords_mania.network.MainNetworkManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Hosts the options list and the back button; of all row taps it acts only on rows of section 3,
 * since the other rows react through their own controls.
 */
public class OptionsActivity extends AppCompatActivity {

	private ListView mList;
	private OptionsItemsAdapter mAdapter;

	/**
	 * The same object as this, typed as FragmentActivity; it is used as the context for the
	 * adapter and the dialogs.
	 */
	private final FragmentActivity mActivity = this;
	/**
	 * Number of hints a nick change costs: it is compared with the current hints before any
	 * request and subtracted after an "ok" reply. With 800 hints and a price of 1000, the dialog
	 * just closes.
	 */
	int priceNewNick = 1000;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before the content view is inflated, so the list and its rows pick up
		// its styles.
		setTheme(R.style.Theme_Scanword_style_fullColor);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_options);

		mList = (ListView)findViewById(R.id.options_list);
        // This activity is passed both as the Context for inflating rows and as the Activity the
        // adapter keeps for its dialogs.
        mAdapter = new OptionsItemsAdapter(this, R.layout.shop_item_row, mActivity);        
        mList.setAdapter(mAdapter);

        // The listener turns a flat list position into a section and a row through the adapter.
        mList.setOnItemClickListener(new OptionsItemClickListener());
        
        mList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_INSET);

		// Tapping back plays the close animation on the button; the activity is finished as soon
		// as that animation starts, not when it ends.
		final ImageButton btn = (ImageButton) this.findViewById(R.id.btn_top_back);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Animation alphaAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_close);
						// With fill-after off, the button returns to its unanimated look once the
						// animation stops.
						alphaAnimation.setFillAfter(false);
						v.setAnimation(alphaAnimation);
						alphaAnimation.setAnimationListener(new Animation.AnimationListener(){

							public void onAnimationEnd(Animation animation) {
							}

							public void onAnimationRepeat(Animation animation) {
							}

							public void onAnimationStart(Animation animation) {
								finish();
							}});
						v.startAnimation(alphaAnimation);
					}
				});
			} });

	}
	
	/**
	 * The action bar's home item closes the screen; any other item is left to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch( item.getItemId()){
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	private class OptionsItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row index counts from 0 inside its section, so row 0 of section 3 is the nick
			// row whatever comes before it in the list.
			int row = mAdapter.getRowForPosition(position);
			if( mAdapter.getSectionForPosition(position) == 3){
				if( row == 0 ){
					final InputDialog inputDialog = new InputDialog().setContextWithStyle(OptionsActivity.this, R.style.Theme_Scanword_style_dialog);
					inputDialog.setPositiveButton("Поменять", new OnClickListener(){
						@Override
						public void onClick(View v) {
							// With fewer hints than the price, the dialog closes and no request is
							// sent.
							if(MainDataManager.getInstance().getUserData().getHints() < priceNewNick){
								inputDialog.dismiss();
							} else {
							// The network request runs on the app's shared executor, not on the UI
							// thread.
							SmappsScanwords.getExecutor().execute( new Runnable(){

								@Override
								public void run() {
									String nick = inputDialog.nickNameEdit.getText().toString();

									try {
										List<NameValuePair> sParams = MainNetworkManager.getInstance().genCommonRequestParams();
										// The nick's bytes (UTF-8, the Android default charset) go
										// Base64-encoded under "snnn", added to the common request
										// parameters.
										sParams.add(new BasicNameValuePair("snnn", Base64.encodeToString(nick.getBytes(), Base64.DEFAULT)));
										// A null result is treated like any reply other than "ok"
										// and reported through requestError.
										String json = MainNetworkManager.getInstance().makePostRequestForSuffix("syncex", sParams);
										if( json != null ){
											try {
												// Only the exact reply "ok" counts as success: the
												// new nick is stored locally and priceNewNick hints
												// are taken off.
												if( json.equals("ok") ){
													MainDataManager.getInstance().getUserData().setFirstName(nick);
													MainDataManager.getInstance().addUserHints(-priceNewNick, false);
												} else {
													MainNetworkManager.getInstance().requestError("Ошибка", "Не удалось расшифровать ответ от сервера.");

												}
												// Rebinds the rows on the UI thread, so the nick row shows the new name.
												mList.post(new Runnable() {
													@Override
													public void run() {
														mAdapter.notifyDataSetChanged();
													}
												});
											} catch (Exception e) {
												MainNetworkManager.getInstance().requestError("Ошибка", "Не удалось расшифровать ответ от сервера.");
											}
										} else {
											MainNetworkManager.getInstance().requestError("Ошибка", "Не удалось расшифровать ответ от сервера.");
										}
										// The dialog is closed after both success and error
										// replies.
										inputDialog.dismiss();
									} catch( Exception e ){
									}

								}
							});
							}
						}
					});

					// Cancel only closes the dialog; nothing is sent or stored.
					inputDialog.setNegativeButton("Отмена", new OnClickListener() {
						@Override
						public void onClick(View v) {
							inputDialog.dismiss();
						}
					});

					inputDialog.show(getFragmentManager().beginTransaction(), null);

					return;
				} else if( row == 1 ){
					// Row 1 shows the about dialog, whose custom view is inflated without a parent
					// and then handed to the dialog.
					LayoutInflater inflater = LayoutInflater.from(mActivity);
					final View aboutGameDialogView  = inflater.inflate(R.layout.dialog_info_layout, null);
					final QustomDialog aboutGameDialog = new QustomDialog().QustomDialogFragmentSet(mActivity, R.style.Dialog);

					aboutGameDialog.setTitle("О программе");
					aboutGameDialog.setCancelable(true);
					aboutGameDialog.setBackPositiveButton(getResources().getDrawable(R.drawable.btn_biruz_d), R.color.black_keyiphone);
					// The positive button opens the url_rules address with ACTION_VIEW and then
					// closes the dialog.
					aboutGameDialog.setPositiveButton("Условия", new OnClickListener(){

						@Override
						public void onClick(View v) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_rules))));
							aboutGameDialog.dismiss();
						}

					}).setNegativeButton("OK", new OnClickListener(){

						@Override
						public void onClick(View v) {
							aboutGameDialog.dismiss();
						}
					});

					// The label reads version name, then version code in brackets, then "p" when
					// MainNetworkManager.isRelese() is true and "t" otherwise.
					TextView versionLabel = (TextView)aboutGameDialogView.findViewById(R.id.versionLabel);
					if( versionLabel != null ){
						PackageInfo pinfo = null;
						try {
							pinfo = SmappsScanwords.getAppContext().getPackageManager().getPackageInfo(getPackageName(), 0);
							versionLabel.setText("Версия: "+pinfo.versionName+" ("+pinfo.versionCode+")"+(MainNetworkManager.isRelese() ? "p" : "t"));
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}

					TextView userIdLabel = (TextView)aboutGameDialogView.findViewById(R.id.userIDLabel);
					// The user id comes from the current auth; with no auth, a fallback text is
					// shown instead.
					userIdLabel.setText("Пользователь: "+( MainNetworkManager.getInstance().getUserAuth() != null ? MainNetworkManager.getInstance().getUserAuth().getUserId() : "Неизвестно"));
					
					aboutGameDialog.setCustomView(aboutGameDialogView);
					aboutGameDialog.show(getFragmentManager().beginTransaction(), null);					
					return ;
				} else if( row == 2 ){
					// Row 2 opens MessActivity.
					Intent i = new Intent(getApplicationContext(), MessActivity.class);
					startActivity(i);
					return ;
				} else {
					// Any other row of this section, which is row 3 given four rows, starts the
					// rating flow through AppHelper.
					AppHelper.rateApp(mActivity );
					return ;
				}
				
			}

			
		}
	}

	/**
	 * Row view types; plain rows use type 1, so the four types 1 to 4 match
	 * getNumberOfViewTypeForRows.
	 */
	public static final int TYPE_ROW_CHECKBOX_VIEW = 2;
	public static final int TYPE_ROW_RADIO_VIEW = 3;
	public static final int TYPE_ROW_TUGGLE_VIEW = 4;
	
	/**
	 * Supplies 4 sections with 4, 2, 4 and 4 rows, 14 rows in all. A row's layout and view type
	 * follow the same section/row rule, so a recycled view always has the controls its binder
	 * looks up.
	 */
	public static class OptionsItemsAdapter extends ArraySectionedListAdapter<String> {
		private Activity mActivity;
		/**
		 * Set each time the nick row is bound, so it refers to the most recently bound nick label.
		 */
		public TextView nameNick;
		/**
		 * Keys are the radio buttons bound so far and act as one group across separate row views;
		 * the value is always 1 and is never read.
		 */
		private Map<View, Integer> radioButtonsGroup = new HashMap<View, Integer>();

		public OptionsItemsAdapter(Context context,
				int resource, Activity activity) {
			super(context, resource);
			mActivity = activity;
		}

		@Override
		protected int getNumberOfSections() {
			return 4;
		}

		@Override
		protected int getNumberOfRowsInSection(int section) {
			switch (section) {
			case 0:
			case 2:
			case 3:
				return 4;
			case 1:
				return 2;
			default:
				return 0;
			}
		}

		@Override
		public boolean areAllItemsEnabled() {
			// isEnabled returns true for every position, so every tap reaches the item click
			// listener.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public Object getItemInSectionAndRow(int section, int row) {
			switch (section) {
			default:
				return null;
			}
		}
		
		@Override
		protected int getViewTypeForRowInSection(int section, int row) {
			if( row == 0 && ( section == 0 || section == 2 ))
				return TYPE_ROW_TUGGLE_VIEW;
			else if ( (section == 1) || ( section == 0 && row != 0) || ( section == 2 && row == 3) )
				return TYPE_ROW_CHECKBOX_VIEW;
			else if ( section == 2 && ( row == 1 || row == 2) )
				return TYPE_ROW_RADIO_VIEW;
			return 1;
		}

		@Override
		protected int getNumberOfViewTypeForRows() {
			return 4;
		}
		
		@Override
		protected View newSectionView(Context context, int section,
				ViewGroup parent) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
				return vi.inflate(R.layout.options_list_header, parent, false);
		}

		@Override
		protected View newRowViewInSection(Context context, int section,
				int row, ViewGroup parent) {
			// The layout choice must mirror getViewTypeForRowInSection exactly; if the two
			// disagree, a recycled view may lack the switch, checkbox or radio its binder expects.
			LayoutInflater vi = LayoutInflater.from(getContext());
			View convertView;
			if( row == 0 && ( section == 0 || section == 2 ))
				convertView  = vi.inflate(R.layout.options_tuggle_item_row, parent, false);
			else if ( (section == 1) || ( section == 0 && row != 0) || ( section == 2 && row == 3) )
				convertView  = vi.inflate(R.layout.options_checkbox_item_row, parent, false);
			else if ( section == 2 && ( row == 1 || row == 2) )
				convertView  = vi.inflate(R.layout.options_radiobtn_item_row, parent, false);
			else
				convertView  = vi.inflate(R.layout.options_simple_item_row, parent, false);
			return convertView ;
		}

		@Override
		protected void bindSectionView(Context context, int section, View view) {
			if (view != null) {
				TextView textView = (TextView) view.findViewById(R.id.setLabel);

				textView.setTypeface(null, Typeface.BOLD);
				// The empty listener makes the header label clickable, so taps on it stop at the
				// label.
				textView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
					}
				});
				// A section index outside 0–3 leaves the header text empty.
				String sectionName = "";
				switch(section){
				case 0:
					sectionName = "СКАНВОРД";
					break;
				case 1:
					sectionName = "ПОДКЛЮЧЕНИЕ";
					break;
				case 2:
					sectionName = "УВЕДОМЛЕНИЕ О НОВЫХ ВЫПУСКАХ";
					break;
				case 3:
					sectionName = "ИНФОРМАЦИЯ";
					break;
				}
				textView.setText(sectionName);

			}
		}
		
		/**
		 * Checks the clicked button and unchecks every other tracked one. radioType is the row
		 * index, so row 1 stores the default notification time as true and row 2 stores it as
		 * false. The change is then saved and notifications are refreshed.
		 */
		public void onRadioButtonClicked(RadioButton radioButtonClicked, int radioType) {
			for(Map.Entry<View, Integer> entry : radioButtonsGroup.entrySet()){
				RadioButton radBtn = (RadioButton)entry.getKey();
				if( radBtn == radioButtonClicked)
					radBtn.setChecked(true);
				else
					radBtn.setChecked(false);
			}
			MainDataManager.getInstance().getOptions().setDefaultNotificationsTime(radioType == 1);
			MainDataManager.getInstance().storeOptions();
			if( MainMenuActivity.instance != null ){
				MainMenuActivity.instance.updateNotifications(true);
			}
		}
		
		private void bindInformSection(View view, final int row){
			final TextView nameView = (TextView) view.findViewById(R.id.optionName);
			final RadioButton radioButton = (RadioButton)view.findViewById(R.id.radioButton1);
			
			if(radioButton != null) {
				// Registers the button so a later click on any row can uncheck it.
				radioButtonsGroup.put(radioButton, 1);
				// The button is checked when the stored choice matches this row: default time for
				// row 1, custom time for row 2.
				if(( MainDataManager.getInstance().getOptions().isDefaultNotificationsTime() && row==1 ) ||
						 (!MainDataManager.getInstance().getOptions().isDefaultNotificationsTime() && row==2)) {
					radioButton.setChecked(true);
				}
				
				radioButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// The row index is passed as the radio type, which onRadioButtonClicked
						// maps to the default-time flag.
						onRadioButtonClicked(radioButton, row);
					}
				});
			}	
			
			if( row == 0 ){
				nameView.setText("Уведомлять о новых выпусках");
				Switch switchButton = (Switch)view.findViewById(R.id.switchButton1);
				// The switch's change listener is attached by bindRowViewInSection after this
				// call.
				switchButton.setChecked(MainDataManager.getInstance().getOptions().isInformNewIssues());
			} else if( row == 1 ){
				nameView.setText("Сразу");
				TextView timeLabel = (TextView)view.findViewById(R.id.timeLabel);
				// The immediate row hides the time label and shows the default-time label in its
				// place.
				timeLabel.setVisibility(View.GONE);
				View defaultTimeLabel = view.findViewById(R.id.defaultTimeLabel);
				defaultTimeLabel.setVisibility(View.VISIBLE);
				nameView.setGravity(Gravity.BOTTOM);
			} else if (row == 2) {
				nameView.setText("Задать вручную");
				final TextView tv = (TextView)view.findViewById(R.id.timeLabel);
				tv.setVisibility(View.VISIBLE);
				nameView.setGravity(Gravity.CENTER_VERTICAL);
				View defaultTimeLabel = view.findViewById(R.id.defaultTimeLabel);
				defaultTimeLabel.setVisibility(View.GONE);
				tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				// The custom time is shown zero-padded as HH:MM; hour 7 and minute 5 display as
				// "07:05".
				tv.setText(String.format("%02d", MainDataManager.getInstance().getOptions().getCustomNotificationTimeHour())+":"+
						String.format("%02d", MainDataManager.getInstance().getOptions().getCustomNotificationTimeMinute()));
				tv.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// The picker's start time is parsed back from the label, which depends on
						// the "HH:MM" text set above; "07:05" gives h=7 and m=5.
						String curTime = (String) tv.getText();
						String[] splitTime = curTime.split(":");
						int h = Integer.parseInt(splitTime[0]);
						int m = Integer.parseInt(splitTime[1]);
						// The last argument makes the picker use 24-hour mode.
						TimePickerDialog timePickerDialog = new TimePickerDialog(mActivity,new TimePickerDialog.OnTimeSetListener() {

			                @Override
			                public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
			                    // The chosen time updates the label, is stored and saved, and
			                    // notifications are then rescheduled.
			                    tv.setText(String.format("%02d", hourOfDay)+":"+String.format("%02d", minuteOfHour));
			        			MainDataManager.getInstance().getOptions().setCustomNotificationTimeHour(hourOfDay);
			        			MainDataManager.getInstance().getOptions().setCustomNotificationTimeMinute(minuteOfHour);
			        			MainDataManager.getInstance().storeOptions();
			        			if( MainMenuActivity.instance != null ){
			        				MainMenuActivity.instance.updateNotifications(true);
			        			}
			                }

			            }, h, m, true);
			           timePickerDialog.setTitle("Select Time");
			           timePickerDialog.show();
					}});
			} else {
				// Row 3 of this section is the checkbox for silent notifications.
				CheckBox soundsCheckBox = (CheckBox)view.findViewById(R.id.checkBox1);
				soundsCheckBox.setChecked(MainDataManager.getInstance().getOptions().isDisabledNotificationsSounds());
				nameView.setText("Без звука");
			}
		}
		
		/**
		 * Row 0 is the auto-download checkbox and any other row is the Wi-Fi-only checkbox.
		 */
		private void bindConnectionSection(View view, int row){
			final TextView nameView = (TextView) view.findViewById(R.id.optionName);
			final CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox1);
			
			if( row == 0 ){
				nameView.setText("Загружать свежие выпуски автоматически");
				checkBox.setChecked(MainDataManager.getInstance().getOptions().isAutoDownload());
			} else {
				nameView.setText("Использовать только WiFi");
				checkBox.setChecked(MainDataManager.getInstance().getOptions().isOnlyWifi());
			}		
		}
		
		private void bindInfoSection(View view, int row){
			final TextView nameView = (TextView) view.findViewById(R.id.optionName);
			if( row == 0 ){
				nameView.setText("Ник нейм:");
	        	// The nick row also shows the current first name and a second label inviting a
	        	// change; the other rows only get a title.
	        	nameNick = ((TextView)view.findViewById(R.id.optionName2));
	        	nameNick.setText(MainDataManager.getInstance().getUserData().getFirstName());
	        	nameNick.setVisibility(View.VISIBLE);
	        	TextView nickObjName = ((TextView)view.findViewById(R.id.optionName3));
	        	nickObjName.setText("Изменить");
	        	nickObjName.setVisibility(View.VISIBLE);
			} else if( row == 1 ){
				nameView.setText("О программе");
			} else if( row == 2 ){
				nameView.setText("Обратная связь");
			} else {
				nameView.setText("Оставить отзыв на Google Play");
			}	
		}
		
		private void bindScanwordSection(View view, int row){
			final TextView nameView = (TextView) view.findViewById(R.id.optionName);
			final CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox1);

			if( row == 0 ){
				nameView.setText("Звуки");
				// Row 0 uses the sounds switch; rows 1–3 set the checkbox from their stored flags.
				Switch switchButton = (Switch)view.findViewById(R.id.switchButton1);
				switchButton.setChecked(MainDataManager.getInstance().getOptions().isSounds());

			} else if( row == 1 ){
				nameView.setText("Пропускать разгаданные буквы при вводе слова");
				checkBox.setChecked(MainDataManager.getInstance().getOptions().isSkipGuessedLetters());
			} else if( row == 2 ){
				nameView.setText("Увеличить макс. масштаб");
				checkBox.setChecked(MainDataManager.getInstance().getOptions().isIncreasedRatio());
			} else if( row == 3 ){
				nameView.setText("Не переводить курсор к первой букве слова");
				checkBox.setChecked(MainDataManager.getInstance().getOptions().isSkipOpenLettersStart());
			}
		}
		
		@Override
		protected void bindRowViewInSection(Context context, final int section, final int row, final View view) {
			final TextView nameView = (TextView) view.findViewById(R.id.optionName);
			// A recycled view's switch still holds the listener of the row it showed before; it is
			// dropped first, so the bind below setting the stored state saves nothing.
			final Switch switchButton = (Switch)view.findViewById(R.id.switchButton1);
			if( switchButton != null )
				switchButton.setOnCheckedChangeListener(null);
        	switch (section) {
			case 0:
				bindScanwordSection(view, row);
				break;
			case 1:
				bindConnectionSection(view, row);
				break;
			case 2:
				bindInformSection(view, row);
				break;
			case 3:
				bindInfoSection(view, row);
				break;
			default:
				nameView.setText("unknown");
				break;
			}
        	
        	// Attached only after the section binder, so the setChecked done while binding does
        	// not trigger a save.
        	if( switchButton != null ){
            	switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    					optionClicked(section, row, switchButton.isChecked());
    				}
            	});
        	}
			final CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox1);
        	if( checkBox != null ){
				// Checkboxes use a click listener, so setChecked from binding never fires it; only
				// a user tap saves.
				checkBox.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						optionClicked(section, row, checkBox.isChecked());
					}	
				});
        	}
		}
		
		/**
		 * Maps a section and row (named position here) to the option setter and then saves.
		 * Section 2 rows 1–2 never arrive here, because their radio buttons go through
		 * onRadioButtonClicked.
		 */
		private void optionClicked(int section, int position, boolean checked ){
			switch(section){
			case 0: /* Сканворд */
				if( position == 0 ){
					MainDataManager.getInstance().getOptions().setSounds(checked);
					
				} else if( position == 1 ){
					MainDataManager.getInstance().getOptions().setSkipGuessedLetters(checked);
					
				} else if( position == 2 ){
					MainDataManager.getInstance().getOptions().setIncreasedRatio(checked);
					
				} else {
					MainDataManager.getInstance().getOptions().setSkipOpenLettersStart(checked);
					
				}
				break;
			case 1: /* ПОДКЛЮЧЕНИЕ */
				if( position == 0 ){
					MainDataManager.getInstance().getOptions().setAutoDownload(checked);
					// The download event is sent whether auto-download was just turned on or off.
					SmappsScanwords.getEventBus().dispatch(new SimpleEvent("EVENT_DOWNLOAD_TODAY_ISSUE"));
				} else {
					MainDataManager.getInstance().getOptions().setOnlyWifi(checked);
				}
				break;
			case 2: /* УВЕДОМЛЕНИЕ О НОВЫХ ВЫПУСКАХ */
				if( position == 0 ){
					MainDataManager.getInstance().getOptions().setInformNewIssues(checked);
				} else {
					MainDataManager.getInstance().getOptions().setDisabledNotificationsSounds(checked);
				}
				// Both notification options change what MainMenuActivity schedules, so it is asked
				// to update when it exists.
				if( MainMenuActivity.instance != null ){
					MainMenuActivity.instance.updateNotifications(true);
				}
				break;
			}
			// Options are saved after every change, including for a section the switch does not
			// handle.
			MainDataManager.getInstance().storeOptions();
		}


	};
	
}
