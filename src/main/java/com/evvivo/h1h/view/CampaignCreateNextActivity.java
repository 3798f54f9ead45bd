/*
 * Second step of a campaign: start and end time, place, address and up to five organiser mobiles,
 * followed by the submit. loadData fills the fields from the "campaign" extra when editing; in
 * create mode CampaignSubmitTask takes the first step's campaign from that extra when it runs.
 * Each organiser field runs MobileCheckTask once its text reaches eleven characters.
 * CampaignNextHandler handles that answer (message 101) and the submit's answer (message 100) on
 * the main thread. After a successful submit the draft and the picked pictures are cleared, and a
 * dialog appears whose button opens CampaignActivity.
 */
package com.evvivo.h1h.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.CampaignDao;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.CampaignInfo;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.utils.DateTimePickerDialog;
import com.evvivo.h1h.utils.DateUtils;
import com.king.photo.util.Bimp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CampaignCreateNextActivity extends MyActivity {
	
	UserData userData;
	String status;
	/**
	 * campaignInfo is filled by loadData when editing and by CampaignSubmitTask otherwise.
	 */
	CampaignInfo campaignInfo,draftCampaign;
	
	private ImageView backView;
	private TextView titleView;
	TextView startTimeView,endTimeView;
	private RelativeLayout locationLayout;
	private TextView locationView;
	EditText addressEdit;
	RelativeLayout leader1Layout,leader2Layout,leader3Layout,leader4Layout,leader5Layout;
	EditText leader1Edit,leader2Edit,leader3Edit,leader4Edit,leader5Edit;
	private TextView addLeaderView;
	private Button confirmButton;
	
	/**
	 * Text of whichever organiser field changed last; every field's watcher writes it.
	 */
	private String mobile; 
	/**
	 * One object reused by all the watchers; only its mobile is set.
	 */
	UserData user = new UserData();
	/**
	 * Taken from the edited campaign or from LocationSearchActivity, and copied into the campaign
	 * on submit.
	 */
	String city,position;//城市，准确地址
	
	private AlertDialog.Builder dialogBuilder;
	private View dialogView;
	private TextView completeView;
	
	/**
	 * Holds the range check only within the confirm click and is reset to false right after it.
	 */
	private boolean timeValid;
	/**
	 * "1" to "5", naming the field the last watcher ran for; parsed into the index that
	 * MobileCheckTask carries.
	 */
	String organizerIndex;//活动负责人序号
	
	Runnable submitRunnable = new CampaignSubmitTask(this);
	
	Handler handler = new CampaignNextHandler(this);
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		backView = (ImageView) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.titleTx);
		startTimeView = (TextView) findViewById(R.id.startTimeTx);
		endTimeView = (TextView) findViewById(R.id.endTimeTx);
		locationLayout = (RelativeLayout) findViewById(R.id.locationRt);
		locationView = (TextView) findViewById(R.id.locationTx);
		addressEdit = (EditText) findViewById(R.id.addressTx);
		leader1Layout = (RelativeLayout) findViewById(R.id.leader1Rt);
		leader2Layout = (RelativeLayout) findViewById(R.id.leader2Rt);
		leader3Layout = (RelativeLayout) findViewById(R.id.leader3Rt);
		leader4Layout = (RelativeLayout) findViewById(R.id.leader4Rt);
		leader5Layout = (RelativeLayout) findViewById(R.id.leader5Rt);
		leader1Edit = (EditText) findViewById(R.id.leader1Et);
		leader2Edit = (EditText) findViewById(R.id.leader2Et);
		leader3Edit = (EditText) findViewById(R.id.leader3Et);
		leader4Edit = (EditText) findViewById(R.id.leader4Et);
		leader5Edit = (EditText) findViewById(R.id.leader5Et);
		addLeaderView = (TextView) findViewById(R.id.addLeaderTx);
		confirmButton = (Button) findViewById(R.id.confirmBtn);
		
		backView.setOnClickListener(this);
		startTimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		addLeaderView.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
		// The watchers are added here, before loadData, so filling in an edited campaign's mobiles
		// also runs the eleven-character check on them.
		leader1Edit.addTextChangedListener(new NewTextWatcher(leader1Edit));
		leader2Edit.addTextChangedListener(new NewTextWatcher(leader2Edit));
		leader3Edit.addTextChangedListener(new NewTextWatcher(leader3Edit));
		leader4Edit.addTextChangedListener(new NewTextWatcher(leader4Edit));
		leader5Edit.addTextChangedListener(new NewTextWatcher(leader5Edit));
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The "type" extra must be set; any value other than "create" means editing.
		if(getIntent().getStringExtra("type").equals("create")){
        	titleView.setText("发布活动");      
        }else{
        	titleView.setText("编辑活动");
        	
        	campaignInfo = (CampaignInfo) getIntent().getSerializableExtra("campaign");
        	// start_time and end_time must be numeric strings for Long.valueOf. The shown text
        	// must also parse with CampaignSubmitTask's "yyyy-MM-dd HH:mm" pattern, so the last
        	// three characters of formatTime's output are cut; text that still does not fit makes
        	// the submit fail with an error message.
        	startTimeView.setText(DateUtils.formatTime(Long.valueOf(campaignInfo.start_time)).substring(0, DateUtils.formatTime(Long.valueOf(campaignInfo.start_time)).length()-3));
        	endTimeView.setText(DateUtils.formatTime(Long.valueOf(campaignInfo.end_time)).substring(0, DateUtils.formatTime(Long.valueOf(campaignInfo.end_time)).length()-3));
        	city = campaignInfo.city;
        	position = campaignInfo.position;
        	locationView.setText(campaignInfo.city+" | "+campaignInfo.position);
        	addressEdit.setText(campaignInfo.address);
        	
        	// One organiser row is shown and filled per organiser. Any other count, such as 0 or
        	// more than 5, leaves every row hidden and empty.
        	if(campaignInfo.organizers.size() == 5){
        		leader1Layout.setVisibility(View.VISIBLE);
        		leader2Layout.setVisibility(View.VISIBLE);
        		leader3Layout.setVisibility(View.VISIBLE);
        		leader4Layout.setVisibility(View.VISIBLE);
        		leader5Layout.setVisibility(View.VISIBLE);
        		
        		leader1Edit.setText(campaignInfo.organizers.get(0).mobile);
        		leader2Edit.setText(campaignInfo.organizers.get(1).mobile);
        		leader3Edit.setText(campaignInfo.organizers.get(2).mobile);
        		leader4Edit.setText(campaignInfo.organizers.get(3).mobile);
        		leader5Edit.setText(campaignInfo.organizers.get(4).mobile);
        	}else if(campaignInfo.organizers.size() == 4){
        		leader1Layout.setVisibility(View.VISIBLE);
        		leader2Layout.setVisibility(View.VISIBLE);
        		leader3Layout.setVisibility(View.VISIBLE);
        		leader4Layout.setVisibility(View.VISIBLE);
        		
        		leader1Edit.setText(campaignInfo.organizers.get(0).mobile);
        		leader2Edit.setText(campaignInfo.organizers.get(1).mobile);
        		leader3Edit.setText(campaignInfo.organizers.get(2).mobile);
        		leader4Edit.setText(campaignInfo.organizers.get(3).mobile);
        	}else if(campaignInfo.organizers.size() == 3){
        		leader1Layout.setVisibility(View.VISIBLE);
        		leader2Layout.setVisibility(View.VISIBLE);
        		leader3Layout.setVisibility(View.VISIBLE);
        		
        		leader1Edit.setText(campaignInfo.organizers.get(0).mobile);
        		leader2Edit.setText(campaignInfo.organizers.get(1).mobile);
        		leader3Edit.setText(campaignInfo.organizers.get(2).mobile);
        	}else if(campaignInfo.organizers.size() == 2){
        		leader1Layout.setVisibility(View.VISIBLE);
        		leader2Layout.setVisibility(View.VISIBLE);
        		
        		leader1Edit.setText(campaignInfo.organizers.get(0).mobile);
        		leader2Edit.setText(campaignInfo.organizers.get(1).mobile);
        	}else if(campaignInfo.organizers.size() == 1){
        		leader1Layout.setVisibility(View.VISIBLE);
        		
        		leader1Edit.setText(campaignInfo.organizers.get(0).mobile);
        	}
        }
	}
	
	/**
	 * A new dialog view is inflated on each call, and its button is routed to onClick through the
	 * dgcompleteTx case.
	 */
	final void showCompleteDialog() {
		dialogView = getLayoutInflater().inflate(R.layout.dialog_campaign_create, null);

		completeView = (TextView) dialogView.findViewById(R.id.dgcompleteTx);

		completeView.setOnClickListener(this);
		
		dialogBuilder = new AlertDialog.Builder(this);
		
		dialogBuilder.setView(dialogView);
		dialogBuilder.show();
	}
	
	// 监听负责人手机号输入，输满11位时发送请求
		class NewTextWatcher implements TextWatcher {
			public EditText editText;

			public NewTextWatcher(EditText e) {
				editText = e;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Copies the field's full text into the shared mobile, which afterTextChanged
				// reads next.
				mobile = editText.getText().toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// All five fields get a watcher, so one of these branches always matches.
				if(editText == leader1Edit){
					organizerIndex = "1";
				}else if(editText == leader2Edit){
					organizerIndex = "2";
				}else if(editText == leader3Edit){
					organizerIndex = "3";
				}else if(editText == leader4Edit){
					organizerIndex = "4";
				}else if(editText == leader5Edit){
					organizerIndex = "5";
				}
				
				// Only exactly eleven characters start a check: the tenth character does not, and
				// a twelfth does not start another. A cleared field has length 0 and is not
				// checked.
				if (mobile.length() == 11) {
					user.mobile = editText.getText().toString();

					if (isNetworkConnected(CampaignCreateNextActivity.this)) {
						// The index goes with the task so that the answer clears the right field
						// even if another field has changed in the meantime.
						cachedThreadPool.execute(new MobileCheckTask(CampaignCreateNextActivity.this, user.mobile, Integer.parseInt(organizerIndex)));
					} else {
						toastMessageNoNet(CampaignCreateNextActivity.this);
					}
				} 
			}
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only request 100 with result 100, from LocationSearchActivity, sets the place; any other
		// result keeps the old one.
		case 100:
			switch (resultCode) {
			case 100:
				city = data.getStringExtra("city");
				position = data.getStringExtra("poi_name");
				locationView.setText(data.getStringExtra("city")+" | "+data.getStringExtra("poi_name"));
				break;
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.startTimeTx:
			Calendar calendar = Calendar.getInstance();
			// The picker opens at the current time, not at the time already shown.
			DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(
					this, 3, new StartTimeSetListener(this), calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
					calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),true);

			dateTimePickerDialog.show();
			break;
		case R.id.endTimeTx:
			Calendar calendar2 = Calendar.getInstance();
			DateTimePickerDialog dateTimePickerDialog2 = new DateTimePickerDialog(
					this, 3, new EndTimeSetListener(this), calendar2.get(Calendar.YEAR),
					calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH),
					calendar2.get(Calendar.HOUR_OF_DAY), calendar2.get(Calendar.MINUTE),true);

			dateTimePickerDialog2.show();
			break;
		case R.id.locationRt:
			Intent intent = new Intent(this,LocationSearchActivity.class);
			intent.putExtra("type", "campaign");
			startActivityForResult(intent, 100);
			break;
		case R.id.addLeaderTx:
			// Each tap shows the first hidden organiser row, in order 1 to 5; showing the fifth
			// row also hides the add link.
			if (leader1Layout.getVisibility() == View.VISIBLE) {
				if (leader2Layout.getVisibility() == View.VISIBLE) {
					if (leader3Layout.getVisibility() == View.VISIBLE) {
						if (leader4Layout.getVisibility() == View.VISIBLE) {
							if (leader5Layout.getVisibility() != View.VISIBLE) {
								leader5Layout.setVisibility(View.VISIBLE);
								addLeaderView.setVisibility(View.GONE);
							}
						} else {
							leader4Layout.setVisibility(View.VISIBLE);
						}
					} else {
						leader3Layout.setVisibility(View.VISIBLE);
					}
				} else {
					leader2Layout.setVisibility(View.VISIBLE);
				}
			} else {
				leader1Layout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.confirmBtn:
			// Both times are required and must pass DateUtils.checkTimeRange on the shown texts;
			// after that a place is required. The address and the organisers are optional.
			if(!startTimeView.getText().toString().equals("") && !endTimeView.getText().toString().equals("")){
				timeValid = DateUtils.checkTimeRange(startTimeView.getText().toString(), endTimeView.getText().toString());
				
				if (timeValid) {
					timeValid = false;
					
					// locationView stays empty until a place is picked or an edited campaign fills
					// it.
					if(!"".equals(locationView.getText().toString())){
						if (isNetworkConnected(this)) {
							cachedThreadPool.execute(submitRunnable);
						} else {
							toastMessageNoNet(this);
						}
					}else{
						toastMessage(this, "请选择活动地点");
					}
				}else{
					toastMessage(this, "请选择合理的活动时间");
				}
			}else{
				toastMessage(this, "请选择合理的活动时间");
			}
			break;
		case R.id.dgcompleteTx:
			// The button in the completion dialog.
			strActivity(this, CampaignActivity.class);
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_campaign_create_next);
		
		initViews();
		loadData();
	}
}

