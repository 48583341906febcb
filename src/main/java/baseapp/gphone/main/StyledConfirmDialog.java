package baseapp.gphone.main;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lorriRa.gphone.main.R;

/**
 * A yes/no question in the app's style (layout confirm_dialog): a title, a text and two buttons.
 */
public class StyledConfirmDialog extends Dialog {

	public StyledConfirmDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setContentView(R.layout.confirm_dialog);
		findViewById(R.id.confirm_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
	}

	public static Dialog create(String title, CharSequence content, Context context) {
		StyledConfirmDialog dlg = new StyledConfirmDialog(context);
		((TextView) dlg.findViewById(R.id.confirm_title)).setText(title);
		((TextView) dlg.findViewById(R.id.confirm_content)).setText(content);
		return dlg;
	}

	/** With no listener the button only closes the dialog. */
	public static void yesButton(Dialog dlg, CharSequence text, View.OnClickListener l) {
		button(dlg, R.id.confirm_yes, text, l);
	}

	/** With no listener the button only closes the dialog. */
	public static void noButton(Dialog dlg, CharSequence text, View.OnClickListener l) {
		button(dlg, R.id.confirm_no, text, l);
	}

	/** Sets a button's text and listener; StyledAlertDialog uses it too. */
	static void button(final Dialog dlg, int id, CharSequence text, View.OnClickListener l) {
		Button btn = (Button) dlg.findViewById(id);
		btn.setText(text);
		if (l != null) {
			btn.setOnClickListener(l);
		} else {
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
		}
	}
}
