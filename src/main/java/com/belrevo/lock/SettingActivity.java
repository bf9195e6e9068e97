/*
 * The settings screen. onCreate binds the toggle images, shows or hides the no-ad view, sets up
 * sharing, creates the lock shortcut, may start a background update check, and registers a
 * SettingHandler with the LTApplication singleton; onDestroy clears that handler. onClick
 * dispatches by view id. Most cases read a flag from LTApplication, flip it, store it and mirror
 * it in a button's selected state; others open dialogs whose listener classes receive this
 * activity. onResume calls refreshState, which re-syncs every button from the stored settings and
 * may restart AutoLockService with the action "jiance".
 */
package com.belrevo.lock;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevo.lock.app.AppConstants;
import com.belrevo.lock.app.LTApplication;
import com.belrevo.lock.async.BackgroundUpdateTask;
import com.belrevo.lock.async.ChannelInfoTask;
import com.belrevo.lock.async.UpdateDialogTask;
import com.belrevo.lock.bean.UpdateInfo;
import com.belrevo.lock.receiver.LockScreenReceiver;
import com.belrevo.lock.server.AutoLockService;
import com.belrevo.lock.util.AppUninstaller;
import com.belrevo.lock.util.AppUtils;
import com.belrevo.lock.util.LockUtils;
import com.belrevo.lock.util.LogUtils;
import com.belrevo.lock.util.SerialUtils;
import com.belrevo.lock.view.window.ChannelDialog;
import com.belrevo.lock.view.window.GuideDialog;
import com.belrevo.lock.view.window.InputDialog;
import com.belrevo.lock.view.window.MessageDialog;
import com.belrevo.lock.view.window.SecondPickerDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Persistent settings live in LTApplication. The fields here hold views found once in bindViews
 * and flag values read at click time.
 */
public class SettingActivity extends BaseActivity {
	private static final int REQUEST_CODE_ADMIN = 1;
	private static final String TAG = SettingActivity.class.getSimpleName();
	/**
	 * Set to this in onCreate; the sensor checks and refreshAdView read it, so they must not run
	 * before onCreate.
	 */
	Context context;
	private ComponentName adminComponent;
	private DevicePolicyManager devicePolicyManager;
	private ImageView horizontalButton, laterButton,
			packageButton, vibratorButton, startButton, sleepModeButton,
			hengpingButton,vibratorRemindButton, powerSaveButton;
	ImageView lightButton;
	