/**
 * Writes the picked start time as "yyyy-MM-dd HH:mm".
 */
class StartTimeSetListener implements DateTimePickerDialog.OnDateTimeSetListener {

	private CampaignCreateNextActivity activity;

	StartTimeSetListener(CampaignCreateNextActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
		// monthOfYear is zero-based like Calendar.MONTH, hence the +1; with %02d padding,
		// monthOfYear 0, day 5 and 9:07 end in "-01-05 09:07".
		activity.startTimeView.setText(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", year,
				monthOfYear + 1, dayOfMonth, hourOfDay, minute));
	}
}

/**
 * Writes the picked end time as "yyyy-MM-dd HH:mm".
 */
class EndTimeSetListener implements DateTimePickerDialog.OnDateTimeSetListener {

	private CampaignCreateNextActivity activity;

	EndTimeSetListener(CampaignCreateNextActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
		// Uses the same format and month shift as the start time, so both parse with the pattern
		// in CampaignSubmitTask.
		activity.endTimeView.setText(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", year,
				monthOfYear + 1, dayOfMonth, hourOfDay, minute));
	}
}

/**
 * Completes the campaign from the first step (times in seconds, place, address, organiser
 * mobiles) and sends it with activity.edit.
 */
class CampaignSubmitTask implements Runnable {

