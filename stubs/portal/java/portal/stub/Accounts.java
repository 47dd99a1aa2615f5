/*
 * Stand-in for the portal server (test code, not the product's server): the user accounts of its data.
 */
package portal.stub;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.simple.JSONObject;

import com.ge.s24.util.PasswordEncrypter;

/**
 * Checks a login against the {@code users_global} rows (password stored as the app's salted hash, row not
 * deleted and active today).
 */
public class Accounts {

	private final DataStore store;

	public Accounts(DataStore store) {
		this.store = store;
	}

	public boolean check(String username, String password) {
		if (username == null || password == null) {
			return false;
		}
		String hash = PasswordEncrypter.getSecurePassword(password, username);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";
		for (JSONObject user : store.rows("users_global")) {
			if (user.get("username").equals(username) && user.get("password").equals(hash)
					&& ((Number) user.get("deleted")).intValue() == 0
					&& today.compareTo((String) user.get("active_from")) >= 0 && today.compareTo((String) user.get("active_to")) <= 0) {
				return true;
			}
		}
		return false;
	}
}
