// Stand-in for the Alipay SDK's PayDemoActivity (outside SDK that no registry serves).
package com.alipay.sdk.pay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.model.OrderInfoModel;

/**
 * 没有支付宝：提示缓存中的订单未支付并关闭
 */
public class PayDemoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OrderInfoModel order = DataCatch.getCatch("orderinfo");
		Toast.makeText(this, "订单" + (order != null ? order.getOrderNo() : "") + "未支付", Toast.LENGTH_LONG).show();
		finish();
	}
}
