/*
 * Shows a minutes-and-seconds countdown as four separate digit TextViews, next to an order status
 * icon and caption. showOrderCountdown splits the start time into digits and picks the status
 * image, text and deadline wording from the order's numeric status, the role and the deadline
 * unit. startTimer schedules a java.util.Timer that posts a message every second. The Handler
 * turns each message into a tick, which decrements the digits with borrowing. When all four digits
 * wrap, the listener gets the order number and the timer is cancelled.
 */
package com.evvivo.h1h.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.OrderInfo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义秒杀倒计时控件。
 */
@SuppressLint("HandlerLeak")
public class RushBuyCountDownTimerView extends RelativeLayout {

    /**
     * Non-null only while a countdown is scheduled, so startTimer does nothing a second time until
     * cancelTimer clears it.
     */
    private Timer timer;
    /**
     * Digits as set by showOrderCountdown; tick reads and writes the TextViews instead, so these
     * keep their start values during the countdown.
     */
    private int minDecade;
    private int minUnit;
    private int secDecade;
    private int secUnit;
    private TextView minDecadeView;
    private TextView minUnitView;
    private TextView secDecadeView;
    private TextView secUnitView;
    private ImageView statusImageView;
    private TextView statusTextView;
    private LinearLayout timeLayout;
    private TextView beforeTextView;
    private TextView unitTextView;
    private TextView afterTextView;
    private String orderNo;
    private OnTimeOutListener listener;
    private int timeOutFlag = 1;

    /**
     * Created without a Looper argument, so it binds to the thread that builds the view, normally
     * the UI thread. The setText calls in tick then run there, not on the Timer's background
     * thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            tick();
        }

    };

    public RushBuyCountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the layout's children directly to this RelativeLayout, so
        // the lookups below search those children.
        View view = layoutInflater.inflate(
                R.layout.view_countdowntimer, this);
        // 初始化倒计时
        minDecadeView = (TextView) view.findViewById(R.id.tv_min_decade);
        minUnitView = (TextView) view.findViewById(R.id.tv_min_unit);
        secDecadeView = (TextView) view.findViewById(R.id.tv_sec_decade);
        secUnitView = (TextView) view.findViewById(R.id.tv_sec_unit);
        // 初始化订单状态
        statusImageView = (ImageView) view.findViewById(R.id.statusImg);
        statusTextView = (TextView) view.findViewById(R.id.statusTx);
        timeLayout = (LinearLayout) view.findViewById(R.id.timeLt);
        beforeTextView = (TextView) view.findViewById(R.id.beforeTx);
        unitTextView = (TextView) view.findViewById(R.id.unitTx);
        afterTextView = (TextView) view.findViewById(R.id.afterTx);
    }

    /**
     * 减少十位分钟或秒，返回是否需要借位。
     */
    private boolean decreaseTens(TextView decadeTextView) {
        // The digit state lives only in the TextView text, so it must parse as an integer. For
        // example, "3" becomes 2 with no borrow, while "0" wraps to 5 and reports a borrow.
        String decade = decadeTextView.getText().toString();
        int newDecade = Integer.valueOf(decade) - 1;
        if (newDecade < 0) {
            decadeTextView.setText(5 + "");
            return true;
        } else {
            decadeTextView.setText(newDecade + "");
            return false;
        }
    }

    /**
     * 减少个位的分钟或秒，返回是否需要借位。
     */
    private boolean decreaseUnit(TextView unitTextView) {
        // Same as decreaseTens except the digit wraps to 9, for the ones place.
        String decade = unitTextView.getText().toString();
        int newDecade = Integer.valueOf(decade) - 1;
        if (newDecade < 0) {
            unitTextView.setText(9 + "");
            return true;
        } else {
            unitTextView.setText(newDecade + "");
            return false;
        }
    }

    /**
     * 每秒刷新order ui。
     */
    private void tick() {
        // reduce second
        if (decreaseUnit(secUnitView)) {
            // Each borrow moves one place to the left. For example, 10:00 runs secUnit 0→9,
            // secDecade 0→5 and minUnit 0→9, then minDecade 1→0 stops the chain, showing 09:59.
            // Only from 00:00 do all four borrow, leaving 59:59 on screen.
            if (decreaseTens(secDecadeView)) {
                if (decreaseUnit(minUnitView)) {
                    if (decreaseTens(minDecadeView)) {
                        // Both the callback and the timer cancellation happen only when a listener
                        // is set. With no listener, the countdown keeps running from 59:59.
                        if (listener != null) {
                            listener.onTimeOut(orderNo);
                            cancelTimer();
                        }
                    }
                }
            }
        }
    }

