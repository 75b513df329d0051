/*
 * An AlertDialog with a title and a confirm button. The button has a null listener, so a click
 * only dismisses the dialog. The message stays empty until setCredentials fills it with the
 * username and password through a formatted string.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.renvidor.sdk.R;

/**
 * Shows a generated guest account's username and password, with a confirm button.
 */
public class CredentialsDialog extends AlertDialog {

    public CredentialsDialog(Context context) {
        super(context);
        setTitle(R.string.sw_txt_credentials_title);
        setButton(BUTTON_POSITIVE, context.getString(R.string.sw_txt_confirm), (OnClickListener) null);
    }

    public void setCredentials(String username, String password) {
        setMessage(getContext().getString(R.string.sw_txt_credentials, username, password));
    }
}
