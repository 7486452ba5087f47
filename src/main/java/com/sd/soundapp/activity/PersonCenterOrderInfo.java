/*
 * Fills a read-only order detail screen from Intent extras: order number, collector and seller
 * names and avatars, rating counts, order count, address, up to two photos, and a status label.
 * Empty avatar paths fall back to a bundled drawable. The two photo slots are packed so that one
 * photo always lands in the first slot. Any click on a registered view closes the screen.
 */
package com.sd.soundapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.common.ImageDownloader;
import com.sd.soundapp.R;

/**
 * 订单详细信息界面
 */
public class PersonCenterOrderInfo extends Activity  implements OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personcenter_order_info);

		// These flags record which of the two photo extras held a path, and decide later which
		// image views stay visible.
		boolean bHasLeftCameraImage=false;
		boolean bHasRightCameraImage = false;
		
		//返回键
		View ImgReback=findViewById(R.id.tv_left_image_reback);
		ImgReback.setVisibility(View.VISIBLE);		
		ImgReback.setOnClickListener(this);  

		//获取订单详细数据
		Intent intent = getIntent();
		String memberName = intent.getStringExtra("memberName");
		String memberAddress = intent.getStringExtra("memberAddress");
		String memberPhoto = intent.getStringExtra("memberPhoto");
		String recycleMemberName = intent.getStringExtra("recycleMemberName");
		String recycleMemberPhone = intent.getStringExtra("recycleMemberPhone");
		String recycleMemberPhoto = intent.getStringExtra("recycleMemberPhoto");
		// The int extras default to 0, so a missing "orderState" shows the label for state 0.
		int orderCount = intent.getIntExtra("orderCount", 0);
		String orderSN = intent.getStringExtra("orderSN");
		int digsCount = intent.getIntExtra("digsCount", 0);
		int dingsCount = intent.getIntExtra("dingsCount", 0);
		int orderState = intent.getIntExtra("orderState", 0);
		String recyclePictureF = intent.getStringExtra("recyclePictureF");
		String recyclePictureS = intent.getStringExtra("recyclePictureS");
		
		
		//初始化UI
		//订单编号
		TextView snView = (TextView)findViewById(R.id.personcenter_order_info_sn);
		snView.setText(orderSN);
		
		//回收人员姓名
		TextView recycleNameView = (TextView)findViewById(R.id.personcenter_order_info_recycle_name);
		recycleNameView.setText(recycleMemberName);
		
		//回收人员电话
		TextView phoneView = (TextView)findViewById(R.id.personcenter_order_info_phone);
		phoneView.setText(recycleMemberPhone);
		
		//回收人员头像
		ImageView recycleImageView = (ImageView)findViewById(R.id.personcenter_order_info_recycle_img);
		if(recycleImageView!=null)
		{
			if(recycleMemberPhoto==null || recycleMemberPhoto.length()==0)
			{
				recycleImageView.setImageResource(R.drawable.succeed_18);
				recycleImageView.invalidate();
			}else
			{
				ImageDownloader.getInstance().download(recycleMemberPhoto, recycleImageView);
				recycleImageView.invalidate();
			}
		}
		
		//销售人员姓名
		TextView saleNameView = (TextView)findViewById(R.id.personcenter_order_info_sale_name);
		saleNameView.setText(memberName);
		
		//销售人员头像
		ImageView saleImgUser = (ImageView)findViewById(R.id.personcenter_order_info_sale_img);
		if(saleImgUser!=null)
		{
			if(memberPhoto==null || memberPhoto.length()==0)
			{
				saleImgUser.setImageResource(R.drawable.succeed_18);
				saleImgUser.invalidate();
			}else
			{
				ImageDownloader.getInstance().download(memberPhoto, saleImgUser);
				saleImgUser.invalidate();
			}
		}
		
		//好评 差评
		View dingsLayout=findViewById(R.id.personcenter_order_info_dings_or_undigs);
		// The rating counts are looked up inside the included rating layout, not in the whole
		// window.
		TextView dingsContentView=(TextView)dingsLayout.findViewById(R.id.dings_content);
		dingsContentView.setText(String.valueOf(dingsCount));
		TextView digsContentView =(TextView)dingsLayout.findViewById(R.id.undigs_content);
		digsContentView.setText(String.valueOf(digsCount));
		
		//回收订单数
		TextView orderCountView = (TextView)findViewById(R.id.personcenter_order_info_order_count);
		// The count is followed by a unit character, e.g. 5 shows as "5单".
		orderCountView.setText(String.valueOf(orderCount)+"单");
		
		//地址
		TextView addressView = (TextView)findViewById(R.id.personcenter_order_info_address);
		addressView.setText(memberAddress);
		
		ImageView cameraImageF=(ImageView)findViewById(R.id.personcenter_order_info_canmra_F);
		ImageView cameraImageS=(ImageView)findViewById(R.id.personcenter_order_info_canmra_S);
		//图片预览
		if(recyclePictureF==null || recyclePictureF.equals(""))
		{
		}else
		{
			ImageDownloader.getInstance().download(recyclePictureF, cameraImageF);			
			cameraImageF.invalidate();
			bHasLeftCameraImage=true;
		}
		
		//图片
		if(recyclePictureS==null || recyclePictureS.equals(""))
		{
		}else
		{
			bHasRightCameraImage =true;
			// The second photo goes into the second slot only when the first slot already holds a
			// photo. Otherwise it takes the first slot, so a lone photo always shows on the left.
			if(bHasLeftCameraImage)
			{
				ImageDownloader.getInstance().download(recyclePictureS, cameraImageS);
				cameraImageS.invalidate();
			}else
			{
				ImageDownloader.getInstance().download(recyclePictureS, cameraImageF);
				cameraImageF.invalidate();
			}					
		}
		
		// No photos hides both slots and two photos keeps both. One photo hides only the second
		// slot. Example: with F empty and S set, S is loaded into the first slot and the second
		// slot is hidden.
		if(!bHasLeftCameraImage && !bHasRightCameraImage)
		{
			cameraImageS.setVisibility(View.GONE);
			cameraImageF.setVisibility(View.GONE);
		}else if(bHasLeftCameraImage && bHasRightCameraImage)
		{
		}else
		{
			cameraImageS.setVisibility(View.GONE);
		}
		
		//订单状态
		TextView infoText = (TextView)findViewById(R.id.personcenter_order_info_order_status);
		// This default shows for any orderState outside 0 to 5.
		String infoState = "已完成";		
		switch(orderState)
		{
		case 0:
			{
				infoState = "未处理";
			}
			break;
		case 1:
			{
				infoState = "已处理";
			}
			break;
		case 2:
			{
				infoState = "已完成";
			}
			break;
		case 3:
			{
				infoState = "用户取消";
			}
			break;
		case 4:
			{
				infoState = "后台取消";
			}
			break;
		case 5:
			{
				infoState = "未确认";
			}
			break;
		}	
		infoText.setText(infoState);
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is registered, so any click here closes the screen.
		finish();
	}

}
