package tw.com.Drameza.Welcome;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.adamelements.drameza.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import tw.com.Drameza.Util.Util;

/**
 * Second signup step: takes the name, the nickname and a photo, writes the photo to the app's
 * files and passes everything on to SignupStep3.
 */
public class SignupStep2 extends Activity{
	
	private static final int REQUEST_CODE_FROM_LIBRARY = 1;
	private static final int REQUEST_CODE_FROM_CAMERA = 0;
	
	// 帳號、密碼、名字、暱稱、照片
	private String m_strAccount = "";
	private String m_strPassword = "";
	
	private String m_strName;
	private String m_strNickname;
	private String m_strPhotoFile;
	
	private ImageView m_imgPhoto;
	/**
	 * The chosen photo. While it is null, the default profile picture is saved instead.
	 */
	private Bitmap m_bmpPhoto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setCustomActionBar();
		setContentView(R.layout.layout_signup_step2);
		Util.addActivity(this);
		
		// The launching intent must carry these extras. The guest comes with "guest" and an
		// empty password.
		Bundle bundle = this.getIntent().getExtras();
		m_strAccount = bundle.getString("Account");
		m_strPassword = bundle.getString("Password");
		
		m_imgPhoto = (ImageView) findViewById(R.id.img_profile);
		final EditText edtName = (EditText) findViewById(R.id.edt_name);
		final EditText edtNickname = (EditText) findViewById(R.id.edt_nickname);
		final Button btnNext = (Button) findViewById(R.id.btn_ok);
		
		if(m_strAccount.equals("guest")){
			// show 'Guest' and disable editing, as the profile screen does
			edtName.setText(getResources().getString(R.string.guest));
			edtName.setEnabled(false);
		}
		
		m_imgPhoto.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				final Dialog dialog = new Dialog(SignupStep2.this, R.style.common_dialog);
				dialog.setContentView(R.layout.layout_signup_getphoto);
				View vTakePhoto = dialog.findViewById(R.id.txt_take_photo);
				View vFromLibrary = dialog.findViewById(R.id.txt_from_library);
				View vCancel = dialog.findViewById(R.id.btn_cancel);
				vCancel.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				vTakePhoto.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, REQUEST_CODE_FROM_CAMERA);
						dialog.dismiss();
					}
				});
				vFromLibrary.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");
						Intent destIntent = Intent.createChooser(intent, "");
						startActivityForResult(destIntent, REQUEST_CODE_FROM_LIBRARY);
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		
		btnNext.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				m_strName = edtName.getText().toString();
				m_strNickname = edtNickname.getText().toString();
				
				// Name must be 1-10 characters and nickname 1-20, as on the profile screen.
				if(m_strName.isEmpty())
					Util.messageDialog(SignupStep2.this, getString(R.string.str_signup_name_error));
				else if(m_strName.length() > 10)
					Util.messageDialog(SignupStep2.this, getString(R.string.str_signup_name_toolong));
				else if(m_strNickname.isEmpty())
					Util.messageDialog(SignupStep2.this, getString(R.string.str_signup_nickname_error));
				else if(m_strNickname.length() > 20)
					Util.messageDialog(SignupStep2.this, getString(R.string.str_signup_nickname_toolong));
				else{
					savePhoto();
					
					Bundle bundle2 = new Bundle();
					bundle2.putString("Account", m_strAccount);
					bundle2.putString("Password", m_strPassword);
					bundle2.putString("Username", m_strName);
					bundle2.putString("Nickname", m_strNickname);
					bundle2.putString("PhotoFile", m_strPhotoFile);
					Intent it = new Intent();
					it.setClass(SignupStep2.this, SignupStep3.class);
					it.putExtras(bundle2);
					SignupStep2.this.startActivity(it);
				}
			}
		});
	}
	
	/**
	 * Writes the chosen photo, or the default profile picture when none was chosen, to the
	 * per-account file that the last step uploads and the profile screen reads.
	 */
	private void savePhoto(){
		m_strPhotoFile = m_strAccount + ".jpg";
		
		Bitmap bmp = m_bmpPhoto;
		if(bmp == null)
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_profile01_normal);
		
		try {
			FileOutputStream fos = openFileOutput(m_strPhotoFile, MODE_PRIVATE);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void setCustomActionBar(){
		ActionBar actionbar = this.getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.layout_actionbar_signup);
		
		View v = actionbar.getCustomView();
		v.findViewById(R.id.img_back).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Util.exitActivity(1);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bmp;
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode != RESULT_OK)
			return;
		
		if (requestCode == REQUEST_CODE_FROM_LIBRARY) {
			Uri uri = data.getData();
			if (uri == null)
				return;
			// The picked content URI is turned into a file path through the media DATA column.
			Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
			if (cursor == null)
				return;
			String imageFilePath = cursor.moveToFirst() ? cursor.getString(0) : null;
			cursor.close();
			
			Bitmap picked = imageFilePath == null ? null : BitmapFactory.decodeFile(imageFilePath);
			if (picked == null)
				return;
			m_bmpPhoto = picked;
		}
		else if (requestCode == REQUEST_CODE_FROM_CAMERA) {
			// Started without an output URI, so the result is the small bitmap in "data".
			m_bmpPhoto = (Bitmap) data.getExtras().get("data");
		}
		else return;
		
		// Photos wider than 230 px are scaled down before being kept. A circular copy is shown.
		if(m_bmpPhoto.getWidth() > 230)
			m_bmpPhoto = Util.resizeBitmap2(m_bmpPhoto, 230, 230);
		bmp = Util.resizeBitmap2(m_bmpPhoto, 230, 230);
		bmp = Util.cutBitmapCircle(bmp, getResources().getColor(R.color.turquoise));
		m_imgPhoto.setImageBitmap(bmp);
	}
}
