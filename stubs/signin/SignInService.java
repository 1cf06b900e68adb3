// Stand-in for Google and Facebook sign-in: nobody is signed in unless a test's own call sets an account.
package signin;

import java.util.HashMap;
import java.util.Map;

public class SignInService {
    private static final Map<String, String> accounts = new HashMap<>();

    public static void setAccount(String platform, String account) { accounts.put(platform, account); }

    public static String signIn(String platform) { return accounts.get(platform); }
}
