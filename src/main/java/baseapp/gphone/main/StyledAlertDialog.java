package baseapp.gphone.main;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import lorriRa.gphone.main.R;

/**
 * A message dialog in the app's style (layout alert_dialog): a title, a text and one button.
 */
public class StyledAlertDialog extends Dialog {

	public StyledAlertDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setContentView(R.layout.alert_dialog);
		findViewById(R.id.alert_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
	}

	public static Dialog create(String title, CharSequence content, Context context) {
		StyledAlertDialog dlg = new StyledAlertDialog(context);
		((TextView) dlg.findViewById(R.id.alert_title)).setText(title);
		((TextView) dlg.findViewById(R.id.alert_content)).setText(content);
		return dlg;
	}

	/**
	 * Sets the button's text and its listener; with no listener the button only closes the
	 * dialog.
	 */
	public static void okButton(Dialog dlg, CharSequence text, View.OnClickListener l) {
		StyledConfirmDialog.button(dlg, R.id.alert_close, text, l);
	}
}
