// Stand-in for the Google sign-in and Facebook login screens: signs the stand-in account in and returns the requested fields.
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.Properties;

/**
 * Started for a result with EXTRA_FIELDS (account keys); finishes at once with RESULT_OK and those
 * fields as string extras, or RESULT_CANCELED with EXTRA_ERROR when the account file can't be read.
 */
public class SignInActivity extends Activity {
    public static final String EXTRA_FIELDS = "standin.fields";
    public static final String EXTRA_ERROR = "standin.error";

    public static Intent intent(Context context, String... fields) {
        return new Intent(context, SignInActivity.class).putExtra(EXTRA_FIELDS, fields);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try {
            Properties account = SignInAccount.load();
            String[] fields = getIntent().getStringArrayExtra(EXTRA_FIELDS);
            if (fields != null) {
                for (String field : fields) result.putExtra(field, account.getProperty(field));
            }
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            Log.e("SignInActivity", "no stand-in account", e);
            setResult(RESULT_CANCELED, result.putExtra(EXTRA_ERROR, e.toString()));
        }
        finish();
    }
}