    /**
     * 开启倒计时，每次开启前请先调用cancelTimer方法。
     */
    public void startTimer() {
        if (null == timer) {
            timer = new Timer();
            // The initial delay of 0 makes the first tick run at once, so 10:00 shows 09:59 right
            // after startTimer.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The message content is ignored, because handleMessage always calls tick;
                    // this only hands the work to the Handler's thread.
                    handler.sendEmptyMessage(0);
                }
            }, 0L, 1000L);
        }
    }

    /**
     * 显示订单详细倒计时信息。
     */
    public void showOrderCountdown(int minutes, int second, OrderInfo order,
            String roleType, String buyDeadline, String orderNo1) {
        this.orderNo = orderNo1;
        // 更新分钟和秒
        minDecade = minutes / 10;
        minUnit = minutes - minDecade * 10;
        secDecade = second / 10;
        secUnit = second - secDecade * 10;
        minDecadeView.setText(minDecade + "");
        minUnitView.setText(minUnit + "");
        secDecadeView.setText(secDecade + "");
        secUnitView.setText(secUnit + "");
        // 更新状态
        switch (Integer.valueOf(order.status)) {
            // Cancelled (-1) and completed (3) hide the time row; the waiting states 0, 1 and 2
            // show it with their own prefix and suffix text.
            case -1:
                statusImageView.setImageResource(R.drawable.trans_cancel);
                statusTextView.setText("交易取消");
                timeLayout.setVisibility(View.GONE);
                break;
            case 0:
                statusImageView.setImageResource(R.drawable.trans_unpay);
                timeLayout.setVisibility(View.VISIBLE);
                // "buy" picks the buyer's wording and "sale" the seller's, for the same order
                // state.
                if ("buy".equals(roleType)) {
                    statusTextView.setText("等待付款");
                } else if ("sale".equals(roleType)) {
                    statusTextView.setText("等待买家付款");
                }
                beforeTextView.setText("将在");

                // The minute digits count the named unit and the second digits count the next
                // smaller one. The countdown borrows at 60, so callers start the timer only for
                // "分钟". An unmatched buyDeadline or roleType leaves the old text in place.
                if ("天".equals(buyDeadline)) {
                    unitTextView.setText("天");
                    afterTextView.setText("小时后关闭");
                } else if ("小时".equals(buyDeadline)) {
                    unitTextView.setText("小时");
                    afterTextView.setText("分钟后关闭");
                } else if ("分钟".equals(buyDeadline)) {
                    unitTextView.setText("分");
                    afterTextView.setText("秒后关闭");
                }
                break;
            case 1:
                statusImageView.setImageResource(R.drawable.trans_unsend);
                timeLayout.setVisibility(View.VISIBLE);
                if ("buy".equals(roleType)) {
                    statusTextView.setText("请等待卖家发货");
                } else if ("sale".equals(roleType)) {
                    statusTextView.setText("买家已付款，请及时发货");
                }
                beforeTextView.setText("未发货将在");

                if ("天".equals(buyDeadline)) {
                    unitTextView.setText("天");
                    afterTextView.setText("小时后取消");
                } else if ("小时".equals(buyDeadline)) {
                    unitTextView.setText("小时");
                    afterTextView.setText("分钟后取消");
                } else if ("分钟".equals(buyDeadline)) {
                    unitTextView.setText("分");
                    afterTextView.setText("秒后取消");
                }
                break;
            case 2:
                statusImageView.setImageResource(R.drawable.trans_send);
                timeLayout.setVisibility(View.VISIBLE);
                if ("buy".equals(roleType)) {
                    statusTextView.setText("卖家已发货");
                } else if ("sale".equals(roleType)) {
                    statusTextView.setText("等待买家确认");
                }
                beforeTextView.setText("将在");

                if ("天".equals(buyDeadline)) {
                    unitTextView.setText("天");
                    afterTextView.setText("小时后自动确认");
                } else if ("小时".equals(buyDeadline)) {
                    unitTextView.setText("小时");
                    afterTextView.setText("分钟后自动确认");
                } else if ("分钟".equals(buyDeadline)) {
                    unitTextView.setText("分");
                    afterTextView.setText("秒后自动确认");
                }
                break;
            case 3:
                statusImageView.setImageResource(R.drawable.trans_success);
                statusTextView.setText("交易完成");
                timeLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 取消后台线程。
     */
    public void cancelTimer() {
        // Timer.cancel drops future runs, but a message already posted can still call tick once
        // more. Nulling the field lets startTimer build a new Timer, because a cancelled one
        // cannot schedule again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 自定义接口OnTimeOutListener。
     */
    public interface OnTimeOutListener {
        /**
         * Receives the order number given to the most recent showOrderCountdown call.
         */
        void onTimeOut(String orderNo1);
    }

    /**
     * 设置倒计时结束时的回调。
     */
    public void setOnTimeOutListener(OnTimeOutListener listener) {
        // Replaces any earlier listener. Passing null turns off both the timeout callback and the
        // automatic timer cancellation in tick.
        this.listener = listener;
        timeOutFlag = 1;
    }
}
