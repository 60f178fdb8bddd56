/*
 * Builds the side navigation panel: it inflates its layout into itself, wires the premium, hints
 * and social-login buttons to the MainMenuActivity controller, and fills a six-row menu list
 * through PanelListAdapter. Rows 0–3 go through selectItem to the controller's openMenu, row 4
 * starts OptionsActivity, and row 5 opens a mail chooser. updateUserInfo reads the user data and
 * auth state from the singleton managers to show the hints count and either the login panel or the
 * profile panel; call it again whenever those change. setController must run before any button is
 * clicked, because those click handlers use mController without a null check.
 */
package zalravik.crosswords_mania.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import zalravik.crosswords_mania.CreateAvatarActivity;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.menu.page.OptionsActivity;
import zalravik.crosswords_mania.network.MainNetworkManager;
import zalravik.crosswords_mania.network.socialnetworks.SocialNetworkManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LeftPanel extends LinearLayout {
	/**
	 * Inflated child that holds every panel widget; label and button lookups go through it.
	 */
	private View mMainView;
	/**
	 * Null until setController is called; selectItem checks for null, but the button handlers do
	 * not.
	 */
	private MainMenuActivity mController;
	private ListView mOptionsList;
	private PanelListAdapter mAdapter;
	
	public LeftPanel(Context context) {
		super(context);
		initView();
	}

	public LeftPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@SuppressLint("NewApi")
	public LeftPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView(){
		// Inflated without a parent, so the XML root's layout params are dropped; the next line
		// sets MATCH_PARENT explicitly for that reason.
		mMainView = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.left_panel_view_layout, null);
		mMainView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// A clickable panel consumes touches on its empty areas, so they don't fall through to
		// views underneath.
		this.setClickable(true);
		
		mMainView.findViewById(R.id.panelPremiumButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.navigateToAppPage(MainMenuActivity.AppPage.PAGE_SUBSCRIPTION);
				SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_menu_leftpanel_subscription");
			}
		});
		
		mMainView.findViewById(R.id.panelHintsButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.navigateToAppPage(MainMenuActivity.AppPage.PAGE_HINTS);
				SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_menu_leftpanel_hints");
			}
		});
		
		// One shared listener dispatches on the view id; the exit icon goes through the same login
		// call with SOCIAL_NETWORK_NO.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.authFBButton){
					MainNetworkManager.getInstance().loginInSocialNetwork(SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_FB, mController, true);
				}else if (v.getId() == R.id.authOKButton){
					MainNetworkManager.getInstance().loginInSocialNetwork(SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_OK, mController, true);
				}else if (v.getId() == R.id.authVKButton){
					MainNetworkManager.getInstance().loginInSocialNetwork(SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_VK, mController, true);
				}else if (v.getId() == R.id.exitIcon){
					MainNetworkManager.getInstance().loginInSocialNetwork(SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_NO, mController, true);
				}
			}
		};
		
		((ImageView) mMainView.findViewById(R.id.authOKButton)).setOnClickListener(listener);
		((ImageView) mMainView.findViewById(R.id.authFBButton)).setOnClickListener(listener);
		((ImageView) mMainView.findViewById(R.id.authVKButton)).setOnClickListener(listener);
		((ImageView) mMainView.findViewById(R.id.exitIcon)).setOnClickListener(listener);
		// The profile picture opens the avatar editor.
		mMainView.findViewById(R.id.profile_image).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getContext().startActivity(new Intent(getContext(), CreateAvatarActivity.class));
			}
		});
		
		// Must happen before this.findViewById looks up options_list below, since the list lives
		// inside mMainView.
		this.addView(mMainView);
		
		// This order fixes the row positions used everywhere else: 0–3 and 6 (sudoku) are handled by
		// selectItem, 4 is settings, 5 is feedback, and the adapter's icon switch assumes the same order.
		String[] titles = {getResources().getString(R.string.menu_item_scanwords), 
						  getResources().getString(R.string.menu_item_shop), 
						  getResources().getString(R.string.menu_item_rating), 
						  getResources().getString(R.string.menu_item_news), 
						  getResources().getString(R.string.menu_item_settings), "ОБРАТНАЯ СВЯЗЬ",
						  getResources().getString(R.string.menu_item_sudoku)};
		// Copied into an ArrayList so the adapter holds a modifiable list.
		List<String> elements = new ArrayList<String>();
		for (String title : titles) {
			elements.add(title);
		}
		
		mAdapter = new PanelListAdapter(getContext(), R.layout.left_panel_item_layout, elements);
		mOptionsList = (ListView) this.findViewById(R.id.options_list);
        mOptionsList.setAdapter(mAdapter);
        mOptionsList.setOnItemClickListener(new DrawerItemClickListener());
        
        // The first fill runs while mController is still null; updateUserInfo doesn't use it.
        this.updateUserInfo();
	}
	
	public MainMenuActivity getController() {
		return mController;
	}
	
	/**
	 * Rows 4 and 5 open other screens and skip selectItem, so they never change which row is bold.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
        	if (position == 5){
        		// The subject ends with "[userId|deviceId]", with a placeholder in place of the id
        		// when there is no auth; for example, user 42 on device abc gives "... [42|abc]".
        		String subject = "Сканворд Мания (Android)"+" "+"["+(MainNetworkManager.getInstance().getUserAuth() != null ? MainNetworkManager.getInstance().getUserAuth().getUserId() : "(Неизвестно)")+"|"+SmappsScanwords.getAppDeviceId()+"]";
        		// ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle mail.
        		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
        		        "mailto", "support@mail.example", null));
        		i.putExtra(Intent.EXTRA_SUBJECT, subject);
        		getController().startActivity(Intent.createChooser(i, "Send mail"));
        	}else{
        		if (position == 4){
        			getController().startActivity(new Intent(Intent.ACTION_EDIT, null, getController(), OptionsActivity.class));
        		}else{
        			selectItem(position);
        		}
        	}
        }
    }
	
	/**
	 * Marks the row in the adapter, asks the controller (if set) to open that page, and then
	 * notifyDataSetChanged redraws the rows so the previously bold row turns normal.
	 */
	public void selectItem(int position) {
		mAdapter.setSelectedItem(position);
		if (mController != null){
			Log.v("", "selectItem "+position);
			mController.openMenu(position);
		}
		mAdapter.notifyDataSetChanged();
    }
	
	public void setController(MainMenuActivity controller) {
		mController = controller;
	}

	/**
	 * The drawer shows the panel as it opens: the rows are drawn again then, so the news badge
	 * counts the news that arrived or were read since.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == VISIBLE && mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}
	
	public void updateUserInfo(){
		// When there is no user data, nothing is touched and the labels keep their earlier values.
		if (MainDataManager.getInstance().getUserData() != null){
			int hints = MainDataManager.getInstance().getUserData().getHints();
			
			TextView hintsLabel = (TextView) mMainView.findViewById(R.id.panelHintsCountLabel);
			hintsLabel.setText(String.valueOf(hints));
			
			// The two panels are exclusive: exactly one of them is visible, depending on the auth
			// state.
			mMainView.findViewById(R.id.authorisePanel).setVisibility(MainNetworkManager.getInstance().isUserAuthorised() ? View.GONE : View.VISIBLE);
			mMainView.findViewById(R.id.userPanel).setVisibility(MainNetworkManager.getInstance().isUserAuthorised() ? View.VISIBLE : View.GONE);
			
			if (MainNetworkManager.getInstance().isUserAuthorised()){
				ImageView networkIconImage = (ImageView) mMainView.findViewById(R.id.socialNetworkIcon);
				
				// For any other network the default branch leaves the previous icon in place.
				switch (MainNetworkManager.getInstance().getUserAuth().getSocialNetwork()){
					case SOCIAL_NETWORK_FB: networkIconImage.setImageResource(R.drawable.icon_mini_fb); break;
					case SOCIAL_NETWORK_OK: networkIconImage.setImageResource(R.drawable.icon_mini_ok); break;
					case SOCIAL_NETWORK_VK: networkIconImage.setImageResource(R.drawable.icon_mini_vk); break;
					default: break;
				}
	            
	            // Получаем URL изображения
	            String imageUrl = MainNetworkManager.getInstance().getUserAuth().getAvatarUrl();
	            // A null URL shows the avatar drawable directly; otherwise the loader caches the
	            // image in memory and falls back to the same drawable for an empty URI or a failed
	            // load.
	            if (imageUrl != null){
		            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
						.showImageForEmptyUri(R.drawable.avatar)
						.showImageOnFail(R.drawable.avatar)
						.build();
		            ImageLoader.getInstance().displayImage(MainNetworkManager.getInstance().getUserAuth().getAvatarUrl(), (ImageView) findViewById(R.id.profile_image),options);
	            }else{
	            	((ImageView) findViewById(R.id.profile_image)).setImageResource(R.drawable.avatar);
	            }
	            
	            ((TextView) mMainView.findViewById(R.id.userNameLabel)).setText(MainNetworkManager.getInstance().getUserAuth().getFullName());
			}else{
				((TextView) mMainView.findViewById(R.id.guestNumberLabel)).setText(getResources().getString(R.string.guest_label)+MainNetworkManager.getInstance().getUserName());
			}
		}
	}
	
	/**
	 * Uses two row layouts; selectedItem starts at 0, so the first row is bold until selectItem
	 * changes it.
	 */
	public static class PanelListAdapter extends ArrayAdapter<String> {
		private int mResourceId;
		private int selectedItem = 0;
		
		public PanelListAdapter(Context context, int resource, List<String> items) {
			super(context, resource, items);
			mResourceId = resource;
		}
		
		/**
		 * Type 0 uses the layout passed to the constructor; type 1 uses the additional-item
		 * layout.
		 */
		private View createRowView(ViewGroup parent, int type) {
			return LayoutInflater.from(getContext()).inflate((type==0) ? mResourceId : R.layout.left_panel_additional_item_layout, parent, false);
		}
		
		private void rebuildView(View view, String text, int position) {
			ImageView menuIcon = (ImageView) view.findViewById(R.id.menuIcon);
			// The divider appears from position 3, one row before the switch to the additional
			// layout at position 4.
			view.findViewById(R.id.listDevider).setVisibility(position>=3 ? View.VISIBLE : View.GONE);
			
			// Only the news row gets a nonzero count (its unread news); every other row resets to
			// 0, so a recycled row never keeps a stale marker.
			int markerCount = 0;
			
			switch (position){
				case 0: menuIcon.setBackgroundResource(R.drawable.icon_scanwords_issue); break;
				case 1: menuIcon.setBackgroundResource(R.drawable.icon_menu_shop); break;
				case 2: menuIcon.setBackgroundResource(R.drawable.icon_menu_rating); break;
				case 3: menuIcon.setBackgroundResource(R.drawable.icon_menu_news);
						markerCount = MainDataManager.getInstance().getNewsDataManager().getNotReadNewsCount(); break;
				case 4: menuIcon.setBackgroundResource(R.drawable.icon_menu_setting); break;
				case 6: menuIcon.setBackgroundResource(R.drawable.icon_menu_sudoku); break;
				default: break;
			}
			
			TextView textField = (TextView) view.findViewById(R.id.menuName);
			textField.setText(text);
			
			TextView markerCountView = (TextView) view.findViewById(R.id.markerCount);
			View markerView = view.findViewById(R.id.markerView);
			
			// Null-checked because a row layout may not contain the marker views.
			if (markerView != null){
				markerView.setVisibility(markerCount>0 ? View.VISIBLE : View.GONE);
			}
			
			if (markerCountView != null){
				markerCountView.setText(String.valueOf(markerCount));
			}

			// Set on every bind because rows are recycled and may carry the bold style from
			// another position.
			if (position == selectedItem) {
				textField.setTypeface(null, Typeface.BOLD);
			} else {
				textField.setTypeface(null, Typeface.NORMAL);
			}
		}
		
		@Override
	    public int getItemViewType(int position) {
	        // Positions 0–3 map to type 0, and positions 4 and 5 map to type 1.
	        return position > 3 ? 1 : 0;
	    }
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Thanks to getViewTypeCount returning 2, a recycled convertView always has the same
	        // type; its contents are rebound in full every time.
	        if (convertView == null) {
	            convertView = createRowView(parent, getItemViewType(position));
	        }
	        rebuildView(convertView, getItem(position), position);
	        return convertView;
	    }
		
		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
		}
		
		@Override
	    public int getViewTypeCount() {
			return 2;

	    }
	}
}
