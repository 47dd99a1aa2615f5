package moco.p2s.client;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The library's own messages, keyed by their English text, translated into the language of the
 * running synchro's configuration. Without a synchro or a translation the English text is
 * returned.
 */
public final class I18N {

	private static final Map<String, String> GERMAN = new HashMap<String, String>();

	static {
		GERMAN.put("Could not send error message to server", "Die Fehlermeldung konnte nicht an den Server gesendet werden");
		GERMAN.put("Connection to the server failed", "Verbindung zum Server fehlgeschlagen");
		GERMAN.put("Invalid answer from the server", "Ungültige Antwort vom Server");
		GERMAN.put("Server error", "Serverfehler");
	}

	private I18N() {
	}

	public static String get(String englishText) {
		SynchroHandler synchroHandler = CurrentSynchro.get();
		if (synchroHandler != null && synchroHandler.configuration.getLocale() != null
				&& Locale.GERMAN.getLanguage().equals(synchroHandler.configuration.getLocale().getLanguage())) {
			String text = GERMAN.get(englishText);
			if (text != null) {
				return text;
			}
		}
		return englishText;
	}
}
