/*
 * Builds a screen with four tabs for managing subscriptions between the signed-in account and
 * other accounts. The tabs are a subscribed list with local search, a paged server search for
 * accounts, a list of Status 0 rows with skip and accept buttons, and a grouped list of Status 1
 * and 5 rows with a hidden action button. Each tab swaps its own inflated layout into the shared
 * rl_users container. The last three tabs and the tab-0 search share the one m_ResultList, so
 * switching tabs clears or rebuilds it. Server calls run on plain threads through SOAP, and their
 * replies return through onHttpCallBack, which moves to the UI thread, writes results into local
 * SQLite tables through DBHelper, re-reads them and notifies the adapter that matches. Profile
 * photos are read from app-private files named after the account, or downloaded, shrunk and saved
 * there first.
 */
package tw.com.Drameza.HealthClass;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.adamelements.drameza.R;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.Drameza.Provider.DBHelper;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.Util;

/**
 * Passes itself as the HttpCallBack to each SOAP call it starts, so every server reply for this
 * screen lands in onHttpCallBack, whichever tab started it, and is told apart by its data[0] name.
 */
public class SubsribeFragment extends Fragment implements HttpCallBack {

    private static final String TAG = "DrameZa";
	/**
	 * The host activity, cast in onAttach; the account, password, profile fields and forceLogout
	 * used here come from it.
	 */
	DrawerActivity m_Activity;
	View m_view;
	View m_vSubscribedLayout, m_vSubscribingLayout, m_vRequestedLayout, m_vWhoLayout, m_vSubscribedSearchLayout, m_vListViewFooter, m_vCurrentButton;
	ListView m_lvSubscribedSearch, m_lvSubscribing, m_lvRequested, m_lvWho;
	/**
	 * m_intTabPosition selects the tab (0 to 3) and steers both search() and the routing of
	 * replies; m_intSwPosition (0 to 2) is the chosen radio switch, and it is also sent to the
	 * server as the search mode.
	 */
	int m_intTabPosition = 0, m_intSwPosition = 0;
	TextView m_tvSubscribed, m_tvSubscribing, m_tvRequested, m_tvWho, m_tvSearchResult, m_tvFriends;
	View m_vSubscribedIndicator, m_vSubscribingIndicator, m_vRequestedIndicator, m_vWhoIndicator, m_vSwitches, m_vSearch, m_vDelete, m_vProcessing;
	ImageView m_imgSwAccount, m_imgSwName, m_imgSwNickname;
	EditText m_edSearch;
	/**
	 * m_searchStr keeps the text of the last server search, so page loads triggered by scrolling
	 * reuse it even if the box has changed since; m_strAccount is the signed-in account, set in
	 * onCreateView.
	 */
	String m_searchStr = "", m_strAccount;
	/**
	 * m_intPageIndex is the last page requested for the server search, starting at 1. The two
	 * counts are rebuilt by readWho and by the tab-3 search, and WhoAdapter reads them for its
	 * header labels.
	 */
	int m_intPageIndex = 0, m_intBlockedCount, m_intSubscribedCount;
	/**
	 * m_isSearchComplete stops further page loads once a reply with code "4" returns rows.
	 * m_isProcessing drops extra presses of the subscribe, skip and accept buttons until a reply
	 * clears it. m_isResultReset tells the scroll listener that page 1 was just loaded, so its
	 * last-seen end position must start over.
	 */
	boolean m_isSearchComplete = false, m_isProcessing = false, m_isResultReset = false;
	SwipeRefreshLayout m_swipeRefreshSubscribed, m_swipeRefreshRequested, m_swipeRefreshWho;
	/**
	 * Transparent busy dialog shown by pull-to-refresh; it is dismissed by the matching reply or
	 * by the offline branch of the fetch.
	 */
	Dialog m_dialogProcessing;
	/**
	 * Position in m_ResultList whose hidden button is open on tab 3, or -1 for none; it is reset
	 * to -1 whenever that list is rebuilt for the tab.
	 */
	int m_intCurrItemPos = -1;

    SwipeMenuListView m_swipMenuListView;
    /**
     * Points at m_SubscribedList or at m_ResultList, depending on which tab-0 layout is shown, so
     * one item click listener serves both the full list and the search results.
     */
    List<FriendProfile> m_FriendProfileList;
    List<FriendProfile> m_SubscribedList = new ArrayList<>();
    /**
     * One list shared by the tab-0 search, subscribing, requested and who adapters. ArrayAdapter
     * keeps the list it is given, so any method that refills it must notify the adapter of the
     * visible tab.
     */
    List<FriendProfile> m_ResultList = new ArrayList<>();

	/**
	 * Opens the news feed for the tapped friend; the row position is resolved against
	 * m_FriendProfileList as it stands at click time.
	 */
	private OnItemClickListener m_onSubscribedItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FriendProfile item = m_FriendProfileList.get(position);

