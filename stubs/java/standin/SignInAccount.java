// Stand-in helper for the Google sign-in and Facebook Login stand-ins: the one account, read from stubs/signin-account.properties.
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class SignInAccount {
    /** Relative to the working directory (the project root under Maven). */
    public static final String FILE = "stubs/signin-account.properties";

    private SignInAccount() {
    }

    /** The account's settings (keys id_token, id, email, first_name, last_name, gender, birthday, picture_url). */
    public static Properties load() throws IOException {
        Properties account = new Properties();
        try (InputStream in = new FileInputStream(FILE)) {
            account.load(in);
        }
        return account;
    }
}
