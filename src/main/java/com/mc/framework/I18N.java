/*
 * Supplies user-facing text for a fixed set of message keys: German when the default locale's
 * language is German, English otherwise. A static initializer fills one shared map once, when the
 * class is first loaded, so the chosen language stays fixed for the life of the process even if
 * the default locale changes later. Callers look text up by enum key through get, either as plain
 * text or as a format template filled with arguments. Some entries are date patterns or templates
 * rather than finished sentences.
 */
package com.mc.framework;

import java.util.HashMap;
import java.util.Locale;

public class I18N {

    /**
     * The constant names double as fallback text, because get returns the key name when no
     * translation is stored. Renaming a constant therefore changes that fallback as well as every
     * lookup.
     */
    public enum I18nKey {
        new_update_title,
        new_update_dialog,
        new_update_button,

        // General
        synchronisation,
        synchronisation_log,
        yes,
        cancel,
        delete,
        signature_delete,
        signature_has_been_saved_delete,
        date_format,
        browser_not_available,

        // validation
        not_all_fields_filled,
        field_has_to_be_filled,
        not_more_chars_allowed,
        not_more_digits_allowed,
        not_more_coma_digits_allowed,
        not_more_coma_digits_after_comma_allowed,

        // mc_framework_bluetooth_setup
        bt_new_discovery,
        bt_not_enabled,
        bt_connecting,
        bt_pairing,
        bt_pairing_failed,
        bt_connection_failed,
        bt_connection_established,
        bt_select_device,
        bt_connection_finished,

        // mc_framework_bluetooth_scanner_setup
        scanner_choose_device,
        scanner_connecting,
        scanner_functional,
        scanner_more_options,
        scanner_no_connection,
        scanner_not_defined,
        scanner_not_defined_detail,
        scanner_retry,

        // permission
        permission_request_title,
        open_settings,
        missing_permission,
        photo_permission_description

    }

    /**
     * Holds exactly one language's entries. The German block and the English block each put a
     * value for every enum constant, so after initialization each key has text in one language
     * only.
     */
    private static final HashMap<I18nKey, String> translations = new HashMap<I18nKey, String>();

    static {

        // Only the language code is compared, so any German-speaking region counts as German,
        // while the country and variant are ignored. A default locale of de_AT or de_CH therefore
        // still selects German.
        if (Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage())) {

            // General Translations
            translations.put(I18nKey.new_update_title, "Neues Update");
            // Template with three positional string arguments. For example, the arguments "App",
            // "1.2" and "42" produce " App v1.2 (42)  ist jetzt verfügbar." followed by a line
            // break and the confirmation sentence.
            translations.put(I18nKey.new_update_dialog, " %1$s v%2$s (%3$s)  ist jetzt verfügbar.\nBitte bestätigen Sie den nächsten Dialog, um das Update zu installieren.");
            translations.put(I18nKey.new_update_button, "Update installieren");

            translations.put(I18nKey.synchronisation, "Synchronisation");
            translations.put(I18nKey.synchronisation_log, "Synchro Log");

            translations.put(I18nKey.yes, "ja");
            translations.put(I18nKey.cancel, "Abbrechen");
            translations.put(I18nKey.delete, "Löschen");
            translations.put(I18nKey.signature_delete, "Unterschrift Löschen");
            translations.put(I18nKey.signature_has_been_saved_delete, "Diese Unterschrift wurde bereits gespeichert, möchten Sie diese löschen?");

            // Stored as a translation so that the date layout follows the language: day.month.year
            // with dots in German, and year-month-day with dashes in the English block.
            translations.put(I18nKey.date_format, "dd.MM.yyyy");
            translations.put(I18nKey.browser_not_available, "Der Browser ist nicht installiert, Webseite kann nicht geöffnet werden.");

            // Validation Translations
            translations.put(I18nKey.not_all_fields_filled, "Nicht alle Pflichtfelder wurden ausgefüllt.");
            translations.put(I18nKey.field_has_to_be_filled, "Das Pflichtfeld muss ausgefüllt werden.");
            // %1$2d formats the first argument as a decimal integer padded to a width of at least
            // two. For example, 5 gives " 5" and 120 gives "120". These validation messages must
            // therefore be filled through the varargs get with an integer argument.
            translations.put(I18nKey.not_more_chars_allowed, "Es dürfen maximal %1$2d Zeichen eingegeben werden.");
            translations.put(I18nKey.not_more_digits_allowed, "Es dürfen maximal %1$2d Stellen eingegeben werden.");
            translations.put(I18nKey.not_more_coma_digits_allowed, "Es sind nicht mehr als %1$2d Stellen vor dem Komma erlaubt.");
            translations.put(I18nKey.not_more_coma_digits_after_comma_allowed, "Es sind nicht mehr als %1$2d Stellen nach dem Komma erlaubt.");

            // Bluetooth setup
            translations.put(I18nKey.bt_connecting, "Bluetooth Verbindungsaufbau");
            translations.put(I18nKey.bt_connection_established, "Bluetooth-Gerät verbunden");
            translations.put(I18nKey.bt_connection_failed, "Bluetooth-Verbindung fehlerhaft");
            translations.put(I18nKey.bt_connection_finished, "Bluetooth-Verbindung beendet");
            translations.put(I18nKey.bt_new_discovery, "Neue Geräte suchen");
            translations.put(I18nKey.bt_not_enabled, "Bluetooth ist deaktiviert");
            translations.put(I18nKey.bt_pairing, "Starte Bluetooth-Kopplung");
            translations.put(I18nKey.bt_pairing_failed, "Bluetooth-Kopplung fehlgeschlagen");
            translations.put(I18nKey.bt_select_device, "Gerät auswählen");

            // Bluetooth Scanner setup
            translations.put(I18nKey.scanner_choose_device, "Anderen Scanner wählen");
            translations.put(I18nKey.scanner_connecting, "Suche Scanner");
            translations.put(I18nKey.scanner_functional, "Scanner einsatzbereit");
            translations.put(I18nKey.scanner_more_options, "Klicken Sie hier für weitere Optionen.");
            translations.put(I18nKey.scanner_no_connection, "Keine Verbindung zum Scanner");
            translations.put(I18nKey.scanner_not_defined, "Kein Scanner ausgewählt");
            translations.put(I18nKey.scanner_not_defined_detail, "Klicken Sie hier um einen Bluetooth Scanner zu wählen.");
            translations.put(I18nKey.scanner_retry, "Neue Scanner suchen");

            // permission
            translations.put(I18nKey.permission_request_title, "Berechtigung benötigt");
            translations.put(I18nKey.open_settings, "Berechtigungen einstellen");
            translations.put(I18nKey.missing_permission, "Fehlende Berechtigung");
            translations.put(I18nKey.photo_permission_description, "Aufnahme eines Bildes ist nicht möglich. Die benötigte Kamera-Berechtigung wurde entzogen.");

        }

