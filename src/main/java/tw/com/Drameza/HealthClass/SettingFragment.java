/*
 * Shows the settings screen inside the host DrawerActivity and turns each row into a launcher for
 * a sub-screen. Profile, unit, alert and account rows start their activities with request codes
 * and pass the signed-in account details taken from the host; terms and about are started with no
 * result; contact opens a mail intent. When a coded screen returns OK, onActivityResult reads its
 * extras and calls back into the same host, either forcing a logout or updating the username,
 * photo, password or re-read settings. The host reference is set in onAttach, before any of this
 * runs.
 */
package tw.com.Drameza.HealthClass;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.adamelements.drameza.R;

import tw.com.Drameza.Util.Util;

public class SettingFragment extends Fragment 
{
	private static final String TAG = "DrameZa";

	/**
	 * onActivityResult uses these codes to tell apart which sub-screen returned. Unit and alert
	 * share one branch there.
	 */
	private static final int REQUEST_CODE_SETPROFILE    = 0;
	private static final int REQUEST_CODE_SETUNIT       = 1;
	private static final int REQUEST_CODE_SETALERT      = 2;
	private static final int REQUEST_CODE_SETACCOUNT    = 3;
	
	/**
	 * Set in onAttach and read by onCreateView, every click listener and onActivityResult. The
	 * cast at its assignment throws ClassCastException if the fragment is attached to any other
	 * activity.
	 */
	DrawerActivity m_Activity;

	@Override
    public void onAttach(Activity activity) 
	{
        super.onAttach(activity);
        m_Activity = (DrawerActivity) activity;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) 
	{
		// onCreateView runs after onAttach, so m_Activity is already set when the title and colour
		// are pushed to the host's action bar.
		m_Activity.setActionBarTitle(getResources().getString(R.string.str_setting_title));
		m_Activity.SetActionBarColor(getResources().getColor(R.color.turquoise));
		
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.layout_setting, container, false);
        
        // layouts
        final View vProfile  = view.findViewById(R.id.layout_profile);
        final View vAccount  = view.findViewById(R.id.layout_account);
        final View vUnit     = view.findViewById(R.id.layout_unit);
        final View vAlert    = view.findViewById(R.id.layout_alert);
        final View vTerms    = view.findViewById(R.id.layout_terms);
        final View vAbout    = view.findViewById(R.id.layout_about);
        final View vContact    = view.findViewById(R.id.layout_contact);
        
        // imageviews
        ImageView imgIcon = (ImageView) view.findViewById(R.id.img_icon);
        // account layout is hidden for guests
        if (m_Activity.isGuest())
        {
            // GONE also frees the row's space in the layout. Its click listener is still set below
            // but cannot be reached while the row is hidden.
            vAccount.setVisibility(View.GONE);
        }