	private TextView modelText ;
	public TextView channelText;
	/**
	 * modelType, remindOn, lightOn and shakeOn are snapshots overwritten on each read, not the
	 * stored settings.
	 */
	int modelType;
	boolean remindOn,lightOn,shakeOn;
	TextView horizontalText;
	LTApplication app;
	private Handler handler;
	/**
	 * Replaced each time the model, delay, power or sleep dialog opens; showShakeDialog uses its
	 * own local dialog instead.
	 */
	MessageDialog dialog;
	private ImageView appIgnoreButton;
	View noAdView ;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		app = LTApplication.getInstance();
		setContentView(R.layout.activity_setting);
		// The feedback agent is synced once per creation; a new agent is built again when the
		// feedback row is tapped.
		FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();
        // bindViews must run after setContentView and before refreshAdView, which reads noAdView.
        bindViews();
        refreshAdView();
		setupShare();
		AppUtils.createLockShortcut(this, false);
		checkUpdateIfDue();
		// devicePolicyManager and adminComponent are used by requestDeviceAdmin and uninstall; the
		// single serviceIntent is reused for every "jiance" service start.
		devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(this, LockScreenReceiver.class);
		serviceIntent = new Intent(this, AutoLockService.class);
		// The handler is handed to the application and cleared in onDestroy.
		handler  = new SettingHandler(this);
		app.setHandler(handler);
	}


	/**
	 * Created with the activity, configured in setupShare and opened by share.
	 */
	final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	/**
	 * Used as the target for both WeChat platforms in setupShare.
	 */
	final String shareUrl = "http://www.downloads.example/wap/index.php/index/down.html?id=1";
	
	/**
	 * The view is shown only when all three hold: the network is available, the static
	 * ChannelInfoTask.channelLoaded flag is true, and the UMENG_CHANNEL meta-data value is not in
	 * the app's ignored list. For example, with the network on and the channel loaded but ignored,
	 * it is hidden. It is called only from onCreate, so it is not re-evaluated on resume.
	 */
	private void refreshAdView() {
		boolean networkOn = AppUtils.isNetworkAvailable(context);
    	boolean channelLoaded = ChannelInfoTask.channelLoaded;
    	boolean channelIgnored = app.containsIgnoredApp(AppUtils.getMetaDataString(context, "UMENG_CHANNEL"));
    	LogUtils.Log2.debug(TAG, (networkOn&&channelLoaded) + " " + channelIgnored);
    	if(networkOn&&channelLoaded&&!channelIgnored)
    		noAdView.setVisibility(View.VISIBLE);
    	else
    		noAdView.setVisibility(View.GONE);
		
	}


	/**
	 * All lookups use the activity_setting layout, so a view id missing from it leaves that field
	 * null.
	 */
	private void bindViews() {
		vibratorButton = (ImageView) findViewById(R.id.button_vibrator);
		lightButton = (ImageView) findViewById(R.id.button_light);
		vibratorRemindButton = (ImageView) findViewById(R.id.button_vibrator_remind);
		packageButton = (ImageView) findViewById(R.id.button_package);
		startButton = (ImageView) findViewById(R.id.button_start);
		laterButton = (ImageView) findViewById(R.id.button_later);
		horizontalButton = (ImageView) findViewById(R.id.button_horizontal);
		sleepModeButton = (ImageView) findViewById(R.id.button_sleep_mode);
		hengpingButton = (ImageView) findViewById(R.id.button_hengping);
		powerSaveButton = (ImageView) findViewById(R.id.button_power_save);
		appIgnoreButton = (ImageView) findViewById(R.id.button_app_igore);
		horizontalText = (TextView) findViewById(R.id.horizontal_tv_name_small);
		modelText = (TextView) findViewById(R.id.model_tv_name_small);
		channelText = (TextView) findViewById(R.id.channel_tv_name_small);
		noAdView =  findViewById(R.id.no_ad);
	}


	private Intent serviceIntent;

	
	/**
	 * The QZone content gets its own target URL, text and image, separate from the generic content
	 * set at the end.
	 */
	private void setupShare() {
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTargetUrl("http://www.downloads.example/wap/");
		qzone.setShareContent("LT光感解锁这软件很实用，不按电源键也能锁屏或解锁，推荐下！官网地址http://www.downloads.example/index.php/down/content.html?id=1");
		qzone.setShareImage(new UMImage(this, R.drawable.ic_launcher2));
		shareService.setShareMedia(qzone);
		
		shareService.getConfig().supportWXPlatform(this, "YOUR_WECHAT_APP_ID" , shareUrl);
		// Douban is removed from the share panel's platform list.
		shareService.getConfig().removePlatform(SHARE_MEDIA.DOUBAN);

		shareService.getConfig().supportWXCirclePlatform(this, "YOUR_WECHAT_APP_ID" , shareUrl);
		
		shareService.setShareContent("LT光感解锁这软件很实用，不按电源键也能锁屏或解锁，推荐下！官网地址http://www.downloads.example/index.php/down/content.html?id=1");
		shareService.setShareMedia(new UMImage(this, R.drawable.ic_launcher2));
	}

	

	/**
	 * The light, shake and admin state are read fresh on every click. The local app comes from the
	 * same LTApplication.getInstance() as the field.
	 */
	public void onClick(View v) {
		int id = v.getId();
		LTApplication app = LTApplication.getInstance();
		lightOn = app.isLightOn();
		shakeOn = app.isShakeEnabled();
		boolean adminActive = app.checkDeviceAdmin();
		switch (id) {
		

		case R.id.button_start:
			toggleStart();
			break;

		case R.id.button_light:
			// With no proximity sensor the method returns and nothing is changed.
			if (!hasProximitySensor()) {
				Toast.makeText(this, "您的手机硬件不支持此功能", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The admin request does not wait for its answer: the flag is flipped below even if
			// the user declines. For example, with light off and no admin, the request opens, the
			// button turns selected and the light flag is stored as true. refreshState then
			// deselects the button on resume while admin is missing.
			if (!lightOn && !adminActive) {
				requestDeviceAdmin();
			}
			if (lightOn)
				lightButton.setSelected(false);
			else
				lightButton.setSelected(true);
			app.setLightEnabled(!lightOn);
			break;

		case R.id.layout_model_select:
			showModelSelect();
			break;
		case R.id.layout_channel_select:
			showChannelDialog();
			break;

		case R.id.layout_later:
			showLaterDialog(); 
			break;
		case R.id.button_later:
			toggleLater();
			break;
		case R.id.layout_shake:
			showShakeDialog(); 
			break;
		case R.id.button_vibrator:
			// Shake needs both a proximity sensor and an accelerometer; break here has the same
			// effect as return.
			if (!hasProximitySensor()||!hasAccelerometer()) {
				Toast.makeText(this, "您的手机硬件不支持此功能", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (!shakeOn && !adminActive)
				requestDeviceAdmin();
			if (shakeOn)
				vibratorButton.setSelected(false);
			else{
				vibratorButton.setSelected(true);
				// Turning shake on also opens the sensitivity dialog.
				showShakeDialog(); 
			}
			
			app.setShakeEnabled(!shakeOn);
			break;
		
		case R.id.button_vibrator_remind:
			// The reminder flag is flipped and stored directly, with no dialog or admin check.
			remindOn = app.isShockEnabled();
			remindOn = !remindOn;
			vibratorRemindButton.setSelected(remindOn);
			app.setShock(remindOn);
			break;

		case R.id.rl_pazkage:
			// Tapping the row opens the picker only when lock time is already enabled.
			if (app.isLockTimeEnabled()) {
				SecondPickerDialog customDialog = new SecondPickerDialog(this,
						packageButton, R.style.Dialog);
				customDialog.show();
			}
			break;
		case R.id.button_package:
			boolean lockTimeOn = app.isLockTimeEnabled();
			lockTimeOn = !lockTimeOn;
			// Turning on only marks the button and opens the picker, which receives packageButton;
			// the enabled flag is not stored on this branch. Turning off stores it immediately.
			if (lockTimeOn) {
				packageButton.setSelected(lockTimeOn);
				SecondPickerDialog customDialog = new SecondPickerDialog(this,
						packageButton, R.style.Dialog);
				customDialog.show();
			} else {
				app.setLockTimeEnabled(lockTimeOn);
				packageButton.setSelected(lockTimeOn);
			}

			break;
			
		case R.id.layout_uninstall:
			uninstall();
			break;
		case R.id.layout_app_igore:
			Intent intent = new Intent(context, AppIgoreActivity.class);
			startActivity(intent);
			break;
			
		// Horizontal, hengping and app-ignore are kept exclusive: the other two are switched off
		// before this one is toggled. For example, with hengping and horizontal both on, one click
		// sends two "jiance" service starts.
		case R.id.button_app_igore:
			if(app.isHengPing())
				setHengping(false);
			if(app.isHorizontal())
				setHorizontal(false);
			toggleAppIgnore();
		    break;
		    
		// toggleHorizontal clears app-ignore again when turning on, so that case is covered twice.
		case R.id.button_horizontal:
			if(app.isHengPing())
				setHengping(false);
			if(app.isAppIgnored())
				setAppIgnore(false);
			toggleHorizontal();
			break;
			
		case R.id.button_hengping:
			// Unlike the two cases above, the other modes are cleared only when hengping is being
			// turned on.
			boolean  flag = app.isHengPing();
			flag = !flag;
			if (flag) {
				if(app.isHorizontal())
					setHorizontal(false);
				if(app.isAppIgnored())
					setAppIgnore(false);
				setHengping(flag);
			}else {
				setHengping(flag);
			}
				
			break;
		case R.id.layout_sleep_mode:
			
			showSleepDialog(); 
			break;
			
		case R.id.button_sleep_mode:
			// Turning sleep mode on only opens the time dialog; the flag and button are not
			// changed on this branch. Turning it off stores the flag at once.
			boolean sleepMode = app.isSleepEnabled();
			sleepMode = !sleepMode;
			if (sleepMode) {
				showSleepDialog(); 
			}else{
				app.setSleepEnabled(sleepMode);
				sleepModeButton.setSelected(sleepMode);
			}
			break;
		case R.id.layout_power_saveing:
			
			showPowerSaveDialog(); 
			break;
		case R.id.button_power_save:
			// Unlike sleep mode, power save stores the flag before its dialog opens.
			boolean powerSave = app.isStopEnabled();
			powerSave = !powerSave;
			app.setStopEnabled(powerSave);
			powerSaveButton.setSelected(powerSave);
			if (powerSave) {
				showPowerSaveDialog(); 
			}
			break;
		case R.id.layout_good:
			openMarket();
			break;
		case R.id.layout_share:
			share();
			break;
		case R.id.layout_update:
			checkUpdate();
			break;
		case R.id.layout_feedback:
			FeedbackAgent agent = new FeedbackAgent(this);
	        agent.startFeedbackActivity();
			break;
		case R.id.layout_about:
			openAbout();
			break;
		
		case R.id.layout_help:
			openHelp();
			break;
			
		case R.id.layout_authorization:
			showAuthorizationDialog();
			break;

		}
	}
	
	/**
	 * The flag is stored before startService, so the value is saved by the time the start is sent.
	 */
	private void setHengping(boolean b) {
		app.setHengPing(b);
		hengpingButton.setSelected(b);
		serviceIntent.setAction("jiance");
		startService(serviceIntent);
		
	}


	private void showAuthorizationDialog() {
		GuideDialog dialog = new GuideDialog(this, R.style.Theme_UMDialog);
		dialog.show();
	}
	
	private void showChannelDialog() {
		ChannelDialog dialog = new ChannelDialog(this, R.style.Theme_UMDialog);
		dialog.show();
	}


	/**
	 * Turning the mode on also opens AppIgoreActivity; turning it off only clears the flag and
	 * button.
	 */
	private void toggleAppIgnore() {
		boolean ignoreEnabled = app.isAppIgnored();
		ignoreEnabled = !ignoreEnabled;
		app.setAppIgnored(ignoreEnabled);
		appIgnoreButton.setSelected(ignoreEnabled);
		if(ignoreEnabled){
			Intent intent = new Intent(context, AppIgoreActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Sets the state without opening AppIgoreActivity; used when another mode forces app-ignore
	 * off.
	 */
	private void setAppIgnore(boolean ignoreEnabled) {
		app.setAppIgnored(ignoreEnabled);
		appIgnoreButton.setSelected(ignoreEnabled);
	}
	

	private void showModelSelect() {
		modelType = app.getModel();
		dialog = new MessageDialog(this);
		View view = getLayoutInflater().inflate(R.layout.lt_model_select,
				null);
		View layout_one = view
				.findViewById(R.id.adjust_model_select_layout_one);
		View layout_two = view
				.findViewById(R.id.adjust_model_select_layout_two);
		View layout_three = view
				.findViewById(R.id.adjust_model_select_layout_three);
		View layout_four = view
				.findViewById(R.id.adjust_model_select_layout_four);
		View cancel = view.findViewById(R.id.adjust_cancle);
		View confim = view.findViewById(R.id.adjust_confim);

		ImageView image_one = (ImageView) view
				.findViewById(R.id.adjust_model_select_image_one);
		ImageView image_two = (ImageView) view
				.findViewById(R.id.adjust_model_select_image_two);
		ImageView image_three = (ImageView) view
				.findViewById(R.id.adjust_model_select_image_three);
		ImageView image_four = (ImageView) view
				.findViewById(R.id.adjust_model_select_image_four);
		// One listener serves the four option rows and both buttons; it gets the four images so it
		// can move the selection.
		ModelSelectListener listener = new ModelSelectListener(this, image_one,
				image_two, image_three, image_four);
		layout_one.setOnClickListener(listener);
		layout_two.setOnClickListener(listener);
		layout_three.setOnClickListener(listener);
		layout_four.setOnClickListener(listener);
		cancel.setOnClickListener(listener);
		confim.setOnClickListener(listener);

		// All four are cleared first, so only the stored model is shown selected.
		image_one.setSelected(false);
		image_two.setSelected(false);
		image_three.setSelected(false);
		image_four.setSelected(false);
		// The stored model is compared against the four model constants; a value matching
		// none leaves every option unselected.
		if (app.getModel() == AppConstants.Models.MODEL_COVER) {
			image_one.setSelected(true);
		} else if (app.getModel() == AppConstants.Models.MODEL_WAVE) {
			image_two.setSelected(true);
		} else if (app.getModel() == AppConstants.Models.MODEL_WAVE_LOCK) {
			image_three.setSelected(true);
		} else if (app.getModel() == AppConstants.Models.MODEL_WAVE_WAKE) {
			image_four.setSelected(true);
		}

		dialog.setView(view);
		dialog.show();
	}


	private void showLaterDialog() {
		dialog = new MessageDialog(this);
		View view = getLayoutInflater().inflate(R.layout.lt_adjust_later, null);
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar_later);
		TextView cancel = (TextView) view.findViewById(R.id.adjust_cancle);
		TextView confim = (TextView) view.findViewById(R.id.adjust_confim);
		TextView title = (TextView) view
				.findViewById(R.id.setting_adjust_tv_title);
		// delay rounded down to half seconds
		title.setText(String.format("需要遮挡传感器%.1f秒以上", ((double) (app.getLaterDelay()/500*500)/1000)));
		
		// The listener gets the title so it can rewrite it as the bar moves; the bar's progress is
		// the delay in milliseconds.
		seekBar.setOnSeekBarChangeListener(new SensorDelayChangeListener(
				this, title));
		confim.setOnClickListener(new DisableSensorListener(this));
		cancel.setOnClickListener(new EnableSensorListener(this, seekBar));
		dialog.setView(view);
		dialog.show();

		// The progress is set after the listener is attached and the dialog shown, so a change
		// here can trigger the listener's update of the title.
		seekBar.setProgress(app.getLaterDelay());
	}
	
	private void showPowerSaveDialog() {
		dialog = new MessageDialog(this);
		View view = getLayoutInflater().inflate(R.layout.lt_adjust_power, null);
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar_later);
		TextView cancel = (TextView) view.findViewById(R.id.adjust_cancle);
		TextView confim = (TextView) view.findViewById(R.id.adjust_confim);
		TextView title = (TextView) view
				.findViewById(R.id.setting_adjust_tv_title);
		// The title adds 5 to the stored value, so progress 0 means 5 minutes; a stored 10 is
		// shown as 15 minutes.
		title.setText(String.format("暗屏%d分钟后休眠", app.getStopTime()+5));
		seekBar.setOnSeekBarChangeListener(new SleepTimeChangeListener(
				this, title));
		confim.setOnClickListener(new DialogCancelListener(this));
		cancel.setOnClickListener(new SeekBarOkListener(this, seekBar));
		dialog.setView(view);
		dialog.show();

		// The progress is set after the listener is attached, as in showLaterDialog.
		seekBar.setProgress(app.getStopTime());
	}
	
	private void showSleepDialog() {
		// Start and finish are minutes since midnight, split as t/60 hours and t%60 minutes; for
		// example, 1350 becomes 22 and 30.
		int startTime = app.getSleepStart();
		int finishTime = app.getSleepFinish();
		dialog = new MessageDialog(this);
		View view = getLayoutInflater().inflate(R.layout.lt_adjust_sleep, null);
		TextView cancel = (TextView) view.findViewById(R.id.adjust_cancle);
		TextView confim = (TextView) view.findViewById(R.id.adjust_confim);
		
		 NumberPicker startHourPicker = (NumberPicker)view.findViewById(R.id.numberPicker_start_hour);

		 NumberPicker startMinPicker = (NumberPicker)view.findViewById(R.id.numberPicker_start_min);
		     // Ranges are set before values, covering hours 0 to 23 and minutes 0 to 59.
		     startHourPicker.setMaxValue(23);
		    startHourPicker.setMinValue(0);
		    startHourPicker.setFocusable(true);
		    startHourPicker.setFocusableInTouchMode(true);
	  
		     startHourPicker.setValue(startTime/60);
		  
		    startMinPicker.setMaxValue(59);
		    startMinPicker.setMinValue(0);
		    startMinPicker.setFocusable(true);
		    startMinPicker.setFocusableInTouchMode(true);
		     startMinPicker.setValue(startTime%60);
		{
		     

		     NumberPicker endHourPicker = (NumberPicker)view.findViewById(R.id.numberPicker_end_hour);

		     NumberPicker endMinPicker = (NumberPicker)view.findViewById(R.id.numberPicker_end_min);
		    endHourPicker.setMaxValue(23);
		    endHourPicker.setMinValue(0);
		    endHourPicker.setFocusable(true);
		    endHourPicker.setFocusableInTouchMode(true);
		   
		     endHourPicker.setValue(finishTime/60);
		
		    endMinPicker.setMaxValue(59);
		    endMinPicker.setMinValue(0);
		    endMinPicker.setFocusable(true);
		    endMinPicker.setFocusableInTouchMode(true);
		     endMinPicker.setValue(finishTime%60);
		     
		     // One listener handles both buttons and receives all four pickers to read the chosen
		     // times.
		     TimeRangeListener listener = new TimeRangeListener(this,startHourPicker,startMinPicker,endHourPicker,endMinPicker);
		     cancel.setOnClickListener(listener);
		     confim.setOnClickListener(listener);
		     dialog.setView(view);
		}		
		dialog.show();
	}


	/**
	 * Turning on clears app-ignore; the service is restarted whether the mode is being turned on
	 * or off.
	 */
	private void toggleHorizontal() {
		boolean horizontalOn = app.isHorizontal();
		horizontalOn = !horizontalOn;
		if (horizontalOn){
			app.setAppIgnored(false);
			appIgnoreButton.setSelected(false);
		}
		horizontalButton.setSelected(horizontalOn);
		app.setHorizontal(horizontalOn);
		serviceIntent.setAction("jiance");
		startService(serviceIntent);
		
	}
	
	/**
	 * Sets the state without touching app-ignore; used when another mode forces horizontal off.
	 */
	private void setHorizontal(boolean horizontalOn) {
		horizontalButton.setSelected(horizontalOn);
		app.setHorizontal(horizontalOn);
		serviceIntent.setAction("jiance");
		startService(serviceIntent);
		
	}


	/**
	 * Turning on only opens the delay dialog and does not change the button or the flag here;
	 * turning off stores both at once.
	 */
	private void toggleLater() {
		boolean laterOn = app.isLaterEnabled();
		laterOn = !laterOn;
		if (laterOn)
			showLaterDialog();
		else {
			laterButton.setSelected(laterOn);
			app.setLaterEnabled(laterOn);
		}

	}

	/**
	 * A plain toggle with no dialog, admin check or service start.
	 */
	private void toggleStart() {
		boolean startOn = app.isStartEnabled();
		startOn = !startOn;
		startButton.setSelected(startOn);
		app.setStart(startOn);

	}

	 /**
	  * Opens the system screen for activating LockScreenReceiver as device admin, with an
	  * explanation shown to the user. The result comes back to onActivityResult, which only calls
	  * super.
	  */
	 final void requestDeviceAdmin() {
		Intent intent = new Intent(
				"android.app.action.ADD_DEVICE_ADMIN");
		intent.putExtra("android.app.extra.DEVICE_ADMIN", adminComponent);
		intent.putExtra(
				"android.app.extra.ADD_EXPLANATION",
				"注：激活后不能直接卸载，但可通过LT光感解锁的“卸载应用”功能直接删除");
		startActivityForResult(intent, REQUEST_CODE_ADMIN);
	}


	private void showShakeDialog() {
		// A local dialog is passed to both listeners instead of the dialog field.
		final MessageDialog dialog = new MessageDialog(this);
		View view = getLayoutInflater().inflate(R.layout.lt_adjust, null);
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar_shack);
		TextView cancel = (TextView) view.findViewById(R.id.adjust_cancle);
		TextView confim = (TextView) view.findViewById(R.id.adjust_confim);
		confim.setOnClickListener(new DialogDismissListener(this, dialog));
		cancel.setOnClickListener(new SeekBarConfirmListener(this, seekBar,
				dialog));
		dialog.setView(view);
		dialog.show();
		dialog.setCancelable(true);
		// The progress is loaded from the stored shake sensitivity after the dialog is shown.
		seekBar.setProgress(LTApplication.getInstance().getShakeAdjust());
	}


	final boolean hasProximitySensor() {
		SensorManager sensorMgr = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null when the device has no such sensor, which gives false.
		// When one is found, its name and vendor are logged.
		Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (sensor != null && Sensor.TYPE_PROXIMITY == sensor.getType()) {
			LogUtils.Log2.debug(TAG, "promixty: name="+sensor.getName()+"  Vendor="+sensor.getVendor());
			return true;
		} else {
			return false;
		}

	}
	
	
private boolean hasAccelerometer() {
		SensorManager sensorMgr = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// Same check as hasProximitySensor, for the accelerometer.
		Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null && Sensor.TYPE_ACCELEROMETER == sensor.getType()) {
			LogUtils.Log2.debug(TAG, "acc: name="+sensor.getName()+"  Vendor="+sensor.getVendor());
			return true;
		} else {
			return false;
		}

	}



	private void share() {
		// Opens the share panel with the content configured in setupShare.
		shareService.openShare(this, false);
		
	}


	private void openAbout() {
		Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
		startActivity(intent);
	}
	
	
	
	@SuppressLint("ShowToast")
	private void checkUpdate() {
		// This is the manual check from the update row: without a network only a toast appears,
		// and there is no once-a-day limit as in checkUpdateIfDue.
		if(AppUtils.isNetworkAvailable(this)){
			new UpdateDialogTask(this).execute();
		}else{
			Toast.makeText(this, "网络异常，请检查网络设置！", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
	
	private void openHelp() {
		Intent intent = new Intent(SettingActivity.this, HelpActivity.class);
		startActivity(intent);
	}

	private void uninstall() {
		// Device admin is removed first, because Android will not uninstall an app whose admin is
		// still active.
		devicePolicyManager.removeActiveAdmin(adminComponent);
		AppUninstaller.uninstallApp(this, this.getPackageName());
	}
	
	private void openMarket() {
		// openAppMarket returns true when no market app could be opened, and only then is the
		// toast shown.
		boolean marketMissing = LockUtils.openAppMarket(this);
		if(marketMissing){
			Toast.makeText(this, "手机上未安装应用市场！", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// refreshState runs on every return to this screen, for example after the admin prompt or
		// AppIgoreActivity, so buttons match the stored settings.
		refreshState();
	}
	
	

	final void refreshState() {
		// Without admin, both light and shake appear off and the shake flag is reset to false; the
		// light flag is kept as stored.
		boolean admin = app.checkDeviceAdmin();
		if(admin){
			lightButton.setSelected(app.isLightOn());
			vibratorButton.setSelected(app.isShakeEnabled());
		}else{
			vibratorButton.setSelected(false);
			lightButton.setSelected(false);
			app.setShakeEnabled(false);
		}
		vibratorRemindButton.setSelected(app.isShockEnabled());
		packageButton.setSelected(app.isLockTimeEnabled());
		startButton.setSelected(app.isStartEnabled());
		vibratorRemindButton.setSelected(app.isShockEnabled());
		laterButton.setSelected(app.isLaterEnabled());
		horizontalButton.setSelected(app.isHorizontal());
		powerSaveButton.setSelected(app.isStopEnabled());
		sleepModeButton.setSelected(app.isSleepEnabled());
		hengpingButton.setSelected(app.isHengPing());
		appIgnoreButton.setSelected(app.isAppIgnored());
		int sleepStart = app.getSleepStart();
    	int sleepFinish = app.getSleepFinish();
		// The sleep window text is built from the stored start and finish minutes.
		horizontalText.setText(String.format("%s-%s时段,光感暂停",
				AppUtils.formatMinutesSecondsPadded(sleepStart), AppUtils.formatMinutesSecondsPadded(sleepFinish)));
		// The service is restarted only when light is on and at least one of the three exclusive
		// modes is on.
		if(app.isLightOn()){
			if(app.isHorizontal()||app.isAppIgnored()||app.isHengPing()){
				serviceIntent.setAction("jiance");
				startService(serviceIntent);
			}
		}
		
	
		refreshModelText();
		refreshChannelText();
	}


	public void refreshChannelText(){
		// Mode 0 and 1 set the two labels; any other value leaves the text unchanged.
		if(app.getChannelMode(this) == 0){
			channelText.setText("通道一");
		}else if(app.getChannelMode(this) == 1){
			channelText.setText("通道二");
		}
	}

	final void refreshModelText() {
		// A stored model matching none of the four constants leaves the text unchanged.
		if (app.getModel() == AppConstants.Models.MODEL_COVER) {
			modelText.setText("遮挡黑屏，移开亮屏");
		} else if (app.getModel() == AppConstants.Models.MODEL_WAVE) {
			modelText.setText("遮挡移开，亮屏或黑屏");
		} else if (app.getModel() == AppConstants.Models.MODEL_WAVE_LOCK) {
			modelText.setText("遮挡移开，只黑屏");
		} else if (app.getModel() == AppConstants.Models.MODEL_WAVE_WAKE) {
			modelText.setText("遮挡移开，只亮屏");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so the application no longer holds the handler set up in onCreate for this
		// destroyed activity.
		app.setHandler(null);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	  
	 // checks for a new version at most once a day
	 private void checkUpdateIfDue()
	  {
	    long time = this.app.getLastCheckTime();
	    long now = System.currentTimeMillis();
	    if(AppUtils.isNetworkAvailable(this)){
			// With no network the check is skipped entirely. The last check time is read here but
			// not updated.
			if(now -time > AppConstants.ONE_DAY_MILLIS )
		        new BackgroundUpdateTask(new UpdateHandler()).execute("");
			
		}
	    
	  }
	  


	  /**
	   * Created on the main thread in checkUpdateIfDue, so handleMessage runs there. The message's
	   * contents are ignored, and any exception from building the dialog is caught and printed.
	   */
	  class UpdateHandler extends Handler
	  {
	    @Override
	    public void handleMessage(Message msg)
	    {
	      try
	      {
	        showUpdateDialog();
	      }
	      catch (Exception e)
	      {
	        e.printStackTrace();
	      }
	    }
	  }
	  

	  
	  /**
	   * The update details are read from the object stored at UPDATE_DATA_PATH, not from the
	   * message. The listener gets both the info and the dialog, for the update and postpone
	   * buttons.
	   */
	  private void showUpdateDialog() {
		  UpdateInfo info = (UpdateInfo)SerialUtils.loadObject(AppConstants.UPDATE_DATA_PATH);
		  InputDialog dialog = new InputDialog(context);
			dialog.addText("版本更新 ");
			dialog.addLabel(info.getSoft_title());
			dialog.addLabel(info.getSoft_uptime()+"发布新版本"+info.getSoft_bate());
			dialog.addLabel(info.getSoft_content());
			dialog.addButtons(new String[]{"更新","下次再说"} , new ChoiceConfirmListener(this,info,dialog));
			dialog.show();
		   
	}
}
