package cc.ewt.shop.insthub.BeeFramework.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down to an end time, writing what is left into a text view each tick.
 */
public class CountDownUtils extends CountDownTimer {
	private TextView mTarget;

	public CountDownUtils(long millisInFuture, long countDownInterval, TextView target) {
		super(millisInFuture, countDownInterval);
		mTarget = target;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mTarget.setText(TimeUtil.timeLeft(millisUntilFinished / 1000));
	}

	@Override
	public void onFinish() {
		mTarget.setText("已结束");
	}
}
