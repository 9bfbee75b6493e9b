// Stand-in for Google Play services' ClientSettings; only the optional API settings are read.
package common;

import android.accounts.Account;

import java.util.Map;
import java.util.Set;

import signin.SignInOptions;

public final class ClientSettings {

  public final Map optionalApiSettings;

  public ClientSettings(Account account, Set scopes, Map optionalApiSettings, String packageName,
      String className, SignInOptions signInOptions) {
    // Every argument but optionalApiSettings is dropped, unlike Play services' ClientSettings.
    this.optionalApiSettings = optionalApiSettings;
  }
}
