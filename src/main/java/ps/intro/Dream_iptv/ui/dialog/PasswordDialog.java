/*
 * Asks for a password and then, depending on the MODE argument, either checks it against the
 * stored lock password or saves it as the new one. onCreateDialog reads the mode, picks the title
 * and prompt, and wires the positive button to confirm, whose result goes to the callback. The
 * password lives in preferences under SP_VAR_PACKAGES_LOCK_PASSWORD. Both paths trim the input and
 * reject fewer than four characters.
 */
package ps.intro.Dream_iptv.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ps.intro.Dream_iptv.AppHelper;
import ps.intro.Dream_iptv.R;

public class PasswordDialog extends DialogFragment {

    private EditText input;
    private TextView title;

    private Callback callback;

    private int mode;

    /**
     * Input such as "  12 " trims to "12" and fails with a toast. Longer input must match the
     * stored value exactly, case included.
     */
    private boolean checkPassword() {
        String pass = input.getText().toString().trim();
        if(pass.length() < 4) {
            Toast.makeText(getContext(), R.string.dPassword_passwordIsTooShort, Toast.LENGTH_SHORT).show();
            return false;
        }

        // "2255" is used while no password has been saved
        String realPass = AppHelper.getPrefs(getContext()).getString("SP_VAR_PACKAGES_LOCK_PASSWORD", "2255");
        // Both the input and the stored value are trimmed.
        boolean isCorrectPassword = pass.equals(realPass);

        return isCorrectPassword;
    }

    private boolean savePassword() {
        String newPassword = input.getText().toString().trim();
        if(newPassword.length() < 4) {
            // Unlike checkPassword, a short password fails here without a toast.
            return false;
        }

        // The trimmed text is stored, as checked above and compared in checkPassword.
        AppHelper.getPrefs(getContext()).edit().putString("SP_VAR_PACKAGES_LOCK_PASSWORD", newPassword).apply();
        return true;
    }

    private boolean confirm() {
        // A mode outside 0 to 3 matches no case and returns false.
        boolean result = false;
        // Modes 0 and 1 check the saved password, modes 2 and 3 save a new one
        switch (mode) {
            case 0:
            case 1:
                result = checkPassword();
                break;
            case 2:
            case 3:
                result = savePassword();
                break;
        }

        return result;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // A bundle without MODE gives 0, which checks the password.
        mode = bundle.getInt("MODE");
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.d_password, null);

        input = view.findViewById(R.id.dPassword_input);
        title = view.findViewById(R.id.dPassword_title);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setPositiveButton(2131492905, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The check runs when the button is pressed. The AlertDialog closes after
                        // a button click either way, so a false result still closes it. The
                        // callback must have been set before this.
                        callback.onResult(confirm());
                    }
                });

        // Each mode pairs a dialog title with a prompt text; a mode outside 0 to 3 leaves both as
        // the layout and builder defaults.
        switch (mode) {
            case 1: {
                builder.setTitle(2131492950);
                title.setText(2131492966);
            } break;
            case 0: {
                builder.setTitle(2131492967);
                title.setText(2131492964);
            } break;
            case 3: {
                builder.setTitle(2131492967);
                title.setText(2131492939);
            } break;
            case 2: {
                builder.setTitle(2131492950);
                title.setText(2131492965);
            } break;
        }

        return builder.create();
    }

    public interface Callback {
        void onResult(boolean success);
    }
}