			Intent intent = new Intent(m_Activity, NewsFeedActivity.class);
			intent.putExtra("Account", m_strAccount);
			intent.putExtra("Password", m_Activity.getPassword());
			intent.putExtra("FriendAccount", item.FriendAccount);
			intent.putExtra("Nickname", item.Nickname);
			intent.putExtra("ImageUrl", item.Image);
			intent.putExtra("ImagePath", item.FriendAccount + ".jpg");
			// Request code 1 makes onActivityResult run when the feed returns, and a Logout extra
			// there forces a logout.
			startActivityForResult(intent, 1);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must be a DrawerActivity, otherwise this cast throws and the fragment cannot
		// attach.
		m_Activity = (DrawerActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_Activity.setActionBarTitle(getResources().getString(R.string.str_subscribe));

		m_Activity.SetActionBarColor(getResources().getColor (R.color.turquoise));

        // The account must be set before the setup methods below run, because they query the
        // tables by it.
        m_strAccount = m_Activity.getAccount();

        View view = inflater.inflate(R.layout.layout_subscribe_setting, container, false);

		m_view = view;

		m_tvSubscribed = (TextView) view.findViewById(R.id.tv_subscribed);
		m_tvSubscribing = (TextView) view.findViewById(R.id.tv_Subscribing);
		m_tvRequested = (TextView) view.findViewById(R.id.tv_subscribe_requested);
		m_tvWho = (TextView) view.findViewById(R.id.tv_subscribe_who);
		m_tvSearchResult = (TextView) view.findViewById(R.id.tv_search_result);

		m_vSubscribedIndicator = view.findViewById(R.id.v_subscribed_indicator);
		m_vSubscribingIndicator = view.findViewById(R.id.v_subscribing_indicator);
		m_vRequestedIndicator = view.findViewById(R.id.v_subscribe_requested_indicator);
		m_vWhoIndicator = view.findViewById(R.id.v_subscribe_who_indicator);
		m_vSwitches = view.findViewById(R.id.l_switches);
		m_imgSwAccount = (ImageView) view.findViewById(R.id.iv_switch_account);
		m_imgSwName = (ImageView) view.findViewById(R.id.iv_switch_name);
		m_imgSwNickname = (ImageView) view.findViewById(R.id.iv_switch_nickname);
		
		m_edSearch = (EditText) view.findViewById(R.id.ed_search);

		View vSwAccount = view.findViewById(R.id.ll_switch_account);
		View vSwName = view.findViewById(R.id.ll_switch_name);
		View vSwNickname = view.findViewById(R.id.ll_switch_nickname);

		// The radio switches for the search mode are shown only on tab 1; setTab shows or hides
		// them on later tab changes.
		m_vSwitches.setVisibility(View.GONE);

		m_vSearch = view.findViewById(R.id.l_search_icon);
		m_vDelete = view.findViewById(R.id.iv_delete);
		m_vProcessing = view.findViewById(R.id.pb_processing);
		
		m_vProcessing.setVisibility(View.INVISIBLE);
		// Search starts disabled. The watcher below enables it and shows the clear icon once the
		// box has any text, and undoes both when the box is emptied.
		m_vSearch.setEnabled(false);

		m_edSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					m_vDelete.setVisibility(View.VISIBLE);
					m_vSearch.setEnabled(true);
				} else {
					m_vDelete.setVisibility(View.INVISIBLE);
					m_vSearch.setEnabled(false);
				}
			}
		});
		
		m_edSearch.setOnKeyListener(new EditText.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter runs the search, so one press does not search
				// twice; returning true consumes the key.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						search();
						m_edSearch.requestFocus();
						return true;
					}
				}
				return false;
			}
		});

		m_edSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action runs a search, whatever its id; returning false leaves the
				// default handling of the action in place.
				search();
				m_edSearch.requestFocus();
				return false;
			}
		});
		
		m_vDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the box also resets the current tab to its unfiltered layout. On tab 0
				// this swaps the search layout back for the full list.
				m_edSearch.setText("");
				if (m_intTabPosition == 0) {
					setSubcribedLayout();
				} else if (m_intTabPosition == 1) {
					setSubcribingLayout();
				} else if (m_intTabPosition == 2) {
					setRequestedLayout();
				} else {
					setWhoLayout();
				}
			}
		});

		m_vSearch.setOnClickListener(m_onSearchIconClickListener);

		m_tvSubscribed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A click on the tab already selected is ignored; the keyboard is hidden before
				// the layout is swapped.
				if (m_intTabPosition != 0) {
					m_intTabPosition = 0;

					Util.hideInputKeyboard(m_Activity, m_edSearch);

					setSubcribedLayout();
					setTab(0);
				}
			}
		});

		m_tvSubscribing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (m_intTabPosition != 1) {
					m_intTabPosition = 1;

					Util.hideInputKeyboard(m_Activity, m_edSearch);

					setSubcribingLayout();
					setTab(1);
				}
			}
		});

		m_tvRequested.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (m_intTabPosition != 2) {
					m_intTabPosition = 2;

					Util.hideInputKeyboard(m_Activity, m_edSearch);

					setTab(2);
				}
			}
		});

		m_tvWho.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (m_intTabPosition != 3) {
					m_intTabPosition = 3;

					Util.hideInputKeyboard(m_Activity, m_edSearch);

					setTab(3);
				}
			}
		});
		
		vSwAccount.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Choosing a different search mode clears the box and the current results through
				// setSwitches; choosing the one already selected does nothing.
				if (m_intSwPosition != 0) {
					m_intSwPosition = 0;
					
					Util.hideInputKeyboard(m_Activity, m_edSearch);
					
					setSwitches(0);
				}
			}
		});

		vSwName.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (m_intSwPosition != 1) {
					m_intSwPosition = 1;
					
					Util.hideInputKeyboard(m_Activity, m_edSearch);
					
					setSwitches(1);
				}
			}
		});

		vSwNickname.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (m_intSwPosition != 2) {
					m_intSwPosition = 2;
					
					Util.hideInputKeyboard(m_Activity, m_edSearch);
					
					setSwitches(2);
				}
			}
		});

		// Order matters here. Each setup method inflates its layout and creates its list and
		// adapter, and the set-layout calls and setTab need those. setupSubcribedLayout and
		// setupRequestedLayout also start server fetches straight away.
		setupSubcribedLayout();
		setupSubcribingLayout();
		setupRequestedLayout();
		setupWhoLayout();

		setSubcribedLayout();

		return view;
	}
	
	/**
	 * Highlights tab i in turquoise, greys the others, stops any refresh spinner and swaps in the
	 * tab's layout. Tabs 0, 2 and 3 clear the box and reset its hint; tab 1 reapplies the current
	 * search mode, which clears the box and sets that mode's own hint.
	 */
	private void setTab(int i) {
		m_tvSearchResult.setText("");
		
		m_swipeRefreshSubscribed.setRefreshing(false);
		m_swipeRefreshRequested.setRefreshing(false);
		m_swipeRefreshWho.setRefreshing(false);
		
		switch (i) {
		case 0:
			m_tvSubscribed.setTextColor(getResources().getColor(R.color.turquoise));
			m_tvSubscribing.setTextColor(getResources().getColor(R.color.txt_setting_dark_gray));
			m_tvRequested.setTextColor(getResources().getColor(R.color.txt_setting_dark_gray));
			m_tvWho.setTextColor(getResources().getColor(R.color.txt_setting_dark_gray));

			m_vSubscribedIndicator.setBackgroundColor(getResources().getColor(R.color.turquoise));
			m_vSubscribingIndicator.setBackgroundColor(getResources().getColor(R.color.white));
			m_vRequestedIndicator.setBackgroundColor(getResources().getColor(R.color.white));
			m_vWhoIndicator.setBackgroundColor(getResources().getColor(R.color.white));

			m_vSwitches.setVisibility(View.GONE);
			m_edSearch.setText("");
			m_edSearch.setHint(R.string.str_subscribe_hint);
			
			setSubcribedLayout();
			break;
		case 1:
			m_tvSubscribed.setTextColor(getResources().getColor(R.color.txt_setting_dark_gray));
			m_tvSubscribing.setTextColor(getResources().getColor(R.color.turquoise));
			m_tvRequested.setTextColor(getResources().getColor(R.color.txt_setting_dark_gray));
			m_tvWho.setTextColor(getResources().getColor(R.color.txt_setting_dark_gray));

			m_vSubscribedIndicator.setBackgroundColor(getResources().getColor(R.color.white));
			m_vSubscribingIndicator.setBackgroundColor(getResources().getColor(R.color.turquoise));
			m_vRequestedIndicator.setBackgroundColor(getResources().getColor(R.color.white));
			m_vWhoIndicator.setBackgroundColor(getResources().getColor(R.color.white));

			// Tab 1 keeps m_intSwPosition from earlier visits, so returning to it restores the
			// search mode chosen before.
			m_vSwitches.setVisibility(View.VISIBLE);
			setSwitches(m_intSwPosition);

			setSubcribingLayout();
			break;
		case 2:
			m_tvSubscribed.setTextColor(getResources().getColor(R.color.txt_setting_dark_gray));
			m_tvSubscribing.setTextColor(getResources().getColor(R.color.txt_setting_dark_gray));
			m_tvRequested.setTextColor(getResources().getColor(R.color.turquoise));
			m_tvWho.setTextColor(getResources().getColor(R.color.txt_setting_dark_gray));

			m_vSubscribedIndicator.setBackgroundColor(getResources().getColor(R.color.white));
			m_vSubscribingIndicator.setBackgroundColor(getResources().getColor(R.color.white));
			m_vRequestedIndicator.setBackgroundColor(getResources().getColor(R.color.turquoise));
			m_vWhoIndicator.setBackgroundColor(getResources().getColor(R.color.white));

			m_vSwitches.setVisibility(View.GONE);
			m_edSearch.setText("");
			m_edSearch.setHint(R.string.str_subscribe_hint);
			
			setRequestedLayout();
			break;
		case 3:
			m_tvSubscribed.setTextColor(getResources().getColor(R.color.txt_setting_dark_gray));
			m_tvSubscribing.setTextColor(getResources().getColor(R.color.txt_setting_dark_gray));
			m_tvRequested.setTextColor(getResources().getColor(R.color.txt_setting_dark_gray));
			m_tvWho.setTextColor(getResources().getColor(R.color.turquoise));

			m_vSubscribedIndicator.setBackgroundColor(getResources().getColor(R.color.white));
			m_vSubscribingIndicator.setBackgroundColor(getResources().getColor(R.color.white));
			m_vRequestedIndicator.setBackgroundColor(getResources().getColor(R.color.white));
			m_vWhoIndicator.setBackgroundColor(getResources().getColor(R.color.turquoise));

			m_vSwitches.setVisibility(View.GONE);
			m_edSearch.setText("");
			m_edSearch.setHint(R.string.str_subscribe_hint);
			
			setWhoLayout();
			break;
		}
	}
	
	/**
	 * Marks radio image i as on, sets the matching hint and empties the search results; i is the
	 * same value that is later sent to the server as the search mode.
	 */
	private void setSwitches(int i) {
		m_tvSearchResult.setText("");
		switch(i){
		case 0:
			m_imgSwAccount.setImageResource(R.drawable.radio_on_button);
			m_imgSwName.setImageResource(R.drawable.radio_off_button);
			m_imgSwNickname.setImageResource(R.drawable.radio_off_button);
			
			m_edSearch.setText("");
			m_edSearch.setHint(R.string.str_subscribe_hint_email);

			setSubcribingLayout();
			break;
		case 1:
			m_imgSwAccount.setImageResource(R.drawable.radio_off_button);
			m_imgSwName.setImageResource(R.drawable.radio_on_button);
			m_imgSwNickname.setImageResource(R.drawable.radio_off_button);
			
			m_edSearch.setText("");
			m_edSearch.setHint(R.string.str_subscribe_hint_name);

			setSubcribingLayout();
			break;
		case 2:
			m_imgSwAccount.setImageResource(R.drawable.radio_off_button);
			m_imgSwName.setImageResource(R.drawable.radio_off_button);
			m_imgSwNickname.setImageResource(R.drawable.radio_on_button);
			
			m_edSearch.setText("");
			m_edSearch.setHint(R.string.str_subscribe_hint_nickname);

			setSubcribingLayout();
			break;
		}
	}
	
	/**
	 * Shows the full subscribed list and repoints m_FriendProfileList at m_SubscribedList, so item
	 * clicks index into that list.
	 */
	private void setSubcribedLayout() {
		RelativeLayout rlUsers = (RelativeLayout) m_view.findViewById(R.id.rl_users);
		rlUsers.removeAllViews();
		rlUsers.addView(m_vSubscribedLayout);

		m_FriendProfileList = m_SubscribedList;

		m_tvSearchResult.setText("");
	}
	
	/**
	 * Shows the tab-0 search layout and empties m_ResultList before search() refills it; this also
	 * discards whatever another tab had left in the shared list.
	 */
	private void setSubcribedSearchLayout() {
		RelativeLayout rlUsers = (RelativeLayout) m_view.findViewById(R.id.rl_users);
		rlUsers.removeAllViews();
		rlUsers.addView(m_vSubscribedSearchLayout);

		m_ResultList.clear();
		m_FriendProfileList = m_ResultList;

		m_tvSearchResult.setText("");
	}
	
	/**
	 * Builds tab 0: a header row for the signed-in user, a swipe-menu list of subscribed accounts
	 * with a cancel action, pull-to-refresh, and a separate layout without refresh for the local
	 * search results. It fills the list from the database first and then asks the server for
	 * changes.
	 */
	private void setupSubcribedLayout() {

        LayoutInflater inflater = m_Activity.getLayoutInflater();

        m_vSubscribedLayout = inflater.inflate(R.layout.layout_subscribe_setting_subscribed, null);

        m_tvFriends = (TextView) m_vSubscribedLayout.findViewById(R.id.tv_friends);
        ImageView imgPhoto = (ImageView) m_vSubscribedLayout.findViewById(R.id.iv_photo);
        TextView tvName = (TextView) m_vSubscribedLayout.findViewById(R.id.tv_name);
        TextView tvNickname = (TextView) m_vSubscribedLayout.findViewById(R.id.tv_nickname);
        TextView tvAccount = (TextView) m_vSubscribedLayout.findViewById(R.id.tv_account);


        tvName.setText(m_Activity.getUsername());
        tvNickname.setText(m_Activity.getNickname());
        tvAccount.setText(m_strAccount);
        String imgfile = m_Activity.getImagePath();
        String imgurl = m_Activity.getImageUrl() + imgfile;
        // The user's own photo file name comes from the activity, and the download URL is that
        // name appended to the activity's image base URL.
        setPhoto(imgPhoto, imgurl, imgfile);

        m_swipMenuListView = (SwipeMenuListView) m_vSubscribedLayout.findViewById(R.id.lv_users);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "cancel" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        m_Activity);
                // set item background
                openItem.setBackground(new ColorDrawable(getResources().getColor(
                        R.color.reminder_button_bg)));
                // set item width
                openItem.setWidth((int) Util.dpToPx(m_Activity, 70));
                // set item title
                openItem.setTitle(getString(R.string.cancel));
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

            }
        };

        m_swipMenuListView.setMenuCreator(creator);

        // step 2. listener item click event
        m_swipMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Index 0 is the one cancel item the creator adds, so any other index falls
                // through.
                switch (index) {
                    case 0:
                        final Dialog dialog = new Dialog(m_Activity, R.style.common_dialog);
                        dialog.setContentView(R.layout.layout_question_dialog);
                        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
                        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);

                        TextView tvMessage = (TextView) dialog.findViewById(R.id.txt_message);
                        tvMessage.setText(getResources().getString(R.string.str_cancel_subscribed_confirm));

                        btnOk.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The row is looked up when OK is pressed, from the list as it is
                                // at that moment. A successful reply whose data[3] is "3" while
                                // tab 0 is showing updates the local row in onHttpCallBack.
                                FriendProfile item = m_SubscribedList.get(position);
                                requestCancelSubscribed(item.FriendAccount);
                                dialog.dismiss();
                            }
                        });

                        btnCancel.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        m_swipMenuListView.setOnItemClickListener(
				m_onSubscribedItemClickListener);
        
        // Pulling to refresh shows a busy dialog and fetches again. The
        // GetFriendProfileListForSubscription reply, or the offline branch of getSubscribed,
        // clears the spinner and the dialog.
        SwipeRefreshLayout srlUser = (SwipeRefreshLayout) m_vSubscribedLayout.findViewById(R.id.srl_users);
		m_swipeRefreshSubscribed = srlUser;
        srlUser.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				m_dialogProcessing = Util.transparentDialog(m_Activity);
				getSubscribed();
			}
		});
        
        // Tapping the user's own header row opens the news feed for this account itself. It starts
        // without a request code, so no result comes back.
        View vSelf = m_vSubscribedLayout.findViewById(R.id.ll_self);
        vSelf.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(m_Activity, NewsFeedActivity.class);
				intent.putExtra("Account", m_strAccount);				
				intent.putExtra("Password", m_Activity.getPassword());
				intent.putExtra("FriendAccount", m_strAccount);
				intent.putExtra("Nickname", m_Activity.getNickname());
				intent.putExtra("ImageUrl", m_Activity.getImageUrl() + m_Activity.getImagePath());
				intent.putExtra("ImagePath", m_Activity.getImagePath());
				startActivity(intent);
			}
		});
        
        // m_tvFriends is bound above, and readSubscribed needs it for its count label. Cached rows
        // are shown before the network fetch, so the list is filled while the reply is awaited.
        readSubscribed();
		
        setSubscribedAdapter();
        
        getSubscribed();

		View vSubscribedResultLayout = inflater.inflate(R.layout.layout_subscribe_setting_result, null);

		m_vSubscribedSearchLayout = vSubscribedResultLayout;

		m_lvSubscribedSearch = (ListView) vSubscribedResultLayout.findViewById(R.id.lv_users);

		// This adapter wraps m_ResultList, which setSubcribedSearchLayout clears and search()
		// fills.
		SubscribedAdapter adapter = new SubscribedAdapter(m_Activity, m_ResultList);
		m_lvSubscribedSearch.setAdapter(adapter);

		m_lvSubscribedSearch.setOnItemClickListener(m_onSubscribedItemClickListener);
		
		SwipeRefreshLayout swipeRefresh2 = (SwipeRefreshLayout) vSubscribedResultLayout.findViewById(R.id.srl_users);
		// The search results here come from the local table, so pull-to-refresh is switched off
		// for this layout.
		swipeRefresh2.setEnabled(false);
	}
	
	/**
	 * Loads this account's Subscribed rows with Status 1 or 5 into m_SubscribedList, replacing its
	 * contents, and updates the friends label. Rows with other statuses, such as 3 set by
	 * cancelSubscribed, are left out. It opens and closes its own database handle.
	 */
	private void readSubscribed() {
		DBHelper dbHelper = new DBHelper(m_Activity);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		m_SubscribedList.clear();

		Cursor c;
		String strCmd = "SELECT * FROM Subscribed WHERE Account = ? AND (Status = 1 OR Status = 5)";
		c = db.rawQuery(strCmd, new String[]{m_strAccount});

		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				String friendAccount = c.getString(c.getColumnIndex("FriendAccount"));
				String name = c.getString(c.getColumnIndex("Name"));
				String nickname = c.getString(c.getColumnIndex("NickName"));
				String image = c.getString(c.getColumnIndex("Image"));
				int status = c.getInt(c.getColumnIndex("Status"));
				String lastupdated = c.getString(c.getColumnIndex("LastUpdate"));

				m_SubscribedList.add(new FriendProfile(friendAccount, name, nickname, image, status, lastupdated));
			}
		}

        // With three rows the label reads the friend string followed by " (3)"; with none, the
        // count is left off.
        if (m_SubscribedList.size() > 0) {
            m_tvFriends.setText(getString(R.string.str_subscribe_friend) + " (" + m_SubscribedList.size() + ")");
        } else {
            m_tvFriends.setText(getString(R.string.str_subscribe_friend));
        }

        c.close();

		db.close();
	}
	
	/**
	 * Rebuilds m_ResultList from Subscribing rows with Status 0, newest LastUpdate first; the
	 * callers then notify the requested adapter.
	 */
	private void readRequested() {
		DBHelper dbHelper = new DBHelper(m_Activity);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		m_ResultList.clear();

		Cursor c;
		String strCmd = "SELECT * FROM Subscribing WHERE Account = ? AND Status = 0 ORDER BY LastUpdate DESC";
		c = db.rawQuery(strCmd, new String[]{m_strAccount});

		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				String friendAccount = c.getString(c.getColumnIndex("FriendAccount"));
				String name = c.getString(c.getColumnIndex("Name"));
				String nickname = c.getString(c.getColumnIndex("NickName"));
				String image = c.getString(c.getColumnIndex("Image"));
				int status = c.getInt(c.getColumnIndex("Status"));
				String lastupdated = c.getString(c.getColumnIndex("LastUpdate"));

				m_ResultList.add(new FriendProfile(friendAccount, name, nickname, image, status, lastupdated));
			}
		}

		c.close();

		db.close();
	}
	
	/**
	 * Rebuilds m_ResultList for tab 3 as header rows plus Subscribing rows with Status 1 or 5,
	 * sorted by status and then newest first, and recounts both groups for the headers. For
	 * statuses 1, 1, 5 the list becomes [Type 1 header, row, row, Type 2 header, row], with
	 * m_intSubscribedCount 2 and m_intBlockedCount 1.
	 */
	private void readWho() {
		DBHelper dbHelper = new DBHelper(m_Activity);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		m_ResultList.clear();
		m_intCurrItemPos = -1;
		m_intBlockedCount = 0;
		m_intSubscribedCount = 0;
		boolean isBlockedCountItemAdded = false;
		
		// The Type 1 header is added even when no rows match, so after this rebuild the list holds
		// at least that header.
		m_ResultList.add(new FriendProfile(1));
		
		Cursor c;
		String strCmd = "SELECT * FROM Subscribing WHERE Account = ? AND (Status = 1 OR Status = 5) ORDER BY Status ASC, LastUpdate DESC";
		c = db.rawQuery(strCmd, new String[]{m_strAccount});

		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				String friendAccount = c.getString(c.getColumnIndex("FriendAccount"));
				String name = c.getString(c.getColumnIndex("Name"));
				String nickname = c.getString(c.getColumnIndex("NickName"));
				String image = c.getString(c.getColumnIndex("Image"));
				int status = c.getInt(c.getColumnIndex("Status"));
				String lastupdated = c.getString(c.getColumnIndex("LastUpdate"));

				if (status == 1) {
					m_intSubscribedCount++;
				}
				
				if (status == 5) {
					m_intBlockedCount++;
					// The query sorts Status in ascending order, so the first Status 5 row comes
					// after every Status 1 row, and its header is inserted once between the two
					// groups. With no Status 5 rows, no second header appears.
					if (!isBlockedCountItemAdded) {
						isBlockedCountItemAdded = true;
						
						m_ResultList.add(new FriendProfile(2));
					}
				}

				m_ResultList.add(new FriendProfile(friendAccount, name, nickname, image, status, lastupdated));
			}
		}

		c.close();

		db.close();
	}
	
	/**
	 * Starts a background fetch of changes to the subscribed list since the newest stored
	 * LastUpdate. The reply is saved and shown in onHttpCallBack under
	 * GetFriendProfileListForSubscription.
	 */
	private void getSubscribed() {
		if (Util.isNetworkAvailable(m_Activity)) {
			Thread thread = new Thread(new Runnable() {
	
				@Override
				public void run() {
					DBHelper dbHelper = new DBHelper(m_Activity);
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					// Used when this account has no Subscribed row yet, so the first fetch sends
					// this fixed early timestamp instead.
					String lastupdated = "2009-01-01T00:00:00";
					Cursor c;
					// Stored values use the yyyy-MM-dd'T'HH:mm:ss form, so sorting the text in
					// descending order gives the newest value first.
					String strCmd = "SELECT LastUpdate FROM Subscribed WHERE Account = ? ORDER BY LastUpdate DESC LIMIT 1";
					c = db.rawQuery(strCmd, new String[]{m_strAccount});
					if (c.getCount() > 0) {
						c.moveToFirst();
						lastupdated = c.getString(c.getColumnIndex("LastUpdate"));
					}
					c.close();
					db.close();
	
					// This call runs on the worker thread; the reply handler moves back to the UI
					// thread by itself.
					SOAP.getFriendProfileListForSubscription(SubsribeFragment.this, m_strAccount, m_Activity.getPassword(), lastupdated);
				}
			});
			
			thread.start();
		} else {
			m_swipeRefreshSubscribed.setRefreshing(false);

			if (m_dialogProcessing != null) {
				m_dialogProcessing.dismiss();
			}
			Util.messageDialog(m_Activity, getString(R.string.str_http_network_error));
		}
	}
	
	/**
	 * Fetches the confirm list with a fixed early timestamp rather than a stored one. The reply
	 * under GetConfirmListForSubscription refreshes tab 2 or tab 3, whichever is showing. When
	 * offline, it clears the spinner and the dialog without a message.
	 */
	private void getRequested() {
		if (Util.isNetworkAvailable(m_Activity)) {
			Thread thread = new Thread(new Runnable() {
	
				@Override
				public void run() {
					String lastupdated = "2009-01-01T00:00:00";
	
					SOAP.getConfirmListForSubscription(SubsribeFragment.this, m_strAccount, m_Activity.getPassword(), lastupdated);
				}
			});
			
			thread.start();
		} else {
			m_swipeRefreshRequested.setRefreshing(false);
			if (m_dialogProcessing != null) {
				m_dialogProcessing.dismiss();
			}
		}
	}
	
	/**
	 * Sends the same request as getRequested, but clears the tab-3 spinner when offline.
	 */
	private void getWho() {
		if (Util.isNetworkAvailable(m_Activity)) {
			Thread thread = new Thread(new Runnable() {
	
				@Override
				public void run() {
					String lastupdated = "2009-01-01T00:00:00";
	
					SOAP.getConfirmListForSubscription(SubsribeFragment.this, m_strAccount, m_Activity.getPassword(), lastupdated);
				}
			});
			
			thread.start();
		} else {
			m_swipeRefreshWho.setRefreshing(false);
			if (m_dialogProcessing != null) {
				m_dialogProcessing.dismiss();
			}
		}
	}
	
	/**
	 * Asks the server to set this friend's state to 3, using the current local time. Position 0 is
	 * passed because the tab-0 handling of the reply does not read a position.
	 */
	private void requestCancelSubscribed(final String friendAccount) {
		if (Util.isNetworkAvailable(m_Activity)) {
			Thread thread = new Thread(new Runnable() {
	
				@Override
				public void run() {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					String strnow = sdf.format(new Date());
	
					SOAP.requestFriendForSubscription(SubsribeFragment.this, m_strAccount, m_Activity.getPassword(), friendAccount, 3, strnow, strnow, 0);
				}
			});
			
			thread.start();
		} else {
			Util.messageDialog(m_Activity, getString(R.string.str_http_network_error));
		}
	}

	/**
	 * Writes each entry of the JSON array as a Subscribed row for this account, then stamps the
	 * LastUpdated table for "Subscribed" with the local time. Each entry must be an object with
	 * Account, Name, NickName, Photo, Status and Lastupdate keys.
	 */
	private void saveSubscribed(String jsonData) {
		DBHelper dbHelper = new DBHelper(m_Activity);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		try {
			JSONArray jsonArray = new JSONArray(jsonData);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.getJSONObject(i);

				String account = jsonObj.getString("Account");
				String name = jsonObj.getString("Name");
				String nickName = jsonObj.getString("NickName");
				String photo = jsonObj.getString("Photo");
				String status = jsonObj.getString("Status");
				String lastupdate = jsonObj.getString("Lastupdate");
				// Turns "yyyy-MM-dd HH:mm:ss" into "yyyy-MM-dd'T'HH:mm:ss", so stored values share
				// the form written elsewhere here and sort correctly as text in getSubscribed.
				lastupdate = lastupdate.replace(' ', 'T');

				// INSERT OR REPLACE removes any existing row that would break a uniqueness
				// constraint of the table before inserting, so a repeated row replaces the old one
				// instead of failing the statement.
				String strCmd = "INSERT OR REPLACE INTO Subscribed (Account, FriendAccount, Name, NickName, Image, Status, LastUpdate) VALUES(?, ?, ?, ?, ?, ?, ?)";

				db.execSQL(strCmd, new String[]{m_strAccount, account, name, nickName, photo, status, lastupdate});
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String strnow = sdf.format(new Date());

		String strCmd = "INSERT OR REPLACE INTO LastUpdated (Account, TableName, LastUpdated) VALUES(?, ?, ?)";
		db.execSQL(strCmd, new String[]{m_strAccount, "Subscribed", strnow});

		db.close();
	}
	
	/**
	 * Works like saveSubscribed but for the Subscribing table, which feeds both tab 2 and tab 3;
	 * Status is read as an int and written back as text.
	 */
	private void saveRequested(String jsonData) {
		DBHelper dbHelper = new DBHelper(m_Activity);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		try {
			JSONArray jsonArray = new JSONArray(jsonData);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.getJSONObject(i);
				int status = jsonObj.getInt("Status");
				String account = jsonObj.getString("Account");
				String name = jsonObj.getString("Name");
				String nickName = jsonObj.getString("NickName");
				String photo = jsonObj.getString("Photo");
				String lastupdate = jsonObj.getString("Lastupdate");
				lastupdate = lastupdate.replace(' ', 'T');

				String strCmd = "INSERT OR REPLACE INTO Subscribing (Account, FriendAccount, Name, NickName, Image, Status, LastUpdate) VALUES(?, ?, ?, ?, ?, ?, ?)";

				db.execSQL(strCmd, new String[]{m_strAccount, account, name, nickName, photo, status + "", lastupdate});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String strnow = sdf.format(new Date());

		String strCmd = "INSERT OR REPLACE INTO LastUpdated (Account, TableName, LastUpdated) VALUES(?, ?, ?)";
		db.execSQL(strCmd, new String[]{m_strAccount, "Subscribing", strnow});

		db.close();
	}
	
	/**
	 * Applies a check reply locally: status "1" or "5" updates the row's Status, "2" deletes the
	 * row, and any other value leaves the row as it is. The Subscribing stamp is written in every
	 * case.
	 */
	private void updateRequested(String friendAccount, String status) {
		DBHelper dbHelper = new DBHelper(m_Activity);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String strCmd;
		
		if (status.equals("1") || status.equals("5")) {
			// The status is concatenated into the SQL only after it has matched "1" or "5", so no
			// other text can reach the statement.
			strCmd = "UPDATE Subscribing SET Status = " + status + " WHERE Account = ? AND FriendAccount = ?";
			
			db.execSQL(strCmd, new String[]{m_strAccount, friendAccount});
		} else if (status.equals("2")) {
			strCmd = "DELETE FROM Subscribing WHERE Account = ? AND FriendAccount = ?";
			
			db.execSQL(strCmd, new String[]{m_strAccount, friendAccount});
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String strnow = sdf.format(new Date());

		strCmd = "INSERT OR REPLACE INTO LastUpdated (Account, TableName, LastUpdated) VALUES(?, ?, ?)";
		db.execSQL(strCmd, new String[]{m_strAccount, "Subscribing", strnow});

		db.close();
	}
	
	/**
	 * Marks the row with Status 3 after the server accepts a cancel. readSubscribed keeps only
	 * Status 1 or 5, so the row drops out of the list on the next read.
	 */
	private void cancelSubscribed(String friendAccount) {
		DBHelper dbHelper = new DBHelper(m_Activity);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String strCmd;
		
		strCmd = "UPDATE Subscribed SET Status = 3 WHERE Account = ? AND FriendAccount = ?";
			
		db.execSQL(strCmd, new String[]{m_strAccount, friendAccount});

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String strnow = sdf.format(new Date());

		strCmd = "INSERT OR REPLACE INTO LastUpdated (Account, TableName, LastUpdated) VALUES(?, ?, ?)";
		db.execSQL(strCmd, new String[]{m_strAccount, "Subscribed", strnow});

		db.close();
	}
	
	/**
	 * Runs a paged server search for accounts. An empty string does nothing, which also stops page
	 * loads from scrolling before any search text exists. The progress view stays shown until the
	 * GetFriendForSubscription reply hides it.
	 */
	private void getFriendForSubscription(final String searchStr, final int pageIndex) {
		if (!searchStr.isEmpty()) {
			if (Util.isNetworkAvailable(m_Activity)) {
				m_tvSearchResult.setText(getString(R.string.str_searching));
				m_vProcessing.setVisibility(View.VISIBLE);

				Thread thread = new Thread(new Runnable() {
	
					@Override
					public void run() {
						// m_intSwPosition is read when the thread runs, so a mode change made in
						// between is the one that is sent.
						SOAP.getFriendForSubscription(SubsribeFragment.this, m_strAccount, m_Activity.getPassword(), m_intSwPosition, searchStr, 15, pageIndex);
					}
				});
	
				thread.start();
			} else {
				Util.messageDialog(m_Activity, getString(R.string.str_http_network_error));
			}
		}
	}
	
	/**
	 * A new adapter is set after each reload of m_SubscribedList, so the rows are rebuilt from the
	 * list's current contents.
	 */
	private void setSubscribedAdapter() {
		SubscribedAdapter adapter = new SubscribedAdapter(m_Activity, m_SubscribedList);
		m_swipMenuListView.setAdapter(adapter);
	}

	/**
	 * Merges one page of server search results into m_ResultList and updates the count label and
	 * the footer. pageIndex 1 starts a fresh result set; later pages append to it.
	 */
	private void refreshSubscribing(String resultCode, String jsonData, String searchStr, int pageIndex) {
		// Page 1 also raises m_isResultReset, so the scroll listener forgets its last end position
		// and can trigger page 2 again.
		if (pageIndex == 1) {
			m_ResultList.clear();
			m_vListViewFooter.setVisibility(View.INVISIBLE);
			m_isResultReset = true;
		}
		
		try {
			JSONArray jsonArray = new JSONArray(jsonData);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.getJSONObject(i);
				String account = jsonObj.getString("Account").toLowerCase();
				
				// The signed-in account is left out, compared without regard to case; accounts are
				// kept in lower case.
				if (!account.equals(m_Activity.getAccount().toLowerCase())) {
					String name = jsonObj.getString("Name");
					String nickName = jsonObj.getString("NickName");
					String photo = jsonObj.getString("Photo");
					int status = jsonObj.getInt("Status");

					// Entries with Status 5 are dropped, so a page of 10 entries that includes two
					// of them, and not the user's own account, adds 8 rows.
					if (status != 5) {
						m_ResultList.add(new FriendProfile(account, name, nickName, photo, status, ""));
					}
				}
			}
		} catch (JSONException e) {
			m_tvSearchResult.setText("");
			e.printStackTrace();
		}

		m_tvSearchResult.setText(getString(R.string.str_subscribe_search_result) + " (" + m_ResultList.size() + ")");

		HeaderViewListAdapter headeradapter = (HeaderViewListAdapter) m_lvSubscribing.getAdapter();
		SubscribingAdapter adapter = (SubscribingAdapter) headeradapter.getWrappedAdapter();
		adapter.notifyDataSetChanged();

		// Code "4" with at least one row shows the footer and marks the search complete, which
		// stops the scroll listener from asking for more pages; codes "0" and "3" leave paging
		// open.
		if (m_ResultList.size() > 0 && resultCode.equals("4")) {
			m_vListViewFooter.setVisibility(View.VISIBLE);
			m_isSearchComplete = true;
		}
	}
	
	/**
	 * Shows tab 1 with an empty list and a hidden footer; results appear only after a search.
	 */
	private void setSubcribingLayout() {
		RelativeLayout rlUsers = (RelativeLayout) m_view.findViewById(R.id.rl_users);
		rlUsers.removeAllViews();
		rlUsers.addView(m_vSubscribingLayout);

		m_ResultList.clear();

		HeaderViewListAdapter headeradapter = (HeaderViewListAdapter) m_lvSubscribing.getAdapter();
		SubscribingAdapter adapter = (SubscribingAdapter) headeradapter.getWrappedAdapter();
		adapter.notifyDataSetChanged();

		m_vListViewFooter.setVisibility(View.INVISIBLE);

		m_tvSearchResult.setText("");
	}
	
	/**
	 * Builds the tab-1 list with a footer view, so getAdapter returns a HeaderViewListAdapter, and
	 * any code that needs the SubscribingAdapter must unwrap it.
	 */
	private void setupSubcribingLayout() {
        LayoutInflater inflater = m_Activity.getLayoutInflater();

		View vSubscribingResultLayout = inflater.inflate(R.layout.layout_subscribe_setting_result, null);

		m_vSubscribingLayout = vSubscribingResultLayout;

		m_lvSubscribing = (ListView) vSubscribingResultLayout.findViewById(R.id.lv_users);
		m_vListViewFooter = inflater.inflate(R.layout.layout_subscribe_setting_footer, null);
		m_lvSubscribing.addFooterView(m_vListViewFooter);
		
		m_vListViewFooter.setVisibility(View.INVISIBLE);

		// No swipe refresh here; further pages are loaded on scrolling to the end
		SwipeRefreshLayout swipeRefresh1 = (SwipeRefreshLayout) vSubscribingResultLayout.findViewById(R.id.srl_users);
		swipeRefresh1.setEnabled(false);

		SubscribingAdapter adapter = new SubscribingAdapter(m_Activity, m_ResultList);
		
		m_lvSubscribing.setAdapter(adapter);
		
		// Loads the next page when the list is scrolled to its last item. preLast holds the end
		// position already handled, so repeated onScroll calls at the same end send only one
		// request.
		m_lvSubscribing.setOnScrollListener(new OnScrollListener() {
			int preLast = -1;

			@Override
			public void onScroll(AbsListView view, int index, int visibleItemCount, int totalItemCount) {
				int lastItem;

				if (view.getId() == R.id.lv_users) {
					lastItem = index + visibleItemCount;

					// A first page of new results starts the count again.
					if (m_isResultReset) {
						m_isResultReset = false;
						preLast = -1;
					}

					// Example: 10 rows plus the footer give a totalItemCount of 11. With first
					// visible index 3 and 8 items visible, lastItem is 11, which equals the total,
					// and because preLast differs, the next page is requested once.
					if (lastItem == totalItemCount) {
						if (preLast != lastItem) {
							preLast = lastItem;

							// m_intPageIndex is raised even when getFriendForSubscription returns
							// early for an empty search string; search() sets it back to 1 for
							// each new search.
							if (!m_isSearchComplete) {
								m_intPageIndex++;
								getFriendForSubscription(m_searchStr, m_intPageIndex);
							}
						}
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) { }
		});
	}

	/**
	 * Shows tab 2 and reloads the Status 0 rows from the database into the shared list.
	 */
	private void setRequestedLayout() {
		RelativeLayout rlUsers = (RelativeLayout) m_view.findViewById(R.id.rl_users);
		rlUsers.removeAllViews();
		rlUsers.addView(m_vRequestedLayout);

		readRequested();

		RequestedAdapter adapter = (RequestedAdapter) m_lvRequested.getAdapter();
		adapter.notifyDataSetChanged();

		m_tvSearchResult.setText("");
	}
	
	/**
	 * Builds the tab-2 list over m_ResultList with pull-to-refresh, and starts a server fetch
	 * straight away, so the local table is updated while the fragment is being created.
	 */
	private void setupRequestedLayout() {
		LayoutInflater inflater = m_Activity.getLayoutInflater();

		View vSubscribingResultLayout = inflater.inflate(R.layout.layout_subscribe_setting_result, null);

		m_vRequestedLayout = vSubscribingResultLayout;

		m_lvRequested = (ListView) vSubscribingResultLayout.findViewById(R.id.lv_users);

		m_swipeRefreshRequested = (SwipeRefreshLayout) vSubscribingResultLayout.findViewById(R.id.srl_users);

		RequestedAdapter adapter = new RequestedAdapter(m_Activity, m_ResultList);
		m_lvRequested.setAdapter(adapter);
		
		getRequested();
		
		// This listener shows the network error message itself, which the offline branch of
		// getRequested does not.
		m_swipeRefreshRequested.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (Util.isNetworkAvailable(m_Activity)) {
					m_dialogProcessing = Util.transparentDialog(m_Activity);
					getRequested();
				} else {
					m_swipeRefreshRequested.setRefreshing(false);
					Util.messageDialog(m_Activity, getString(R.string.str_http_network_error));
				}
			}
		});
	}
	
	/**
	 * Shows tab 3 and rebuilds its grouped rows from the database.
	 */
	private void setWhoLayout() {
		RelativeLayout rlUsers = (RelativeLayout) m_view.findViewById(R.id.rl_users);
		rlUsers.removeAllViews();
		rlUsers.addView(m_vWhoLayout);

		readWho();

		WhoAdapter adapter = (WhoAdapter) m_lvWho.getAdapter();
		adapter.notifyDataSetChanged();

		m_tvSearchResult.setText("");
	}
	
	/**
	 * Builds the tab-3 list over m_ResultList, with pull-to-refresh and a row tap that reveals
	 * each row's hidden action button.
	 */
	private void setupWhoLayout() {
		View view = m_Activity.getLayoutInflater().inflate(R.layout.layout_subscribe_setting_result, null);

		m_vWhoLayout = view;

		m_lvWho = (ListView) view.findViewById(R.id.lv_users);

		m_swipeRefreshWho = (SwipeRefreshLayout) view.findViewById(R.id.srl_users);
		
		WhoAdapter adapter = new WhoAdapter(m_Activity, m_ResultList);
		m_lvWho.setAdapter(adapter);
		
		m_swipeRefreshWho.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (Util.isNetworkAvailable(m_Activity)) {
					m_dialogProcessing = Util.transparentDialog(m_Activity);
					getWho();
				} else {
					m_swipeRefreshWho.setRefreshing(false);
					Util.messageDialog(m_Activity, getString(R.string.str_http_network_error));
				}
			}
		});
		
		// Toggles the tapped row's hidden button, closing the one open on another row first, so at
		// most one is shown at a time. Taps on header rows (Type 1 or 2) are ignored.
		m_lvWho.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FriendProfile item = m_ResultList.get(position);
				
				if (item.Type == 0) {
					// m_vCurrentButton is the button view recorded at the last tap; its item's
					// flag is cleared too, so the two stay in step.
					if (m_intCurrItemPos >= 0 && position != m_intCurrItemPos) {
						m_ResultList.get(m_intCurrItemPos).isButtonVisible = false;
						m_vCurrentButton.setVisibility(View.GONE);
					}
					
					m_intCurrItemPos = position;
					View vButton = view.findViewById(R.id.btn_hidden_button);
					m_vCurrentButton = vButton;
					
					if (item.isButtonVisible) {
						item.isButtonVisible = false;
						vButton.setVisibility(View.GONE);
					} else {
						item.isButtonVisible = true;

						RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_hidden_button);
						LayoutParams params = layout.getLayoutParams();
						// The button's container takes the row's measured height, so the button
						// covers the full row.
						params.height = view.getHeight();
						layout.setLayoutParams(params);
						
						vButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	
	/**
	 * Uses the app-private copy of the photo when one can be read; otherwise it downloads from url
	 * and saves under imgFilePath, and until then the image view keeps what it had.
	 */
	private void setPhoto(ImageView imgPhoto, String url, String imgFilePath) {
		Bitmap bmp = Util.readProfileImage(m_Activity, imgFilePath, getResources().getColor(R.color.turquoise));
		if (bmp != null) {
			imgPhoto.setImageBitmap(bmp);
		} else {
			downloadProfileImage(imgPhoto, url, imgFilePath);
		}
	}

	private	OnClickListener m_onSearchIconClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			search();
		}
	};
	
	/**
	 * Runs the search for the current tab. Tabs 0, 2 and 3 filter local tables with LIKE and fill
	 * m_ResultList on the spot, while tab 1 starts page 1 of a server search.
	 */
	private void search() {
		Util.hideInputKeyboard(m_Activity, m_edSearch);

		switch (m_intTabPosition) {
			case 0:
				String searchText = m_edSearch.getText().toString().trim();
				// Text "ann" becomes "%ann%", which matches it anywhere in the account, name or
				// nickname. An empty box gives "%%", which matches every non-null value, and any %
				// or _ the user types acts as a wildcard.
				String pattern = "%" + searchText + "%";
				
				DBHelper dbHelper = new DBHelper(m_Activity);
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				
				// Swaps in the search layout and empties m_ResultList before rows are added; tab 0
				// searches only rows with Status 1.
				setSubcribedSearchLayout();
				
				Cursor c;
				String strCmd = "SELECT * FROM Subscribed WHERE Account = ? AND Status = 1 AND (FriendAccount LIKE ? OR Name LIKE ? OR NickName LIKE ?)";
				c = db.rawQuery(strCmd, new String[]{m_strAccount, pattern, pattern, pattern});

				if (c.moveToFirst()) {
					for (int i = 0; i < c.getCount(); i++) {
						c.moveToPosition(i);
						String friendAccount = c.getString(c.getColumnIndex("FriendAccount"));
						String name = c.getString(c.getColumnIndex("Name"));
						String nickname = c.getString(c.getColumnIndex("NickName"));
						String image = c.getString(c.getColumnIndex("Image"));
						int status = c.getInt(c.getColumnIndex("Status"));
						String lastupdated = c.getString(c.getColumnIndex("LastUpdate"));
						
						m_ResultList.add(new FriendProfile(friendAccount, name, nickname, image, status, lastupdated));
					}
				}

				c.close();

				db.close();
				
				m_tvSearchResult.setText(getString(R.string.str_subscribe_search_result) + " (" + m_ResultList.size() + ")");
				SubscribedAdapter adapter = (SubscribedAdapter) m_lvSubscribedSearch.getAdapter();
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// Keeps the text for later page loads, restarts at page 1 and reopens paging;
				// refreshSubscribing handles the reply.
				m_searchStr = m_edSearch.getText().toString().trim();
				m_intPageIndex = 1;
				m_isSearchComplete = false;
				getFriendForSubscription(m_searchStr, m_intPageIndex);
				break;
			case 2:
				searchText = m_edSearch.getText().toString().trim();
				pattern = "%" + searchText + "%";
				
				dbHelper = new DBHelper(m_Activity);
				db = dbHelper.getReadableDatabase();
				
				m_ResultList.clear();
					
				// Selects the same Status 0 rows as readRequested, filtered by the pattern, in the
				// table's own order.
				strCmd = "SELECT * FROM Subscribing WHERE Account = ? AND Status = 0 AND (FriendAccount LIKE ? OR Name LIKE ? OR NickName LIKE ?)";
				c = db.rawQuery(strCmd, new String[]{m_strAccount, pattern, pattern, pattern});

				if (c.moveToFirst()) {
					for (int i = 0; i < c.getCount(); i++) {
						c.moveToPosition(i);
						String friendAccount = c.getString(c.getColumnIndex("FriendAccount"));
						String name = c.getString(c.getColumnIndex("Name"));
						String nickname = c.getString(c.getColumnIndex("NickName"));
						String image = c.getString(c.getColumnIndex("Image"));
						int status = c.getInt(c.getColumnIndex("Status"));
						String lastupdated = c.getString(c.getColumnIndex("LastUpdate"));						
						
						m_ResultList.add(new FriendProfile(friendAccount, name, nickname, image, status, lastupdated));
					}
				}

				c.close();

				db.close();

				m_tvSearchResult.setText(getString(R.string.str_subscribe_search_result) + " (" + m_ResultList.size() + ")");
				RequestedAdapter adapter1 = (RequestedAdapter) m_lvRequested.getAdapter();
				adapter1.notifyDataSetChanged();
				break;
			case 3:
				searchText = m_edSearch.getText().toString().trim();
				pattern = "%" + searchText + "%";
				
				dbHelper = new DBHelper(m_Activity);
				db = dbHelper.getReadableDatabase();

				// Rebuilds the grouped list the same way readWho does, but filtered by the
				// pattern.
				m_ResultList.clear();
				m_intCurrItemPos = -1;
				m_intBlockedCount = 0;
				m_intSubscribedCount = 0;
				boolean isBlockedCountItemAdded = false;
				
				m_ResultList.add(new FriendProfile(1));
				
				strCmd = "SELECT * FROM Subscribing WHERE Account = ? AND (Status = 1 OR Status = 5) AND (FriendAccount LIKE ? OR Name LIKE ? OR NickName LIKE ?) ORDER BY Status ASC, LastUpdate DESC";
				c = db.rawQuery(strCmd, new String[]{m_strAccount, pattern, pattern, pattern});
				// The label shows the cursor's row count, not the list size. With two matches of
				// Status 1 and one of Status 5, the list holds five items but the label reads (3).
				int resultcount = c.getCount();
				
				if (c.moveToFirst()) {
					for (int i = 0; i < c.getCount(); i++) {
						c.moveToPosition(i);
						String friendAccount = c.getString(c.getColumnIndex("FriendAccount"));
						String name = c.getString(c.getColumnIndex("Name"));
						String nickname = c.getString(c.getColumnIndex("NickName"));
						String image = c.getString(c.getColumnIndex("Image"));
						int status = c.getInt(c.getColumnIndex("Status"));
						String lastupdated = c.getString(c.getColumnIndex("LastUpdate"));						
		
						if (status == 1) {
							m_intSubscribedCount++;
						}
						
						if (status == 5) {
							m_intBlockedCount++;
							if (!isBlockedCountItemAdded) {
								isBlockedCountItemAdded = true;
								
								m_ResultList.add(new FriendProfile(2));
							}
						}
						
						m_ResultList.add(new FriendProfile(friendAccount, name, nickname, image, status, lastupdated));
					}
				}
				
				c.close();

				db.close();

				m_tvSearchResult.setText(getString(R.string.str_subscribe_search_result) + " (" + resultcount + ")");
				WhoAdapter adapter2 = (WhoAdapter) m_lvWho.getAdapter();
				adapter2.notifyDataSetChanged();
				break;
		}
	}
	
	/**
	 * One list row. Type 0 is a profile built from a database row or a search result; Type 1 and
	 * Type 2 are the header rows used on tab 3. isButtonVisible tracks the tab-3 hidden button for
	 * the row.
	 */
	private class FriendProfile {
		public String FriendAccount, Name, Nickname, Image, Lastupdated;
		public int Status, Type;
		public boolean isButtonVisible;
		
		FriendProfile(String account, String name, String nickname, String image, int status, String lastupdated) {
			FriendAccount = account;
			Name = name;
			Nickname = nickname;
			Image = image;
			Status = status;
			Lastupdated = lastupdated;
			Type = 0;
			isButtonVisible = false;
		}
		
		/**
		 * Header rows leave the profile fields null and Status at 0, so code that reads them must
		 * check Type first, as the who adapter and its click listener do.
		 */
		FriendProfile(int type) {
			Type = type;
		}
	}

    /**
     * Handles the return from the news feed opened with request code 1: a Logout extra set to true
     * logs the user out.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && data != null) {
            Bundle bd = data.getExtras();
            if (bd.containsKey("Logout") && bd.getBoolean("Logout")) {
                m_Activity.forceLogout();
            }
        }
    }

	/**
	 * data[0] names the call and data[1] carries its result code. For every call "0" is success
	 * and "2" forces a logout. Replies that arrive after the fragment is detached, or that the UI
	 * thread reaches only after that, are dropped by the isAdded checks.
	 */
	@Override
	public void onHttpCallBack(final String[] data) {
		if (isAdded()) {
			m_Activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The busy flag is cleared for any reply that reaches the UI thread, before
					// the second isAdded check, so the request buttons work again.
					m_isProcessing = false;
					if (!isAdded())
						return;
					
					if (data[0].equals("GetFriendProfileListForSubscription")) {
						m_swipeRefreshSubscribed.setRefreshing(false);
						
						// Dismissal is posted 100 ms later through a handler on the UI thread, and
						// m_dialogProcessing is read only when it runs.
						if (m_dialogProcessing != null) {
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									m_dialogProcessing.dismiss();
								}
							}, 100);
						}
						// On success the reply is stored, re-read with its status filter and shown
						// through a new adapter.
						if (data[1].equals("0")) {
							saveSubscribed(data[2]);
							readSubscribed();
							setSubscribedAdapter();
						} else if (data[1].equals("2")) {
							m_Activity.forceLogout();
						} else {
							Util.messageDialog(m_Activity, getString(R.string.str_subscribe_servernoresponse));
						}
					} else if (data[0].equals("RequestFriendForSubscription")) {
						// As this handler reads them, data[2] is the friend account, data[3] the
						// requested state and data[4] a row position.
						if (data[1].equals("0")) {
							if (data[3].equals("0")) {
								int pos = Integer.parseInt(data[4]);
								// The position is used only on tab 1, only while it is still in
								// range, and only if the row there is still the same account, so a
								// list rebuilt while the request was pending is left alone.
								FriendProfile item = (m_intTabPosition == 1 && pos < m_ResultList.size()) ? m_ResultList.get(pos) : null;
								if (item != null && data[2].equalsIgnoreCase(item.FriendAccount)) {
									item.Status = 0;
								}
								Util.messageDialog(m_Activity, getString(R.string.str_subscribe_request_sent));
								
								HeaderViewListAdapter headeradapter = (HeaderViewListAdapter) m_lvSubscribing.getAdapter();
								SubscribingAdapter adapter = (SubscribingAdapter) headeradapter.getWrappedAdapter();
								adapter.notifyDataSetChanged();
							} else if (data[3].equals("3")) {
								// On tab 0 a successful cancel is applied to the Subscribed table
								// and the list is re-read, which removes the row.
								if (m_intTabPosition == 0) {
									cancelSubscribed(data[2]);							
									readSubscribed();
									setSubscribedAdapter();
								} else if (m_intTabPosition == 1) {
									int pos = Integer.parseInt(data[4]);
									FriendProfile item = pos < m_ResultList.size() ? m_ResultList.get(pos) : null;
									if (item != null && data[2].equalsIgnoreCase(item.FriendAccount)) {
										// On tab 1 the row is set to Status 4, which
										// SubscribingAdapter draws with the subscribe action
										// again.
										item.Status = 4;
									}
									
									HeaderViewListAdapter headeradapter = (HeaderViewListAdapter) m_lvSubscribing.getAdapter();
									SubscribingAdapter adapter = (SubscribingAdapter) headeradapter.getWrappedAdapter();
									adapter.notifyDataSetChanged();
								}
							}
						} else if (data[1].equals("2")) {
							m_Activity.forceLogout();
						} else {
							Util.messageDialog(m_Activity, getString(R.string.str_subscribe_servernoresponse));
						}
					} else if (data[0].equals("GetFriendForSubscription")) {
						m_vProcessing.setVisibility(View.INVISIBLE);
						
						// Codes "0", "3" and "4" carry results; data[3] is the search string and
						// data[4] the page index. Any other code except "2" clears the box, the
						// label and the results.
						if (data[1].equals("0") || data[1].equals("3") || data[1].equals("4")) {
							refreshSubscribing(data[1], data[2], data[3], Integer.parseInt(data[4]));
						} else if (data[1].equals("2")) {
							m_Activity.forceLogout();
						} else {
							Util.messageDialog(m_Activity, getString(R.string.str_subscribe_servernoresponse));
							m_edSearch.setText("");
							m_tvSearchResult.setText("");
							m_ResultList.clear();
							
							HeaderViewListAdapter headeradapter = (HeaderViewListAdapter) m_lvSubscribing.getAdapter();
							SubscribingAdapter adapter = (SubscribingAdapter) headeradapter.getWrappedAdapter();
							adapter.notifyDataSetChanged();
						}
					} else if (data[0].equals("GetConfirmListForSubscription")) {
						m_swipeRefreshRequested.setRefreshing(false);
						m_swipeRefreshWho.setRefreshing(false);
						
						if (m_dialogProcessing != null) {
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									m_dialogProcessing.dismiss();
								}
							}, 100);
						}
						// The server list is stored first, then tab 2 or tab 3 is refreshed from
						// the database. When the box has text, the typed search is run again so
						// the filter is kept. Failure codes other than "2" show nothing.
						if (data[1].equals("0")) {
							saveRequested(data[2]);
							if (m_edSearch.getText().length() == 0) {
								if (m_intTabPosition == 2) {
									readRequested();
									RequestedAdapter adapter = (RequestedAdapter) m_lvRequested.getAdapter();
									adapter.notifyDataSetChanged();
								} else if (m_intTabPosition == 3) {
									readWho();
									WhoAdapter adapter = (WhoAdapter) m_lvWho.getAdapter();
									adapter.notifyDataSetChanged();
								}
							} else if (m_intTabPosition == 2 || m_intTabPosition == 3) {
								search();
							}
						} else if (data[1].equals("2")) {
							m_Activity.forceLogout();
						}
					} else if (data[0].equals("CheckForSubscription")) {
						// A check reply carries the friend account in data[2] and the new status
						// in data[3]; updateRequested applies them before the same refresh as
						// above.
						if (data[1].equals("0")) {
							updateRequested(data[2], data[3]);
							if (m_edSearch.getText().length() == 0) {
								if (m_intTabPosition == 2) {
									readRequested();
									RequestedAdapter adapter = (RequestedAdapter) m_lvRequested.getAdapter();
									adapter.notifyDataSetChanged();
								} else if (m_intTabPosition == 3) {
									readWho();
									WhoAdapter adapter = (WhoAdapter) m_lvWho.getAdapter();
									adapter.notifyDataSetChanged();
								}
							} else if (m_intTabPosition == 2 || m_intTabPosition == 3) {
								search();
							}
						} else if (data[1].equals("2")) {
							m_Activity.forceLogout();
						} else if (data[1].equals("3")) {							
							Util.messageDialog(m_Activity, getString(R.string.str_subscribe_trylatter));
							if (m_intTabPosition == 2) {
								getRequested();
							} else {
								getWho();
							}
						} else {
							Util.messageDialog(m_Activity, getString(R.string.str_subscribe_servernoresponse));
						}
					}
				}
			});
		}
	}

	/**
	 * Draws tab-0 rows from the list passed in (m_SubscribedList or m_ResultList), inflating a
	 * fresh view on each call.
	 */
	private class SubscribedAdapter extends ArrayAdapter<FriendProfile> {
		List<FriendProfile> listItems;

		public SubscribedAdapter(Context context, List<FriendProfile> listItems) {
			super(context, android.R.layout.simple_list_item_1, listItems);

			this.listItems = listItems;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = m_Activity.getLayoutInflater();
			View view = inflater.inflate(R.layout.layout_subscribe_setting_listview_item, parent, false);

			ImageView imgPhoto = (ImageView) view.findViewById(R.id.iv_photo);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			TextView tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
			TextView tvAccount = (TextView) view.findViewById(R.id.tv_account);
			View vAccountLayout = view.findViewById(R.id.ll_account);
			View vNext = view.findViewById(R.id.iv_next);

            // The account text is laid out to the left of the arrow view; the item layout is
            // shared with the other adapters, which anchor it to their own buttons instead.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vAccountLayout.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, vNext.getId());
            vAccountLayout.setLayoutParams(params);

			FriendProfile item = listItems.get(position);

			tvName.setText(item.Name);
			tvNickname.setText(item.Nickname);
			tvAccount.setText(item.FriendAccount);

			// The photo file is named after the friend account, so account user1 gives user1.jpg.
			setPhoto(imgPhoto, item.Image, item.FriendAccount + ".jpg");
			
			return view;
		}
	}

	/**
	 * Draws the tab-1 search results with a subscribe button whose label and state follow the
	 * row's Status, reusing row views through ItemHolder.
	 */
	private class SubscribingAdapter extends ArrayAdapter<FriendProfile> {
		public SubscribingAdapter(Context context, List<FriendProfile> listItems) {
			super(context, android.R.layout.simple_list_item_1, listItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			ItemHolder itemHolder;
			// A new view has its child views looked up once and stored in its tag; a recycled view
			// reuses them.
			if (view == null) {
				LayoutInflater inflater = m_Activity.getLayoutInflater();
				view = inflater.inflate(R.layout.layout_subscribe_setting_listview_item, parent, false);
				
				itemHolder = new ItemHolder();
				
				itemHolder.ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
				itemHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
				itemHolder.tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
				itemHolder.tvAccount = (TextView) view.findViewById(R.id.tv_account);
				itemHolder.btnSubscribe = (TextView) view.findViewById(R.id.btn_subscribe);
				itemHolder.btnSkip = (TextView) view.findViewById(R.id.btn_skip);
				itemHolder.btnAccept = (TextView) view.findViewById(R.id.btn_accept);
				
				view.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) view.getTag();
			}

			FriendProfile item = m_ResultList.get(position);

			itemHolder.tvName.setText(item.Name);
			itemHolder.tvNickname.setText(item.Nickname);
			itemHolder.tvAccount.setText(item.FriendAccount);

			itemHolder.btnSubscribe.setVisibility(View.VISIBLE);
			// The row position is stored on the button because one listener serves every row.
			itemHolder.btnSubscribe.setTag(position);
			itemHolder.btnSubscribe.setOnClickListener(onClickListener);

            View vAccountLayout = view.findViewById(R.id.ll_account);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vAccountLayout.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, itemHolder.btnSubscribe.getId());
            vAccountLayout.setLayoutParams(params);

			// Status 0 shows the pending label, stays enabled, and a tap offers to cancel. Status
			// 1 is disabled. Any other status, including 4 after a cancel, shows the subscribe
			// label, and a tap sends a request.
			if (item.Status == 0) {
				itemHolder.btnSubscribe.setText(getString(R.string.str_subscribe_tobeaccept));
				itemHolder.btnSubscribe.setBackgroundResource(R.drawable.btn_subscribed);
				itemHolder.btnSubscribe.setEnabled(true);
			} else if (item.Status == 1) {
				itemHolder.btnSubscribe.setText(getString(R.string.str_subscribe_friendn));
				itemHolder.btnSubscribe.setBackgroundResource(R.drawable.btn_subscribed);
				itemHolder.btnSubscribe.setEnabled(false);
			} else {
				itemHolder.btnSubscribe.setText(getString(R.string.str_subscribe_action));
				itemHolder.btnSubscribe.setBackgroundResource(R.drawable.btn_subscribe);
				itemHolder.btnSubscribe.setEnabled(true);
			}

			// Clearing the image and tagging the view with the expected file stops a late download
			// for this view's previous row from showing here; downloadProfileImage sets a bitmap
			// only when the tag matches.
			itemHolder.ivPhoto.setImageDrawable(null);
			itemHolder.ivPhoto.setTag(item.FriendAccount + ".jpg");
			setPhoto(itemHolder.ivPhoto, item.Image, item.FriendAccount + ".jpg");

			return view;
		}

		/**
		 * Sends a request for the row under the tapped button; onHttpCallBack later updates that
		 * row's Status using the position passed along.
		 */
		private OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				final int position = (Integer) v.getTag();
				
				if (Util.isNetworkAvailable(m_Activity)) {
					final FriendProfile item = m_ResultList.get(position);
	
					// A pending row needs confirmation first, and the request it then sends asks
					// for state 3.
					if (item.Status == 0) {
						Dialog dialog = Util.questionDialog(m_Activity, getString(R.string.str_subscribe_cancel_subscribing_confirm));
						Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
						Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
						
						btnOk.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// m_isProcessing allows one request from these buttons at a time.
								// A press while it is set is dropped without a message, and the
								// dialog still closes.
								if (!m_isProcessing) {
									m_isProcessing = true;
									Thread thread = new Thread(new Runnable() {
										
										@Override
										public void run() {
											SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
											String strnow = sdf.format(new Date());
				
											SOAP.requestFriendForSubscription(SubsribeFragment.this, m_strAccount, m_Activity.getPassword(), item.FriendAccount, 3, strnow, strnow, position);
										}
									});
									thread.start();
								}
								dialog.dismiss();
							}
						});
						
						btnCancel.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							} 
						});
					} else if (item.Status != 1) {
						// Rows that are neither pending nor Status 1 send state 0 directly,
						// without confirmation.
						if (!m_isProcessing) {
							m_isProcessing = true;
							Thread thread = new Thread(new Runnable() {
								
								@Override
								public void run() {
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
									String strnow = sdf.format(new Date());
									
									SOAP.requestFriendForSubscription(SubsribeFragment.this, m_strAccount, m_Activity.getPassword(), item.FriendAccount, 0, strnow, strnow, position);
								}
							});
							
							thread.start();
						}
					}
				} else {
					Util.messageDialog(m_Activity, getString(R.string.str_http_network_error));
				}
			}
		};
	}

	/**
	 * Draws the tab-2 rows with skip and accept buttons, inflating a fresh view on each call.
	 */
	private class RequestedAdapter extends ArrayAdapter<FriendProfile> {

		public RequestedAdapter(Context context, List<FriendProfile> listItems) {
			super(context, android.R.layout.simple_list_item_1, listItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = m_Activity.getLayoutInflater();
			View view = inflater.inflate(R.layout.layout_subscribe_setting_listview_item, parent, false);

			ImageView imgPhoto = (ImageView) view.findViewById(R.id.iv_photo);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			TextView tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
			TextView tvAccount = (TextView) view.findViewById(R.id.tv_account);
			TextView btnSkip = (TextView) view.findViewById(R.id.btn_skip);
			TextView btnAccept = (TextView) view.findViewById(R.id.btn_accept);
			View vAccountLayout = view.findViewById(R.id.ll_account);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vAccountLayout.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, btnAccept.getId());
            vAccountLayout.setLayoutParams(params);

			FriendProfile item = m_ResultList.get(position);

			tvName.setText(item.Name);
			tvNickname.setText(item.Nickname);
			tvAccount.setText(item.FriendAccount);

			setPhoto(imgPhoto, item.Image, item.FriendAccount + ".jpg");
			
			btnSkip.setVisibility(View.VISIBLE);
			btnAccept.setVisibility(View.VISIBLE);
			
			btnSkip.setTag(position);
			btnAccept.setTag(position);
			
			// Skip sends check state 2, which updateRequested later turns into deleting the local
			// row.
			btnSkip.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final int position = (Integer) v.getTag();
					final FriendProfile item = m_ResultList.get(position);
					
					if (Util.isNetworkAvailable(m_Activity)) {
						if (!m_isProcessing) {
							m_isProcessing = true;
							Thread thread = new Thread(new Runnable() {
	
								@Override
								public void run() {
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
									String strnow = sdf.format(new Date());
	
									SOAP.checkForSubscription(SubsribeFragment.this, m_strAccount, m_Activity.getPassword(), item.FriendAccount, 2, strnow);
								}
							});
							thread.start();
						}
					} else {
						Util.messageDialog(m_Activity, getString(R.string.str_http_network_error));
					}
				}
			});
			
			// Accept sends check state 1, which updateRequested writes as the row's new Status,
			// moving it out of the Status 0 list.
			btnAccept.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final int position = (Integer) v.getTag();
					final FriendProfile item = m_ResultList.get(position);

					if (Util.isNetworkAvailable(m_Activity)) {
						if (!m_isProcessing) {
							m_isProcessing = true;
							Thread thread = new Thread(new Runnable() {
	
								@Override
								public void run() {
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
									String strnow = sdf.format(new Date());
	
									SOAP.checkForSubscription(SubsribeFragment.this, m_strAccount, m_Activity.getPassword(), item.FriendAccount, 1, strnow);
								}
							});							
							thread.start();
						}
					} else {
						Util.messageDialog(m_Activity, getString(R.string.str_http_network_error));
					}
				}
			});
			
			return view;
		}
	}
	
	/**
	 * Child views of one recycled SubscribingAdapter row; the skip and accept fields are filled
	 * but not used there.
	 */
	private class ItemHolder {
		ImageView ivPhoto;
		TextView tvName;
		TextView tvNickname;
		TextView tvAccount;
		TextView btnSubscribe;
		TextView btnSkip;
		TextView btnAccept;
	}

	/**
	 * Draws tab 3. Type 1 and Type 2 items become title rows showing the counts from readWho or
	 * the search; other items become profile rows with a hidden action button.
	 */
	private class WhoAdapter extends ArrayAdapter<FriendProfile> {

		public WhoAdapter(Context context, List<FriendProfile> listItems) {
			super(context, android.R.layout.simple_list_item_1, listItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FriendProfile item = m_ResultList.get(position);
			View view;
			LayoutInflater inflater = m_Activity.getLayoutInflater();
			
			if (item.Type == 1) { 
                view = inflater.inflate(R.layout.layout_subscribe_setting_listview_title, parent, false);
				TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
				tvTitle.setText(getString(R.string.str_subscribe_who_subscribed_me) + " (" + m_intSubscribedCount + ")");
			} else if (item.Type == 2) {
                view = inflater.inflate(R.layout.layout_subscribe_setting_listview_title, parent, false);
				TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
				tvTitle.setText(getString(R.string.str_subscribe_block) + " (" + m_intBlockedCount + ")");
			} else {
                view = inflater.inflate(R.layout.layout_subscribe_setting_listview_item, parent, false);

                ImageView imgPhoto = (ImageView) view.findViewById(R.id.iv_photo);
                TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                TextView tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
                TextView tvAccount = (TextView) view.findViewById(R.id.tv_account);

                View vNext = view.findViewById(R.id.iv_next);
                TextView btnHiddenButton = (TextView) view.findViewById(R.id.btn_hidden_button);

                tvName.setText(item.Name);
                tvNickname.setText(item.Nickname);
                tvAccount.setText(item.FriendAccount);

                setPhoto(imgPhoto, item.Image, item.FriendAccount + ".jpg");

                vNext.setVisibility(View.INVISIBLE);

                btnHiddenButton.setTag(position);
                // Status 1 rows get the str_subscribe_block label; other rows, Status 5 on this
                // tab, get the str_subscribe_withdraw label.
                if (item.Status == 1) {
                    btnHiddenButton.setText(R.string.str_subscribe_block);
                } else {
                    btnHiddenButton.setText(R.string.str_subscribe_withdraw);
                }
                btnHiddenButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final int position = (Integer) v.getTag();
                        final FriendProfile item = m_ResultList.get(position);

                        if (Util.isNetworkAvailable(m_Activity)) {

                            // The timestamp is taken at the tap, before any confirmation, so it
                            // records the time of the first tap.
                            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            final String strnow = sdf.format(new Date());

                            // A Status 1 row asks for confirmation and then sends check state 5;
                            // other rows send state 1 at once. Replies go through the
                            // CheckForSubscription branch of onHttpCallBack.
                            if (item.Status == 1) {
                                Dialog dialog = Util.questionDialog(m_Activity, getString(R.string.str_subscribe_block_confirm));
                                Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
                                Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);

                                btnOk.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        Thread thread = new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                SOAP.checkForSubscription(SubsribeFragment.this, m_strAccount, m_Activity.getPassword(), item.FriendAccount, 5, strnow);
                                            }
                                        });
                                        thread.start();
                                        dialog.dismiss();
                                    }
                                });

                                btnCancel.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            } else {

                                Thread thread = new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        SOAP.checkForSubscription(SubsribeFragment.this, m_strAccount, m_Activity.getPassword(), item.FriendAccount, 1, strnow);
                                    }
                                });
                                thread.start();
                            }
                        } else {
                            Util.messageDialog(m_Activity, getString(R.string.str_http_network_error));
                        }
                    }
                });
            }
			
			return view;
		}
	}
	
	/**
	 * Downloads the bitmap off the UI thread, then shrinks it on a second thread and saves it as a
	 * private JPEG under localpath, and finally reads that file back on the UI thread into
	 * imgPhoto. When offline, nothing is fetched and the view is left as it is.
	 */
	private void downloadProfileImage(ImageView imgPhoto, final String url,final String localpath){
		if (Util.isNetworkAvailable(m_Activity)) {
			new AsyncTask<String, Void, Bitmap>() {
		        @Override
		        protected Bitmap doInBackground(String... params) {
		            return getBitmapFromURL(url);
		        }
		        @Override
		        protected void onPostExecute(final Bitmap bmp) {
		        	// Resizing and writing the file run on a new thread because onPostExecute runs
		        	// on the UI thread.
		        	new Thread(new Runnable() {
						@Override
						public void run() {
							if (bmp != null) {
								Bitmap resizedBmp;
								// Only the width is checked: an image 640 pixels wide is resized
								// with Util.resizeBitmap2 to 200 by 200, while one 150 wide is
								// saved unchanged.
								if (bmp.getWidth() > 200) {
									resizedBmp = Util.resizeBitmap2(bmp, 200, 200);
								} else {
									resizedBmp = bmp;
								}

								FileOutputStream fos;
								try {
									// The image is written at JPEG quality 90; a failed write is
									// logged, and the read-back below still runs.
									fos = m_Activity.openFileOutput(localpath, Context.MODE_PRIVATE);
									resizedBmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
									fos.close();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								
								m_Activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Bitmap bmp = Util.readProfileImage(m_Activity, localpath, getResources().getColor(R.color.turquoise));
										// The image is set only if the view has no tag or is still
										// tagged with this file, so a recycled row that now shows
										// another account keeps its own photo.
										if (bmp != null && (imgPhoto.getTag() == null || localpath.equals(imgPhoto.getTag()))) {
											imgPhoto.setImageBitmap(bmp);
										}
									}
								});
							}
						}
					}).start();		        	
		            super.onPostExecute(bmp);
		        }
		    }.execute(url);
		}
	}
	
	/**
	 * Fetches and decodes an image over HTTP. Any exception, or a stream the decoder cannot read,
	 * yields null, and the stream and the connection are closed in finally in every case.
	 */
	private Bitmap getBitmapFromURL(String imageUrl) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		InputStream input = null;
	    try {
	        URL url = new URL(imageUrl);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        input = connection.getInputStream();
	        bitmap = BitmapFactory.decodeStream(input);
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if (input != null) {
	            try {
	                input.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        if (connection != null) {
	            connection.disconnect();
	        }
	    }
	    return bitmap;
	}
}
