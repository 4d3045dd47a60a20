/*
 * Builds a themed dialog from an inflated layout. The Builder gathers the title, message, button
 * texts and click listeners, and resolves resource ids through its Context as each setter runs.
 * create() then inflates the layout, fills or hides each view from those values and wires up the
 * button clicks. Setters only take effect if they are called before create(), which reads the
 * fields once. A button with no text is hidden, and when neither button has text the whole button
 * row is hidden.
 */
package cc.ewt.shop.insthub.shop.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.R;

public class CustomAlertDialog extends Dialog {

	protected CustomAlertDialog(Context context) {
		super(context);
	}

	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private View contentView;
		/**
		 * Left package-private; the anonymous click handlers built in create() read these fields
		 * when a button is tapped.
		 */
		DialogInterface.OnClickListener positiveListener;
		DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public String getTitle() {
			return title;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		/**
		 * The id is resolved at once through context.getString, so an unknown id throws here
		 * rather than later in create().
		 */
		public Builder setTitle(int id) {
			this.title = context.getString(id);
			return this;
		}

		public String getMessage() {
			return message;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		public Builder setMessage(int id) {
			this.message = context.getString(id);
			return this;
		}

		public Builder setPositiveButton(String title,
				DialogInterface.OnClickListener listener) {
			positiveText = title;
			positiveListener = listener;
			return this;
		}
		
		public Builder setPositiveButton(int id,
				DialogInterface.OnClickListener listener) {
			positiveText = context.getString(id);
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String title,
				DialogInterface.OnClickListener listener) {
			negativeText = title;
			negativeListener = listener;
			return this;
		}
		
		public Builder setNegativeButton(int id,
				DialogInterface.OnClickListener listener) {
			negativeText = context.getString(id);
			negativeListener = listener;
			return this;
		}

		public CustomAlertDialog create() {
			final CustomAlertDialog dialog = new CustomAlertDialog(context, R.style.CustomAlertDialog);
			contentView = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
			dialog.addContentView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			TextView txvTitle = (TextView) contentView.findViewById(R.id.dialog_title);
			TextView txvMessage = (TextView) contentView.findViewById(R.id.dialog_message);
			TextView btnPositive = (TextView) contentView.findViewById(R.id.no);
			TextView btnNegative = (TextView) contentView.findViewById(R.id.yes);
			LinearLayout btnParent = (LinearLayout) contentView.findViewById(R.id.custom_alert_dialog_btn_layout);
			View btnMiddleLine = contentView.findViewById(R.id.custom_alert_dialog_btn_middle_line);
			// A null title leaves the title view with whatever the layout gives it, whereas a null
			// message hides its view entirely.
			if (null != title) {
				txvTitle.setText(title);
			}
			if (null != message) {
				txvMessage.setText(message);
			} else {
				txvMessage.setVisibility(View.GONE);
			}
			
			// This hides only the row; each button is still shown or hidden on its own by the
			// checks below.
			if (null == positiveText && null == negativeText) {
				btnParent.setVisibility(View.GONE);
			}
			
			if (null != positiveText) {
				btnPositive.setText(positiveText);
				// A button with text but no listener is still shown, but a tap on it does nothing.
				// The handler never dismisses the dialog, so a listener that wants it closed must
				// call dismiss on the dialog it receives.
				if (null != positiveListener) {
					btnPositive.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				btnPositive.setVisibility(View.GONE);
				// The divider sits between two buttons, so it is hidden when either one is
				// missing. For example, with positive text set and negative null, the negative
				// button and the divider are hidden.
				btnMiddleLine.setVisibility(View.GONE);
			}

			if (null != negativeText) {
				btnNegative.setText(negativeText);
				if (null != negativeListener) {
					btnNegative.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				btnNegative.setVisibility(View.GONE);
				btnMiddleLine.setVisibility(View.GONE);
			}
			dialog.setContentView(contentView);
			return dialog;
		}

	}
}
