/*
 * Shows a dialog with a date picker, a time picker or both, and reports the pick as text. The
 * constructor reads the text view's current value into the calendar, and dateTimePicKDialog seeds
 * its pickers from that calendar. OK passes getValue's string to the listener. The type "time"
 * shows only the time picker, "date" only the date picker, and any other value shows both.
 * getValue reads whichever pickers exist, so before the dialog is built it returns empty text.
 */
package com.draderio.mapzone.uniform.panel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The date and time picker of a cell. Its type is "date", "time" or "datetime"; on OK it hands
 * the listener the pick as "yyyy年MM月dd日", "HH:mm" or "yyyy年MM月dd日 HH:mm".
 */
public class Uni_DateTimePickDialogUtil {

	public interface dtPanelListener {
		void closePanelListener(DialogInterface dialog, String value);
	}

	private final Context context;
	private final String title;
	private final String type;
	/**
	 * Starts at now and is the only path from the parsed cell value to the pickers.
	 */
	private final Calendar calendar = Calendar.getInstance();
	private dtPanelListener panelListener;
	private DatePicker datePicker;
	private TimePicker timePicker;

	public Uni_DateTimePickDialogUtil(Context context, String title, String type, TextView textView) {
		this.context = context;
		this.title = title;
		this.type = type;
		// A null text view counts as empty text, which fits no pattern and so leaves the calendar
		// at now.
		readInitValue(textView == null ? "" : textView.getText().toString().trim());
	}

	public void setPanelListener(dtPanelListener panelListener) {
		this.panelListener = panelListener;
	}

	public AlertDialog dateTimePicKDialog(TextView textView) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (!"time".equals(type)) {
			datePicker = new DatePicker(context);
			// Calendar months count from 0, as DatePicker's do, so the month passes through
			// unchanged.
			datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), null);
			layout.addView(datePicker);
		}
		if (!"date".equals(type)) {
			timePicker = new TimePicker(context);
			// The 24-hour view keeps the picked hour in line with the 00–23 hour that getValue
			// prints.
			timePicker.setIs24HourView(true);
			timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setMinute(calendar.get(Calendar.MINUTE));
			layout.addView(timePicker);
		}
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (panelListener != null) {
							// The listener field is read at click time, so a listener set after
							// the dialog opens still receives the value.
							panelListener.closePanelListener(dialog, getValue());
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		dialog.show();
		return dialog;
	}

	/** The picked value in the form the listeners parse. */
	public String getValue() {
		String date = "";
		String time = "";
		if (datePicker != null) {
			// getMonth is zero-based, so month index 2 prints as "03". Locale.ROOT keeps the
			// digits ASCII whatever the device locale.
			date = String.format(Locale.ROOT, "%04d年%02d月%02d日", datePicker.getYear(),
					datePicker.getMonth() + 1, datePicker.getDayOfMonth());
		}
		if (timePicker != null) {
			time = String.format(Locale.ROOT, "%02d:%02d", timePicker.getHour(), timePicker.getMinute());
		}
		// With only a time picker the result is "HH:mm". With both it is the date, a space, then
		// the time.
		if (date.isEmpty()) {
			return time;
		}
		return time.isEmpty() ? date : date + " " + time;
	}

	/** Starts the pickers at the cell's value where it reads as one; else at now. */
	private void readInitValue(String value) {
		// Longer patterns come first. parse stops at the end of a match without needing the whole
		// text, so "yyyy-MM-dd" placed first would match the front of "yyyy-MM-dd HH:mm" and drop
		// the time. "14:30" fails every dated pattern and "HH:mm:ss", then fits "HH:mm".
		String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm:ss", "HH:mm"};
		for (String pattern : patterns) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
			// Strict parsing makes out-of-range parts such as month 13 fail the pattern instead of
			// rolling over.
			format.setLenient(false);
			try {
				Calendar parsed = Calendar.getInstance();
				parsed.setTime(format.parse(value));
				// Dated patterns set year, month and day. The hour and minute stay at now unless
				// the pattern also holds hours, and time-only patterns keep today's date.
				if (pattern.startsWith("yyyy")) {
					calendar.set(parsed.get(Calendar.YEAR), parsed.get(Calendar.MONTH), parsed.get(Calendar.DAY_OF_MONTH));
				}
				if (pattern.contains("HH")) {
					calendar.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
					calendar.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
				}
				// The first pattern that parses wins. If none parses, the calendar stays at the
				// time of construction.
				return;
			} catch (ParseException e) {
				// try the next form
			}
		}
	}
}