	private CampaignCreateNextActivity activity;

	CampaignSubmitTask(CampaignCreateNextActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String result = null;
		try {
			// In create mode the campaign comes from the first step's extra, with its title,
			// content and pictures already set.
			if (activity.campaignInfo == null) {
				activity.campaignInfo = (CampaignInfo) activity.getIntent().getSerializableExtra("campaign");
			}
			CampaignInfo campaign = activity.campaignInfo;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			// The shown text is parsed in the device's time zone and cut to whole seconds, so a
			// parse of 120,000 ms is sent as "120". An empty or malformed time throws, which
			// leaves result null.
			campaign.start_time = String.valueOf(format.parse(activity.startTimeView.getText().toString()).getTime() / 1000);
			campaign.end_time = String.valueOf(format.parse(activity.endTimeView.getText().toString()).getTime() / 1000);
			campaign.city = activity.city;
			campaign.position = activity.position;
			campaign.address = activity.addressEdit.getText().toString();
			// All five fields are sent; a hidden row's field is sent with its current text, which
			// is empty unless it was filled.
			campaign.organizer_1 = activity.leader1Edit.getText().toString();
			campaign.organizer_2 = activity.leader2Edit.getText().toString();
			campaign.organizer_3 = activity.leader3Edit.getText().toString();
			campaign.organizer_4 = activity.leader4Edit.getText().toString();
			campaign.organizer_5 = activity.leader5Edit.getText().toString();
			// The handler counts any non-null result as success and does not read its content.
			result = CampaignDao.editCampaign(campaign);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent on both outcomes; a null result, from an exception or from editCampaign, becomes
		// the error message.
		activity.handler.obtainMessage(100, result).sendToTarget();
	}
}

/**
 * Looks the typed organiser mobile up among the users (user.search matches nicknames and
 * mobiles).
 */
class MobileCheckTask implements Runnable {

