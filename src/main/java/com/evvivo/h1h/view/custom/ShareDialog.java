/*
 * Shows a centered share sheet with three targets and sends either a web page or a local image to
 * the chosen platform through ShareSDK. showWebShare stores the title, text, page link and image
 * link and forces the type to webpage. showPathShare stores a file path along with the caller's
 * type. Both then call showShare, which builds the full-width dialog and wires the three target
 * layouts to onClick. onClick cancels the dialog, builds ShareParams from the stored fields
 * according to shareType and hands them to that platform's share call.
 */
package com.evvivo.h1h.view.custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.evvivo.h1h.R;

/**
 * 用户分享
 * 
 */
public class ShareDialog implements View.OnClickListener{
	
	private Dialog dialog;
	private RelativeLayout qqLayout,wechatLayout,momentsLayout;
	/**
	 * Content read by onClick. These fields persist between shows, so values from an earlier web
	 * share remain when a path share is shown.
	 */
	private String shareTitle,shareText,shareUrl,imageUrl,imagePath;;
	/**
	 * Selects which fields onClick copies: "webpage" uses the title, text, links and image link,
	 * and "path" uses only imagePath. Any other value sends params with none of these fields set.
	 */
	private String shareType = "webpage"; // webpage path
	
	public ShareDialog(){
		 
	}
	
	/**
	 * 设置分享类型
	 */
	public void showPathShare(Activity context,String path,String type){
		this.imagePath = path;
		this.shareType = type;
		showShare(context);
	}
	
	
	public void showWebShare(Activity context,String title,String text,String url,String imageUrl){
		this.shareTitle=title;
		this.shareText=text;
		this.shareUrl=url;
		this.imageUrl=imageUrl;
		this.shareType = "webpage";
		showShare(context);
	}
	
	/**
	 * Each call creates a new Dialog and replaces the stored one, so onClick cancels the most
	 * recently shown dialog.
	 */
	public void showShare(Activity context){
		/** 设置分享对话框*/
		dialog=new Dialog(context, R.style.Dialog_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_share_center);
		//设置大小
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Full width, content height and center gravity make the sheet span the screen
		// horizontally, in the middle.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; 
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity=Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		
		qqLayout=(RelativeLayout)dialog.findViewById(R.id.qqRt);
		wechatLayout=(RelativeLayout)dialog.findViewById(R.id.wxRt);
		momentsLayout=(RelativeLayout)dialog.findViewById(R.id.wxcircleRt);
		qqLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		momentsLayout.setOnClickListener(this);
		
		// Tapping outside the sheet closes it without sharing.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.qqRt:
			dialog.cancel();
			cn.sharesdk.framework.Platform qq=cn.sharesdk.framework.ShareSDK.getPlatform(QQ.NAME);
			cn.sharesdk.framework.Platform.ShareParams qqShare = new cn.sharesdk.framework.Platform.ShareParams();

			// QQ takes the page link through setTitleUrl and is given no share type, unlike the
			// two WeChat targets.
			if("webpage".equals(shareType)){
				qqShare.setText(shareText);
				qqShare.setTitle(shareTitle);
				qqShare.setTitleUrl(shareUrl);
				qqShare.setImageUrl(imageUrl);
			}
			else if("path".equals(shareType)){
				qqShare.setImagePath(imagePath); 
			}
			qq.share(qqShare);
			break;
		case R.id.wxRt:
			dialog.cancel();
			cn.sharesdk.framework.Platform wechat=cn.sharesdk.framework.ShareSDK.getPlatform(Wechat.NAME);
			cn.sharesdk.framework.Platform.ShareParams wechatShare = new cn.sharesdk.framework.Platform.ShareParams();
		
			if("webpage".equals(shareType)){
				wechatShare.setTitle(shareTitle);
				wechatShare.setText(shareText);
				wechatShare.setUrl(shareUrl);
				wechatShare.setImageUrl(imageUrl);
				// The WeChat targets need an explicit share type: webpage pairs with setUrl, and
				// image pairs with setImagePath.
				wechatShare.setShareType(Platform.SHARE_WEBPAGE);
			}
			else if("path".equals(shareType)){
				wechatShare.setImagePath(imagePath);
				wechatShare.setShareType(Platform.SHARE_IMAGE);   
			}			
			wechat.share(wechatShare);
			break;
		case R.id.wxcircleRt:
			dialog.cancel();
			
			cn.sharesdk.framework.Platform circle=cn.sharesdk.framework.ShareSDK.getPlatform(WechatMoments.NAME);
			cn.sharesdk.framework.Platform.ShareParams circleShare=new cn.sharesdk.framework.Platform.ShareParams();
					
			if("webpage".equals(shareType)){
				// Moments receives shareText as its title as well as its text.
				circleShare.setTitle(shareText);
				circleShare.setText(shareText);
				circleShare.setUrl(shareUrl);
				circleShare.setImageUrl(imageUrl);
				circleShare.setShareType(Platform.SHARE_WEBPAGE);
			}
			else if("path".equals(shareType)){
				circleShare.setImagePath(imagePath);
				circleShare.setShareType(Platform.SHARE_IMAGE);   
			}	
			circle.share(circleShare);
			break;		
		}
	}

}
