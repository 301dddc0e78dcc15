package com.valreren.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.ui.BaseFragmentActivity;

/**
 * A common alert dialog fragment class.
 */
public final class AlertDialogFragment extends DialogFragment {

    /**
     * Informational dialog type.
     */
    public static final int INFO = 0;

    /**
     * Error dialog type.
     */
    public static final int ERROR = 1;

    /**
     * Informational dialog type asking user to upgrade.
     */
    public static final int UPGRADE = 2;

    /**
     * Informational dialog type forcing a user to upgrade.
     */
    public static final int FORCED_UPGRADE = 3;

    /**
     * System dialog type requesting user to rate the app.
     */
    public static final int APP_RATING = 4;

    /**
     * Network error dialog type.
     */
    public static final int NETWORK_ERROR = 99;

    /**
     * Arguments.
     */
    public static final String TITLE = "title";
    /**
     * Keys into the arguments bundle. newInstance writes them and onCreateDialog reads them, so
     * both sides must use the same names.
     */
    public static final String MESSAGE = "message";
    public static final String POSITIVE = "positive_button";
    public static final String NEGATIVE = "negative_button";
    public static final String DIALOG_TYPE = "dialog_type";

    /**
     * The main dialog view.
     */
    private View mMainView;

    /**
     * Default empty constructor.
     */
    public AlertDialogFragment() { }

    /**
     * Creates a new instance of an {@code AlertDialogFragment}.
     * @param dialogType     The value used with {@link com.valreren.android.ui.BaseFragmentActivity#dialogPositiveClick(int)}
     *                       and {@link com.valreren.android.ui.BaseFragmentActivity#dialogNegativeClick(int)} to perform
     *                       custom dialog actions.
     * @param titleString    An overriding string value of the dialog title.
     * @param messageString  An overriding string value of the dialog message.
     * @param positiveString The <i>Positive</i> button resource ID.
     * @param negativeString The <i>Negative</i> button resource ID.
     * @return               A new instance of {@link com.valreren.android.ui.dialogs.AlertDialogFragment}
     */
    public static AlertDialogFragment newInstance(int dialogType,
                                                  String titleString, String messageString,
                                                  int positiveString, int negativeString) {
        // Values travel in the arguments bundle, not in fields, because the system recreates the
        // fragment through the empty constructor and restores only its arguments.
        AlertDialogFragment frag = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putString(TITLE, titleString);
        args.putString(MESSAGE, messageString);
        args.putInt(POSITIVE, positiveString);
        args.putInt(NEGATIVE, negativeString);
        args.putInt(DIALOG_TYPE, dialogType);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Creates a new instance of an {@code AlertDialogFragment} with only a
     * <i>Positive</i> button.
     * @param dialogType     The value used with {@link com.valreren.android.ui.BaseFragmentActivity#dialogPositiveClick(int)}
     *                       and {@link com.valreren.android.ui.BaseFragmentActivity#dialogNegativeClick(int)} to perform
     *                       custom dialog actions.
     * @param titleString    An overriding string value of the dialog title.
     * @param messageString  An overriding string value of the dialog message.
     * @param positiveString The <i>Positive</i> button resource ID.
     * @return               A new instance of {@link com.valreren.android.ui.dialogs.AlertDialogFragment}
     */
    public static AlertDialogFragment newInstance(int dialogType, String titleString,
                                                  String messageString, int positiveString) {
        // -1 marks "no negative button". onCreateDialog treats any value <= 0 this way.
        return newInstance(dialogType, titleString, messageString, positiveString, -1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflated once with a null parent, because the dialog builder attaches it through
        // setView.
        super.onCreate(savedInstanceState);

        // Get the reference to the main view
        mMainView = LayoutInflater.from(getActivity())
                .inflate(R.layout.alert_dialog_layout, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Collect arguments
        String titleString = getArguments().getString(TITLE);
        // Missing title and message become empty strings, since SpannableString needs non-null
        // text.
        if (titleString == null) titleString = "";

        String messageString = getArguments().getString(MESSAGE);
        if (messageString == null) messageString = "";

        // Missing arguments fall back to defaults: the OK string for the positive button, -1 (no
        // negative button) and the INFO type.
        int positiveButton = getArguments().getInt(POSITIVE, R.string.ok_message);
        int negativeButton = getArguments().getInt(NEGATIVE, -1);
        int dialogType = getArguments().getInt(DIALOG_TYPE, INFO);

        TextView alertLabel = (TextView)mMainView.findViewById(R.id.alert_message);

        SpannableString message = new SpannableString(messageString);
        // Turns web addresses in the message into link spans. The LinkMovementMethod set below
        // makes those spans respond to taps.
        Linkify.addLinks(message, Linkify.WEB_URLS);
        alertLabel.setText(message);
        alertLabel.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog dialog;

        // The builder gets the custom_dialog style through this wrapper, not the activity's own
        // theme.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.custom_dialog);

        // Resource IDs are positive, so 0 or -1 gives a single-button dialog.
        if (negativeButton <= 0) {
            dialog = new AlertDialog.Builder(ctw)
                    .setTitle(titleString)
                    .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // dialogType is handed back so the host can tell which dialog was
                            // answered. If the host is not a BaseFragmentActivity, the cast fails,
                            // the error is logged and the click is ignored.
                            try {
                                ((BaseFragmentActivity) getActivity()).dialogPositiveClick(dialogType);
                            } catch (Exception ex) {
                                DebugLog.ex("Activity is not an ActivityInterface", ex);
                            }
                        }
                    })
                    .setView(mMainView)
                    .create();
        }
        else {
            dialog = new AlertDialog.Builder(ctw)
                    .setTitle(titleString)
                    .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                ((BaseFragmentActivity) getActivity()).dialogPositiveClick(dialogType);
                            } catch (Exception ex) {
                                DebugLog.ex("Activity is not an ActivityInterface", ex);
                            }
                        }
                    })
                    .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Same contract as the positive button, but reports through
                            // dialogNegativeClick.
                            try {
                                ((BaseFragmentActivity) getActivity()).dialogNegativeClick(dialogType);
                            } catch (Exception ex) {
                                DebugLog.ex("Activity is not an ActivityInterface", ex);
                            }
                        }
                    })
                    .setView(mMainView)
                    .create();
        }

        return dialog;
    }
}
