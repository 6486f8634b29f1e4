/*
 * Base for the money-transfer screen tests: every test gets background tasks run inline and a
 * fresh WebServices client, and signIn also keeps the user key that direct service calls need.
 * Helpers read OTPs and transactions from the server state, build intents and reach into dialogs
 * by fragment tag.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.ScreenTest;
import com.bramerel.payism.WebServices;

import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import standin.Remittances;
import standin.State;

/** Shared by the Itz, Ultima and Nano screen tests. */
abstract class TransferScreens extends ScreenTest {

    static final String SENDER = "9876500105";
    String key;
    WebServices calls;

    /** Background calls run at once, in order, so settle() never returns before their reply. */
    @Before
    public void callsInOrder() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        calls = new WebServices(app);
    }

    @Override
    protected State.Account signIn(String userId) {
        State.Account account = super.signIn(userId);
        // key stays null until a signIn, so direct calls through the calls field belong after it.
        key = new AppManager(app).getUserKey();
        return account;
    }

    String otp() {
        return Remittances.of(server.state()).lastOtp(SENDER);
    }

    State.Transaction lastTransaction(State.Account account) {
        List<State.Transaction> made = server.state().transactionsUnder(account);
        // Returns the most recently added transaction; it throws if the account has none.
        return made.get(made.size() - 1);
    }

    static Intent extras(String... nameValues) {
        Intent intent = new Intent();
        // Arguments are name and value pairs, e.g. extras("a", "1", "b", "2") puts a=1 and b=2; an
        // odd count throws on the unpaired name.
        for (int i = 0; i < nameValues.length; i += 2) {
            intent.putExtra(nameValues[i], nameValues[i + 1]);
        }
        return intent;
    }

    void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // settle lets any load started by the selection listener finish before the next step.
        settle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static TextView dialog(FragmentManager fragments, String tag, int id) {
        return ((DialogFragment) fragments.findFragmentByTag(tag)).getDialog().findViewById(id);
    }
}
