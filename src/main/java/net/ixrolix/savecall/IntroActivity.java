/*
 * Splash screen that prepares the app's external-storage folders, applies the saved language and
 * theme colours, and registers a Google Analytics tracker before it either asks for a PIN or goes
 * straight on. onCreate runs these steps in a fixed order. When the "pin" flag in the default
 * preferences is true, SetLoginAction shows a password dialog that keeps reappearing until the
 * typed text matches the "pin" string in the "config" preferences, or until the user cancels. Both
 * paths end by starting TurnThread, which waits one second, opens MainActivity and closes this
 * screen.
 */
package net.ixrolix.savecall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

//구글 Analytics 사용
public class IntroActivity extends Activity {
	
	/**
	 * Delay thread that leads to MainActivity. It is assigned in onCreate when no PIN is required,
	 * or in the dialog after a correct PIN.
	 */
	TurnThread mThread;
	
	/**
	 * Static, so the tracker and analytics instance outlive this activity object; each run of
	 * onCreate replaces them.
	 */
	public static Tracker tracker;
	public static GoogleAnalytics analytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before SetThemeLoad, because that method looks up the Intro view
		// inside it.
		setContentView(R.layout.activity_intro);
		
		//구글 Analytics 사용(Start-------------------------------------------------------------------)
		analytics = GoogleAnalytics.getInstance(this); //구글 애널리틱스 인스턴스 참조 얻기
		analytics.setLocalDispatchPeriod(1800);       //데이터 발송 간격 30분
		tracker = analytics.newTracker("UA-XXXXXXXX-X"); //트래커 객체 생성
		tracker.setScreenName("인트로"); //트래커 식별자 설정
        tracker.enableExceptionReporting(true);  //app crash 시 데이터 발송을 한다.(활성화 시키면 된다.)
        tracker.enableAdvertisingIdCollection(true); //트랙커에 광고 추적(기능을 활성화시킨다.)
        tracker.enableAutoActivityTracking(true); //화면에 대한 분석 정보를 수집 
		//구글 Analytics 사용(End--------------------------------------------------------------------)
				
		SetCreateDir(Environment.getExternalStorageDirectory() + "/SaveCall");
		// mkdir creates only the last path component, so the parent SaveCall folder has to be made
		// first. A folder that already exists only makes mkdir return false, which is ignored.
		SetCreateDir(Environment.getExternalStorageDirectory() + "/SaveCall/Record");
		SetCreateDir(Environment.getExternalStorageDirectory() + "/SaveCall/Important");
		SetCreateDir(Environment.getExternalStorageDirectory() + "/SaveCall/Filter");
		SetCreateDir(Environment.getExternalStorageDirectory() + "/SaveCall/Memo");
		SetCreateDir(Environment.getExternalStorageDirectory() + "/SaveCall/Share");
		// A .nomedia file in the root SaveCall folder tells the Android media scanner to skip that
		// folder tree.
		SetCreateNomedia(Environment.getExternalStorageDirectory() + "/SaveCall");
		SetLanguage(); //언어 설정
		SetThemeLoad(); //저장된 테마 가져오기
		
		// Only this boolean in the default preferences decides whether the dialog appears. The PIN
		// text itself is read later, from the "config" preferences file.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean bGetPinSet = pref.getBoolean("pin", false);   //저장된 정보 가져오기 false는 기본값

