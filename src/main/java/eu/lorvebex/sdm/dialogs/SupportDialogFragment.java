/*
 * Confirmation dialog shown before a support message. The positive button is wired to
 * ParentActionListener and the negative one to ParentNoopListener. sendSupportMail builds a send
 * intent with a fixed recipient, a subject that depends on the isProInstalled and
 * getProVersionCode checks, and a body ending in a device description. It then lets the user pick
 * an app.
 */
package eu.lorvebex.sdm.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.DeviceInfo;

public class SupportDialogFragment extends android.support.v4.app.DialogFragment {
	// Opens a mail chooser with a prefilled support request including device details.
	static void sendSupportMail(SupportDialogFragment fragment) {
		Intent intent = new Intent("android.intent.action.SEND");
		// The message/rfc822 type limits the choices to apps that accept mail-type content.
		intent.setType("message/rfc822");
		intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@mail.example"});
		SDMContext sdmContext = SDMContext.getInstance(fragment.mActivity);
		// The first subject is chosen only when isProInstalled(false) is true and the version code
		// is above zero.
		intent.putExtra("android.intent.extra.SUBJECT",
				sdmContext.isProInstalled(false) && sdmContext.getProVersionCode() > 0 ? "[SD Maid][PRO] Question/Suggestion/Request"
				: "[SD Maid][FREE] Question/Suggestion/Request");
		// The leading blank lines leave room for the user's own text above the device details.
		intent.putExtra("android.intent.extra.TEXT",
				"\n\n(To stay anonymous, remove this)\n" + DeviceInfo.describe(fragment.mActivity) + "\n");
		// A chooser is shown every time, with an empty title.
		fragment.startActivity(Intent.createChooser(intent, ""));
	}

	public static SupportDialogFragment newInstance() {
		SupportDialogFragment supportDialogFragment = new SupportDialogFragment();
		Bundle bundle = new Bundle();
		supportDialogFragment.setArguments(bundle);
		return supportDialogFragment;
	}

	@Override
	public final Dialog onCreateDialog(Bundle paramBundle) {
		// Cancelable, so the back key dismisses the dialog without either button.
		return new AlertDialog.Builder(mActivity)
				.setCancelable(true)
				.setIcon(R.drawable.ic_action_mail)
				.setMessage(getText(R.string.english_support_only))
				.setPositiveButton(getText(R.string.button_ok), new ParentActionListener(this))
				.setNegativeButton(R.string.button_cancel, new ParentNoopListener(this))
				.create();
	}
}