        // set icon bitmap to image
    	Bitmap bmpIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_adam2);
    	// Each side is scaled by 0.6 times the ratio of the dp1 dimension (in pixels) to
    	// Util.dpToPx(1.0f). If the two are equal, a 200 px wide bitmap becomes (int)(200 * 0.6) =
    	// 120 px.
    	double dScreenFactor = getResources().getDimension(R.dimen.dp1);
    	double dDpSize = Util.dpToPx(m_Activity, 1.0f);
        bmpIcon = Util.resizeBitmap(bmpIcon, 
    			(int) (bmpIcon.getWidth()  * 0.6 * dScreenFactor / dDpSize),
    			(int) (bmpIcon.getHeight() * 0.6 * dScreenFactor / dDpSize));
        imgIcon.setImageBitmap(bmpIcon);

        // Every row listener first sets the pressed background, then a 100 ms delayed post
        // restores white; the screen is opened right away without waiting for the flash.
        vProfile.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				vProfile.setBackgroundResource(R.color.setting_active_bg);
		        // A Handler built with no Looper uses the current thread's one. Click callbacks
		        // run on the UI thread, so the restore runs there too.
		        Handler handler = new Handler();
		        handler.postDelayed(new Runnable() 
		        {
		            public void run() 
		            {
		            	vProfile.setBackgroundResource(R.color.white);
		            }
		        }, 100);
		        
				// The profile, unit and alert screens each get account, password and the guest
				// flag. The account screen gets only the first two, since its row is hidden for
				// guests.
				Bundle bundle = new Bundle();
				bundle.putString("Account", m_Activity.getAccount()); 
				bundle.putString("Password", m_Activity.getPassword()); 
				bundle.putBoolean("isGuest", m_Activity.isGuest()); 
				Intent newActivity = new Intent(m_Activity, SetProfileActivity.class);
				newActivity.putExtras(bundle);
				// Calling startActivityForResult on the fragment sends the result to this
				// fragment's onActivityResult rather than only to the host's.
				startActivityForResult(newActivity, REQUEST_CODE_SETPROFILE);
			}
		});
        
        vAccount.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				vAccount.setBackgroundResource(R.color.setting_active_bg);
		        Handler handler = new Handler();
		        handler.postDelayed(new Runnable() 
		        {
		            public void run() 
		            {
		            	vAccount.setBackgroundResource(R.color.white);
		            }
		        }, 100);
		        
				Bundle bundle = new Bundle();
				bundle.putString("Account", m_Activity.getAccount()); 
				bundle.putString("Password", m_Activity.getPassword()); 
				Intent newActivity = new Intent(m_Activity, SetAccountActivity.class);
				newActivity.putExtras(bundle);
				startActivityForResult(newActivity, REQUEST_CODE_SETACCOUNT);
			}
		});
        
        vUnit.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				vUnit.setBackgroundResource(R.color.setting_active_bg);
		        Handler handler = new Handler();
		        handler.postDelayed(new Runnable() 
		        {
		            public void run() 
		            {
		            	vUnit.setBackgroundResource(R.color.white);
		            }
		        }, 100);
		        
				Bundle bundle = new Bundle();
				bundle.putString("Account", m_Activity.getAccount()); 
				bundle.putString("Password", m_Activity.getPassword()); 
				bundle.putBoolean("isGuest", m_Activity.isGuest()); 
				Intent newActivity = new Intent(m_Activity, SetUnitActivity.class);
				newActivity.putExtras(bundle);
				startActivityForResult(newActivity, REQUEST_CODE_SETUNIT);
			}
		});
        
        vAlert.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				vAlert.setBackgroundResource(R.color.setting_active_bg);
		        Handler handler = new Handler();
		        handler.postDelayed(new Runnable() 
		        {
		            public void run() 
		            {
		            	vAlert.setBackgroundResource(R.color.white);
		            }
		        }, 100);
				
				Bundle bundle = new Bundle();
				bundle.putString("Account", m_Activity.getAccount()); 
				bundle.putString("Password", m_Activity.getPassword()); 
				bundle.putBoolean("isGuest", m_Activity.isGuest()); 
				// The alert screen is the only one that also receives the organizer flag.
				bundle.putBoolean("isOrganizer", m_Activity.isOrganizer());
				Intent newActivity = new Intent(m_Activity, SetAlertActivity.class);
				newActivity.putExtras(bundle);
				startActivityForResult(newActivity, REQUEST_CODE_SETALERT);
			}
		});
        
        vTerms.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				vTerms.setBackgroundResource(R.color.setting_active_bg);
		        Handler handler = new Handler();
		        handler.postDelayed(new Runnable() 
		        {
		            public void run() 
		            {
		            	vTerms.setBackgroundResource(R.color.white);
		            }
		        }, 100);
		        
				// Started without a request code, so nothing comes back for terms or about.
				Intent newActivity = new Intent(m_Activity, TermsActivity.class);
				startActivity(newActivity);
			}
		});
        
        vAbout.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				vAbout.setBackgroundResource(R.color.setting_active_bg);
		        Handler handler = new Handler();
		        handler.postDelayed(new Runnable() 
		        {
		            public void run() 
		            {
		            	vAbout.setBackgroundResource(R.color.white);
		            }
		        }, 100);
		        
				Intent newActivity = new Intent(m_Activity, AboutUsActivity.class);
				startActivity(newActivity);
			}
		});
        
        vContact.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                PackageManager manager = m_Activity.getPackageManager();
                PackageInfo info;
                // Stays empty if the package lookup fails, so the mail body then ends in
                // "DrameZa v".
                String strVersion = "";
                try 
                {
                    // Flag 0 asks for the basic PackageInfo, which is enough to read versionName.
                    info = manager.getPackageInfo(m_Activity.getPackageName(), 0);
                    strVersion = info.versionName;

                } catch (PackageManager.NameNotFoundException e) 
                {
                    e.printStackTrace();
                }
                // Builds a device line in the form "Android <brand> <model> <sdk int>
                // (<release>)", which becomes the first line of the mail body.
                String strYourInfo = "Android " + Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")";
                String strEmail = "support@app-support.example";
                String strSubject = "DrameZa: ";
                String strBody = strYourInfo + "\n" + "DrameZa v" + strVersion;
                Intent testIntent = new Intent(Intent.ACTION_VIEW);
                // Subject, body and recipient are passed as query parameters of a mailto URI, and
                // an ACTION_VIEW intent on it lets a mail app open a draft.
                Uri data = Uri.parse("mailto:?subject=" + strSubject + "&body=" + strBody + "&to=" + strEmail);
                testIntent.setData(data);
                startActivity(testIntent);
            }
        });      
        return view;
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);

	    switch(requestCode) 
	    {
	    	case REQUEST_CODE_SETPROFILE:
	    		// RESULT_OK is the inherited Activity constant, so reaching it through
	    		// DrawerActivity gives the same value.
	    		if (resultCode == DrawerActivity.RESULT_OK)
		    	{
	    			Bundle bd = data.getExtras();
	    			
	    			// If the Logout key is present it decides the branch even when false; a false
	    			// value then updates nothing, not even the name.
	    			if (bd.containsKey("Logout"))
	    			{
	    				boolean Logout = bd.getBoolean("Logout");
	    				if (Logout)
	    					m_Activity.forceLogout();
	    			}
	    			else
	    			{
		    			// Only reached without a Logout key. Here the name is always written back
		    			// to the host, while the photo is refreshed only when flagged.
		    			String name = bd.getString("Name"); 
		    			boolean isPhotoChanged = bd.getBoolean("isPhotoChanged");
		    			
		    			// tell activity photo has changed
		    			if (isPhotoChanged)
		    				m_Activity.changeProfilePhoto(false);
		    			m_Activity.setUsername(name);
	    			}
		    	}
	    		break;
	    	// Unit and alert fall through to one shared branch.
	    	case REQUEST_CODE_SETUNIT:
	    	case REQUEST_CODE_SETALERT:
	    		if (resultCode == DrawerActivity.RESULT_OK)
		    	{
	    			// An OK result with no intent makes the host re-read its settings. An intent
	    			// that has no true Logout flag leaves the host unchanged.
	    			if (data != null)
	    			{
		    			// check logout
		    			Bundle bd = data.getExtras();
		    			if (bd.containsKey("Logout") && bd.getBoolean("Logout"))
		    				m_Activity.forceLogout();
	    			}
	    			else
	    			{
	    				// no result data, re-read the settings
	    				m_Activity.readSetting();
	    			}
		    	}
	    		break;
	    	case REQUEST_CODE_SETACCOUNT:
	    		if (resultCode == DrawerActivity.RESULT_OK)
		    	{
	    			// get result and update
	    			Bundle bd = data.getExtras();
	    			// check forced logout
	    			if (bd.containsKey("Logout"))
	    			{
	    				boolean Logout = bd.getBoolean("Logout");
	    				if (Logout)
	    					m_Activity.forceLogout();
	    			}
	    			else
	    			{
		    			// The new password replaces the host's stored one, so the next screen
		    			// opened from here receives it in its extras.
		    			String password = bd.getString("NewPassword");
		    			m_Activity.setPassword(password);
	    			}
		    	}
	    		break;		    		
	    }
	}
}