        if(bGetPinSet == true) {
        	// 비밀번호 입력 알림창 띄우기
        	SetLoginAction();
    	} else {
    		mThread = new TurnThread();
    		mThread.start();
    	}
	}
	
	//SD카드에 폴더를 생성하기 위한 함수
	public void SetCreateDir(String strPath) {
		// Nothing is created unless external storage is mounted for reading and writing.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(strPath);
			
			if(file.mkdir()) {  
		        System.out.println("debug : SetCreateDir"); 
		    }  
		}
	}
	
	//SD카드에 파일을 만들기 위한 함수
	public void SetCreateNomedia(String strPath) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(strPath + "/.nomedia");
			
			// An existing .nomedia file is left as it is, and a failed write is only logged.
			if(!file.exists()){
				try{
					FileOutputStream fos = new FileOutputStream(file);
					String msg = "";
					fos.write(msg.getBytes());
					fos.close();
				} catch(Exception e) {
					System.out.println("debug : SetCreateNomedia");
				}
			}
		}
	}
	
	//언어 설정
	public void SetLanguage() {
		//환경 설정 값 가져오기(Start-------------------------------------------------------------------------)
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The saved language falls back to the device language. For example, with no saved value
		// on a French device this gives "fr", which matches neither branch and keeps the device
		// locale.
		String sLanguage = pref.getString("language", Locale.getDefault().getLanguage());
		if("ko".equals(sLanguage)) {
			Locale locale = Locale.KOREA ;
		    Configuration config = new Configuration();
		    config.locale = locale;
		    // updateConfiguration changes the resource locale in place, so strings loaded after
		    // this call, including the PIN dialog texts, use the chosen language.
		    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		} else if ("en".equals(sLanguage)) {
			Locale locale = Locale.US ;
		    Configuration config = new Configuration();
		    config.locale = locale;
		    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		} else {
			Locale languagedefault = Locale.getDefault();
			Configuration config = new Configuration();
			config.locale = languagedefault;
		    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
		//환경 설정 값 가져오기(End---------------------------------------------------------------------------)
	}
	
	//테마 셋팅
	public void SetThemeLoad() {
		//테마 색상 바꾸는 기능(Start--------------------------------------------------------------)
		String strGetTheme = PreferenceManager.getDefaultSharedPreferences(getApplication()).getString("theme", "default");
		// The colour name comes from the "theme" preference. An unknown value matches no branch
		// and leaves the layout's own background.
		RelativeLayout layout_intro = (RelativeLayout)findViewById(R.id.Intro);
		
		if("default".equals(strGetTheme)) {
			layout_intro.setBackgroundResource(R.color.main);
		} else if ("deeppurple".equals(strGetTheme)) {
			layout_intro.setBackgroundResource(R.color.deeppurple);
		} else if ("indigo".equals(strGetTheme)) {
			layout_intro.setBackgroundResource(R.color.indigo);
		} else if ("teal".equals(strGetTheme)) {
			layout_intro.setBackgroundResource(R.color.teal);
		} else if ("deeporange".equals(strGetTheme)) {
			layout_intro.setBackgroundResource(R.color.deeporange);
		} else if ("brown".equals(strGetTheme)) {
			layout_intro.setBackgroundResource(R.color.brown);
		} else if ("blackgrey".equals(strGetTheme)) {
			layout_intro.setBackgroundResource(R.color.blackgrey);
		} else if ("bluegrey".equals(strGetTheme)) {
			layout_intro.setBackgroundResource(R.color.bluegrey);
		} else if ("black".equals(strGetTheme)) {
			layout_intro.setBackgroundResource(R.color.black);
		}
		//테마 색상 바꾸는 기능(End--------------------------------------------------------------)
		
		//상태바 바 색상 변경
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setStatusBarColor exists only from Lollipop on. Drawing of system bar backgrounds
			// must be enabled and translucent status cleared, or the colour does not show.
			Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            
            // Each theme uses its darker variant for the status bar, paired with the background
            // chosen above.
            if("default".equals(strGetTheme)) {
    	    	window.setStatusBarColor(getResources().getColor(R.color.mainDark));
    		} else if ("deeppurple".equals(strGetTheme)) {
    			window.setStatusBarColor(getResources().getColor(R.color.deeppurpleDark));
    		} else if ("indigo".equals(strGetTheme)) {
    			window.setStatusBarColor(getResources().getColor(R.color.indigoDark));
    		} else if ("teal".equals(strGetTheme)) {
    			window.setStatusBarColor(getResources().getColor(R.color.tealDark));
    		} else if ("deeporange".equals(strGetTheme)) {
    			window.setStatusBarColor(getResources().getColor(R.color.deeporangeDark));
    		} else if ("brown".equals(strGetTheme)) {
    			window.setStatusBarColor(getResources().getColor(R.color.brownDark));
    		} else if ("blackgrey".equals(strGetTheme)) {
    			window.setStatusBarColor(getResources().getColor(R.color.blackgreyDark));
    		} else if ("bluegrey".equals(strGetTheme)) {
    			window.setStatusBarColor(getResources().getColor(R.color.bluegreyDark));
    		} else if ("black".equals(strGetTheme)) {
    			window.setStatusBarColor(getResources().getColor(R.color.blackDark));
    		}
        }
	}
	
	// 비밀번호를 입력받기 위한 알림창 띄우기
	public void SetLoginAction(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.intro_login_title)); //타이틀 지정
		alert.setMessage(getString(R.string.intro_login_sub)); //서브 지정

		// The password input type masks the characters as they are typed.
		final EditText input = new EditText(this); //알림창에 입력폼 지정
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // 비밀번호 형식않보여주게 바꾸기
		alert.setView(input);

		alert.setPositiveButton(getResources().getString(R.string.msg_ok), new DialogInterface.OnClickListener() { // 체크 리스너
			public void onClick(DialogInterface dialog, int whichButton) {
				//AlertDialog 안에 있는 EditText에 입력한 값을 문자열로 변환해서 가져옴
				String value = input.getText().toString();

				//저장함수 불러오기(Start---------------------------------------------------------------------------------)
		    	SharedPreferences pref = getSharedPreferences("config", MODE_PRIVATE);
		        String strPIN = pref.getString("pin", "");
		        
		        // On a match the delay thread starts. Otherwise a fresh dialog is shown and a
		        // toast reports the failure, so the user can retry any number of times; the
		        // clicked dialog closes on its own after the button press.
		        if(value.equals(strPIN)) {
		        	mThread = new TurnThread();
	        		mThread.start();
				} else {
					SetLoginAction();
					Toast.makeText(getApplicationContext(), getString(R.string.intro_login_fail), Toast.LENGTH_SHORT).show();
				}
				//저장함수 불러오기(End---------------------------------------------------------------------------------)
			}
		});

		alert.setNegativeButton(getResources().getString(R.string.msg_cancel), new DialogInterface.OnClickListener() { // 취소 리스너
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancel closes the intro without ever reaching MainActivity.
				finish();
			}
		});

		alert.setOnKeyListener(new DialogInterface.OnKeyListener() { 	// 뒤로 키를 누르면 액티비티를 종료한다
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The back key also finishes the activity. Returning false lets the dialog still
				// handle the key as usual.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
		    		finish();
		     	}
				return false;
			}
		});

		final AlertDialog dialog = alert.create();	// 알림창 객체 생성
		// Touching outside does not dismiss the dialog, so the PIN step can only be left through
		// its buttons or the back key.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();	// 알림창 띄우기
	}
	
	//딜레이를 가져오는 스레드 생성(Start-----------------------------------------------------------------------)
	class TurnThread extends Thread {

		public void run(){
			super.run();
			// Sleeping on this worker thread keeps the UI thread free while the intro stays on
			// screen for one second.
			SystemClock.sleep(1000);
			
			// 사용자 정의 Activity 띄우기
			Intent i = new Intent(IntroActivity.this, MainActivity.class);
			// 스택에서 대상 Activity 위의 Activity를 정리한다
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// CLEAR_TOP removes any activities above an existing MainActivity. finish takes the
			// intro off the back stack, so pressing back in MainActivity does not return here.
			startActivity(i);
			finish();
		}
	}
	//딜레이를 가져오는 스레드 할당(End-------------------------------------------------------------------------)
}
