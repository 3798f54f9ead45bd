/*
 * Lists the system messages returned by messageDao.loadAll in reverse order, or shows an
 * empty-text view instead when there are none.
 */
package com.evvivo.h1h.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.MessageAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.model.SystemMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 系统消息
 */
public class SystemMessageActivity extends MyActivity{
	private ImageView backImage;
	private ListView messageList;
	private TextView emptyText;
	private MessageAdapter adapter;
	/**
	 * Replaced by the loaded list; stays an empty list when there are no messages.
	 */
	private List<SystemMessage> messages=new ArrayList<SystemMessage>();
	/** 初始化控件及点击事件 */
	private void onGroupMoreClick() {
		backImage = (ImageView) findViewById(R.id.back);
		messageList = (ListView) findViewById(R.id.mylist);
		emptyText = (TextView) findViewById(R.id.noText);
		backImage.setOnClickListener(this);
	}
	
	/** 加载数据 */
	private void loadMessages(){
		// loadAll is called up to three times; a null or empty result shows the empty text instead
		// of the list.
		if(messageDao.loadAll()==null||messageDao.loadAll().size()==0){
			messageList.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		}else{
			messageList.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
			messages=messageDao.loadAll();
			// Reverses the list from loadAll in place, so the adapter shows it last to first.
			Collections.reverse(messages);
			adapter=new MessageAdapter(this, messages);
			messageList.setAdapter(adapter);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_system);
		onGroupMoreClick();
		loadMessages();
	}
	
}