	private CampaignCreateNextActivity activity;
	private String mobile;
	private int index;

	MobileCheckTask(CampaignCreateNextActivity activity, String mobile, int index) {
		this.activity = activity;
		this.mobile = mobile;
		this.index = index;
	}

	@Override
	public void run() {
		List<?> users = null;
		try {
			UserData query = new UserData();
			// The mobile is sent as the nickname search term, and only the first page is asked
			// for.
			query.nickname = mobile;
			query.now_page = 1;
			users = UserDao.searchUsers(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// arg1 carries the 1-based field index; users is null if the search threw.
		activity.handler.obtainMessage(101, index, 0, users).sendToTarget();
	}
}

/**
 * 100: submitted (the draft and the picked pictures are done with) or an error; 101: an organiser
 * mobile no user has is cleared from its field.
 */
class CampaignNextHandler extends Handler {

	private CampaignCreateNextActivity activity;

	CampaignNextHandler(CampaignCreateNextActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 100:
			if (msg.obj != null) {
				// The draft and the shared picture list are emptied only after success, so a
				// failed submit can be retried with them.
				MyApplication.campaignSharePre.edit().clear().commit();
				Bimp.tempSelectBitmap.clear();
				activity.showCompleteDialog();
			} else {
				activity.toastMessageError(activity);
			}
			break;
		case 101:
			// Only a null answer clears the field; a returned list, even an empty one, leaves the
			// field as typed.
			if (msg.obj == null) {
				activity.toastMessageError(activity);
				EditText[] leaders = { activity.leader1Edit, activity.leader2Edit, activity.leader3Edit,
						activity.leader4Edit, activity.leader5Edit };
				// arg1 runs from 1 to 5, so 1 is subtracted to index leaders. Setting empty text
				// runs the watcher again, but length 0 starts no check.
				leaders[msg.arg1 - 1].setText("");
			}
			break;
		}
	}
}
