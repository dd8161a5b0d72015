package com.dalvirio.book;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telnedex.menge.book.R;

/**
 * This dialog queries the user for a shortcode
 * 
 */
public class ShortCodeDialog extends AlertDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
		TextWatcher {

	/**
	 * The instance of listener
	 */
	private ShortCodeListener listener;

	/**
	 * This is the container view where all widgets are located
	 */
	private View dialogView;

	/**
	 * This is the last entered shortcode
	 */
	private String enteredCode;
	
	/**
	 * This is the device unique code
	 */
	String deviceId;

	/**
	 * Passed back to the listener in isValidCode.
	 */
	private int bookId;

	/**
	 * This interface must be implemented to register an objet to receive events
	 * from dialog
	 */
	public interface ShortCodeListener {
		/**
		 * This method calls from dialog to ask listener whether shortcode for
		 * given book is valid or not.
		 * 
		 * @param bookId
		 *            : The book id
		 * @param shortCode
		 *            : The shortcode
		 * @return : True if shortcode is valid otherwise False
		 */
		boolean isValidCode(int bookId, String shortCode);

		/**
		 * This method calls from dialog to notify listener that shortcode has
		 * been accepted
		 * 
		 * @param theDialog
		 *            : The calling dialog
		 * @param code
		 *            : The shortcode
		 */
		void onCodeAccepted(ShortCodeDialog theDialog, String code);

		/**
		 * This method calls from dialog to notify listener that dialog has been
		 * cancelled
		 * 
		 * @param theDialog
		 *            : The calling dialog
		 */
		void onCodeCancelled(ShortCodeDialog theDialog);
	}

	/**
	 * The standard constructor
	 * 
	 * @param context
	 *            : The container context
	 * @param deviceIdIn
	 *            : The device unique id
	 * @param bidIn
	 *            : The book id that is querying for shortcode
	 * @param listenerIn
	 *            : The object that will receive dialog events
	 */
	public ShortCodeDialog(Context context, String deviceIdIn, int bidIn, ShortCodeListener listenerIn) {
		super(context);
		deviceId = deviceIdIn;
		bookId = bidIn;
		listener = listenerIn;
	}

	/**
	 * This method returns the edit field in which user must enter shortcode
	 * 
	 * @return Edit field
	 */
	private TextView getCodeField() {
		// dialogView is null before onCreate and after onStop, so this and its callers need the
		// dialog to be created and not yet stopped.
		return (TextView) dialogView.findViewById(R.id.keyInputEdit1);
	}

	/**
	 * This method is called after text change in edit field
	 * 
	 * @param s
	 *            The new text
	 */
	@Override
	public void afterTextChanged(Editable s) {
		TextView edit = this.getCodeField();
		// Skips the check while a range is selected, so the OK state is only updated when the
		// caret is collapsed.
		if (edit.getSelectionStart() == edit.getSelectionEnd()) {
			Button btn = this.getButton(DialogInterface.BUTTON_POSITIVE);
			// Asks the listener's rule on the raw text with any spaces, while onClick trims before
			// validating, so a code padded with spaces enables OK but submits a shorter code.
			if (listener.isValidCode(bookId, edit.getText().toString()))
				btn.setEnabled(true);
			else
				btn.setEnabled(false);
		}
	}

	/**
	 * This method clears the user input
	 */
	public void clearInput() {
		this.getCodeField().setText("");
	}

	/**
	 * This method is called before text change in edit field
	 * 
	 * @param s
	 *            The old text
	 * @param start
	 *            The start index
	 * @param count
	 *            The count of changes
	 * @param after
	 *            The length of the new text
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// does nothing
	}

	/**
	 * This method returns user entered input text
	 * 
	 * @return The text
	 */
	public String getInputText() {
		return this.getCodeField().getText().toString();
	}

	/**
	 * This method is called when the dialog is cancelled
	 * 
	 * @param dialog
	 *            The source dialog
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
	}

	/**
	 * This method is called when positive or negative button is pressed
	 * 
	 * @param dialog
	 *            The source dialog
	 * @param which
	 *            Which button is pressed
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Back-key cancellation goes to onCancel, which notifies no one. Only the negative button
		// calls onCodeCancelled.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// clicked button is positive button (OK)
			enteredCode = getInputText().trim();
			if (this.listener.isValidCode(this.bookId, enteredCode)) {
				// it is valid, notify listener to do something
				listener.onCodeAccepted(this, enteredCode);

				return;
			} else {
				// it's not a valid code
				Toast.makeText(getContext(), "Short Code", Toast.LENGTH_LONG).show();
				this.dismiss();
			}
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			// clicked button is negative button (Cancel)

			// notify listener
			listener.onCodeCancelled(this);
		}
	}

	/**
	 * This method is called when dialog is created
	 * 
	 * @param savedInstanceState
	 *            The saved instance state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getContext());

		// load my user interface from xml
		dialogView = inflater.inflate(R.layout.key_input, null);
		// View, title and buttons are set before super.onCreate because AlertDialog builds its
		// layout there.
		setView(dialogView);

		// initialize dialog
		setTitle("\u12e8\u1270\u1230\u1320\u12ce\u1275 10 \u12f5\u1302\u1275 \u1218\u12ad\u134d\u127b \u12ae\u12f5 \u12ab\u1208 \u12a8\u1273\u127d \u12eb\u1235\u1308\u1261\u1275");
		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok_btn), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.close), this);

		// initialize input view
		getCodeField().setSelectAllOnFocus(true);
		// afterTextChanged is the only place that enables OK.
		getCodeField().addTextChangedListener(this);
		TextView devCode = (TextView) dialogView.findViewById(R.id.deviceIds);
		// Shows the device id given to the constructor in the deviceIds view.
		devCode.setText(deviceId);

		// initialize others
		setOnCancelListener(this);

		super.onCreate(savedInstanceState);
	}

	/**
	 * This method is called when dialog is going to be shown
	 */
	@Override
	public void onStart() {
		// Disabled on every start, so text kept from an earlier showing does not enable OK until
		// it is edited again.
		this.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	}

	/**
	 * This method is called before the dialog is about to close.
	 */
	@Override
	public void onStop() {
		// After this, clearInput and getInputText need dialogView and must not be called.
		super.onStop();

		// clear listener
		setOnCancelListener(null);

		// clear states
		dialogView = null;
	}

	/**
	 * This method is called when text is changed in the widget
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