        // The map is still empty exactly when the German block did not run, so English becomes the
        // default for every other language. Testing the map's size rather than repeating the
        // locale check keeps the two branches mutually exclusive.
        if (translations.size() == 0) {

            // General English Translations
            translations.put(I18nKey.new_update_title, "New Update");
            translations.put(I18nKey.new_update_dialog, " %1$s v%2$s (%3$s)  is now available.\nPlease confirm the next Dialog, to install the Update.");
            translations.put(I18nKey.new_update_button, "Install Update");

            translations.put(I18nKey.synchronisation, "Synchronization");
            translations.put(I18nKey.synchronisation_log, "Synchro Log");

            translations.put(I18nKey.yes, "yes");
            translations.put(I18nKey.cancel, "Cancel");
            translations.put(I18nKey.delete, "Delete");
            translations.put(I18nKey.signature_delete, "Delete signature?");
            translations.put(I18nKey.signature_has_been_saved_delete, "This signature has already been saved, do you want to delete it?");

            translations.put(I18nKey.date_format, "yyyy-MM-dd");
            translations.put(I18nKey.browser_not_available, "Browser not available, Website could not be opened.");

            // Validation Translations
            translations.put(I18nKey.not_all_fields_filled, "Not all necessary fields have been filled.");
            translations.put(I18nKey.field_has_to_be_filled, "This field has to be filled.");
            translations.put(I18nKey.not_more_chars_allowed, "Not more than %1$2d characters allowed.");
            translations.put(I18nKey.not_more_digits_allowed, "Numbers longer than %1$2d digits are not permitted.");
            translations.put(I18nKey.not_more_coma_digits_allowed, "Numbers longer than %1$2d digits before the comma are not permitted.");
            translations.put(I18nKey.not_more_coma_digits_after_comma_allowed, "Numbers longer than %1$2d digits after the comma are not permitted.");

            // Bluetooth setup
            translations.put(I18nKey.bt_connecting, "Connecting to bluetooth device");
            translations.put(I18nKey.bt_connection_established, "Bluetooth connection established");
            translations.put(I18nKey.bt_connection_failed, "Bluetooth connection failed");
            translations.put(I18nKey.bt_connection_finished, "Bluetooth connection finished");
            translations.put(I18nKey.bt_new_discovery, "Search new device");
            translations.put(I18nKey.bt_not_enabled, "Bluetooth not enabled");
            translations.put(I18nKey.bt_pairing, "Bluetooth device pairing");
            translations.put(I18nKey.bt_pairing_failed, "Bluetooth pairing failed");
            translations.put(I18nKey.bt_select_device, "Select a device");

            // Bluetooth Scanner setup
            translations.put(I18nKey.scanner_choose_device, "Choose other scanner");
            translations.put(I18nKey.scanner_connecting, "Connecting to scanner");
            translations.put(I18nKey.scanner_functional, "Scanner is ready");
            translations.put(I18nKey.scanner_more_options, "Click here for further options");
            translations.put(I18nKey.scanner_no_connection, "No connection to scanner");
            translations.put(I18nKey.scanner_not_defined, "No scanner selected");
            translations.put(I18nKey.scanner_not_defined_detail, "Click here to select a scanner");
            translations.put(I18nKey.scanner_retry, "Rertry scanner connect");

            // permission
            translations.put(I18nKey.permission_request_title, "Permission required");
            translations.put(I18nKey.open_settings, "Open settings");
            translations.put(I18nKey.missing_permission, "Missing permission");
            translations.put(I18nKey.photo_permission_description, "It's not possible to take a picture. The permission has revoked.");
        }

    }

    /**
     * Plain lookup with no formatting, so any % sequences in the stored text are returned
     * unchanged.
     */
    public static String get(I18nKey key) {
        // A null key yields an empty string instead of throwing, so callers can pass an optional
        // key directly.
        if (key == null) {
            return "";
        }

        String returnValue = translations.get(key);
        if (returnValue != null) {
            return returnValue;
        }

        // Falls back to the enum constant's name; for example, scanner_retry would be returned as
        // "scanner_retry" if it had no entry.
        return key.toString();
    }

    /**
     * Looks up the stored text and uses it as a String.format template, with params filling its
     * positional placeholders in order. A null key still yields an empty string.
     */
    public static String get(I18nKey key, Object... params) {
        if (key == null) {
            return "";
        }

        // Formatting uses the default locale, so number output follows the same locale that chose
        // the language. For example, get(not_more_chars_allowed, 8) in English yields "Not more
        // than  8 characters allowed."
        return String.format(translations.get(key), params);
    }
}
