package com.mc.framework;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mc.framework.crypto.AesCipher;
import com.mc.framework.crypto.Cipher;
import com.mc.framework.crypto.PasswordEncrypter;
import com.mc.framework.crypto.ShaPasswordEncrypter;
import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.Database;
import com.mc.framework.domain.LocationTrack;
import com.mc.framework.file.Directory;
import com.mc.framework.synchro.SynchroConfiguration;
import com.mc.framework.util.BatteryState;
import com.mc.framework.util.CodeEnvironment;
import com.mc.framework.util.Density;
import com.mc.framework.util.ExceptionHandler;
import com.mc.framework.util.Logger;
import com.mc.framework.util.UsageTracker;
import com.mc.framework.validation.ValidationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import moco.p2s.client.configuration.DataVersionProvider;
import moco.p2s.client.configuration.impl.FileDataVersionProvider;

/**
 * Base application of the framework.
 * To ensure that different PDAs won't produce duplicate Ids, a suffix must be used, which distinguishes two Ids produced on different PDAs.
 */
public abstract class McApplication extends Application {

  private static final String DEFAULT_ENCRYPTION_KEY = "REPLACE_WITH_KEY";

  /*
   * Preference keys for the stored login.
   */
  public static final String USERNAME_KEY = "com.mc.framework.username";
  public static final String PASSWORD_KEY = "com.mc.framework.password";

  protected static Context appContext;

  protected static DataVersionProvider dataVersionProvider;
  private static Cipher cipher;

  /** this field stores the numeric suffix to append to the mobile ID */
  protected static String idGenerationSuffix;

  /** Storage for the static PackageInfo object */
  protected static PackageInfo packageInfo;

  /**
   * The PasswordEncrypter is used to ensure that the password doesn't get saved as a
   * plain text but only in an encrypted way
   */
  protected static PasswordEncrypter passwordEncrypter;

  protected static String username;

  protected static SynchroConfiguration synchroConfiguration;

  public static boolean supportsModType;

  @Override
  public void onCreate() {

    super.onCreate();

    // On failure the error is only logged and packageInfo stays null, so getPackageInfo() throws
    // later.
    try {
      setPackageInfo(getPackageManager().getPackageInfo(getPackageName(),
          PackageManager.GET_ACTIVITIES | PackageManager.GET_CONFIGURATIONS | PackageManager.GET_SIGNATURES));
    } catch (PackageManager.NameNotFoundException ex) {
      Log.wtf("com.mc.framework", ex);
    }

    // Must come before initDatabase, loadPreferences, BatteryState and Density, which all read
    // appContext.
    setAppContext(getApplicationContext());

    // have own exception handler to show the exceptions to the User
    Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
        Thread.getDefaultUncaughtExceptionHandler()));

    Directory.initRootDirectory();

    // call initialize env, before initializing the database !
    CodeEnvironment.initializeDevelopmentOrProductive();

    // init Database
    initDatabase();

    // load the idGenerationSuffix from the Data Provider of the app
    setIdGenerationSuffix(loadIdGenerationSuffix());

    // initialize static methods
    initPasswordEncoder();
    // After initPasswordEncoder so that both static helpers are ready before any preferences are
    // loaded.
    initCypher();

    // load Preferences
    loadPreferences();

    BatteryState.init(appContext);
    ValidationUtil.setValidationErrorBackgroundResourceId(getValidationErrorBackgroundResourceId());

    Density.initDensity(appContext);
  }

  /**
   *
   * Initialize the Database and the FileStorage before any use of the Database should occured!
   */
  protected void initDatabase() {

    // A copy of the subclass collection, so adding LocationTrack leaves the caller's collection
    // untouched. The collection must not be null.
    ArrayList<Class<? extends AbstractDomain>> entities = new ArrayList<>(
        getApplicationDomainObjects());
    // The framework's own entity is always registered, whatever the application declares.
    entities.add(LocationTrack.class);

    // update or create the database after a version change
    new Database(this, entities);

    // Until this runs dataVersionProvider is null and getModStamp() fails.
    dataVersionProvider = new FileDataVersionProvider(new File(appContext.getFilesDir(),
        "data_versions"));
  }

  /**
   * Initialize The PasswordEncrypter responsible for encrypting the Credential Passwords.
   * The PasswordEncrypter is initialized by default with ShaPasswordEncrypter.
   * You can override this method to use any other PasswordEncrypter.
   */
  protected void initPasswordEncoder() {
    setPasswordEncrypter(new ShaPasswordEncrypter());
  }

  /**
   * loads all user preferences and sets multiple things up according to the preferences
   *
   */
  public static void loadPreferences() {

    // Depends on appContext having been set in onCreate.
    SharedPreferences prefs = McApplication.getApplicationPreferences();

    try {
      // enable/disable usage tracker
      if (prefs.getBoolean(
          "com.mc.framework.UsageTracker.active",
          false)) {

        UsageTracker.startTracking();
      } else {
        UsageTracker.stopTracking();
      }
    } catch (ClassCastException ex) {
      // Raised when the stored value under the tracker key is not a boolean. The tracker state is
      // then left unchanged.
      Logger.debug(
          "Load Preferences",
          "Wrong value in preferences!",
          ex);
    }
  }

  public static SynchroConfiguration getSynchroConfiguration() {
    // Never set by this class; the application has to call setSynchroConfiguration first.
    if (synchroConfiguration == null) {
      throw new IllegalStateException("Please ensure to initialize the synchroConfiguration before the use of any automatic Synchro featue");
    }
    return synchroConfiguration;
  }

  public static SharedPreferences getApplicationPreferences() {
    return PreferenceManager.getDefaultSharedPreferences(appContext);
  }

  /**
   * Set the Username and the password in the Android Shared preference under the
   * USERNAME_KEY and PASSWORD_KEY keys.
   *
   * @param username the username of the login
   * @param password the password of the login
   */
  public static void setLogin(final String username, final String password) {
    final SharedPreferences.Editor edit = getApplicationPreferences().edit();
    edit.putString(USERNAME_KEY, username);
    edit.putString(PASSWORD_KEY, password);
    // commit() writes synchronously, so isLoginSet() and getLoginPass() see the new values as soon
    // as this returns.
    edit.commit();
    // Updates the cached name so getLoginUser() does not keep returning a previous user.
    McApplication.username = username;
  }

  public void initCypher() {
    setCipher(new AesCipher(DEFAULT_ENCRYPTION_KEY));
  }

  /**
   * Checks if the login is already set..
   */
  public static boolean isLoginSet() {
    // Only the username is checked; a stored password is not required.
    return getApplicationPreferences().getString(USERNAME_KEY, null) != null;
  }

  /**
   * Get the login username of the current logged in user
   *
   * @return the login username of the current user or throw
   * {@link IllegalStateException} if the username could not be obtained
   */
  public static String getLoginUser() {

    // Loaded lazily from the preferences and cached for later calls.
    if (username == null) {
      username = getApplicationPreferences().getString(USERNAME_KEY, null);
    }

    if (username == null) {
      throw new IllegalStateException("Please ensure to set the Username before doing any Database operations!");
    }
    return username;
  }

  /**
   * Get the login Password of the current logged in user
   *
   * @return the login Password of the current user or null if the Password could not be obtained
   * Please note that this function gets the password from the Preferences which is raw.
   * There maybe a case that you need to encrypt it, then use the {@link #getLoginPassEncrypted()} method
   */
  public static String getLoginPass() {
    return getApplicationPreferences().getString(PASSWORD_KEY, null);
  }

  /**
   * Get the login Password of the current logged in user <b>Encrypted</b>
   *
   * @return the login Password of the current user <b>Encrypted</b> or null if the Password could not be obtained
   */
  public static String getLoginPassEncrypted() {
    final String password = getLoginPass();
    // Also needs a username, because getLoginUser() throws when none is stored. passwordEncrypter
    // is set in onCreate through initPasswordEncoder.
    return password == null ? null : passwordEncrypter.encryptPassword(password, getLoginUser());
  }

  /**
   * Set the idGenerationSuffix.
   * This will be added to each ID-Object ID that is saved to the Database
   *
   * @param _idGenerationSuffix the idGenerationSuffix to set
   */
  public static void setIdGenerationSuffix(final String _idGenerationSuffix) {
    // null means no suffix. A non-null empty string does not match the pattern below and is
    // rejected.
    if (_idGenerationSuffix == null) {
      idGenerationSuffix = "";
    } else {
      // Ensures that the idGenerationSuffix only contains Numbers from 0-9
      if (!_idGenerationSuffix.matches("[0-9]+")) {
        // Only digits are accepted, e.g. "07" passes while "7a" or "-7" throws.
        throw new IllegalArgumentException(
            "The IdGenerationSuffix can only be numeric! Your string is: '"
                + _idGenerationSuffix + "' ");
      }
      idGenerationSuffix = _idGenerationSuffix;
    }
  }

  public static long getModStamp() {
    // Fails while dataVersionProvider is still unset, that is before initDatabase has run.
    return dataVersionProvider.getCurrentPositiveDataVersion();
  }

  /**
   * @return the packageInfo
   */
  public static PackageInfo getPackageInfo() {
    // Null when onCreate has not run or the package lookup failed.
    if (packageInfo == null) {
      throw new IllegalStateException("Please instanciate this Class at least once before calling this method.");
    }

    return packageInfo;
  }

  /** @return the appContext */
  public static Context getAppContext() {
    return appContext;
  }

  public static Cipher getCipher() {
    return cipher;
  }

  public static DataVersionProvider getDataVersionProvider() {
    return dataVersionProvider;
  }

  /**
   * Get the idGenerationSuffix.
   *
   * @return the idGenerationSuffix
   */
  public static String getIdGenerationSuffix() {
    return idGenerationSuffix;
  }

  /** Save the application Context for global implementation */
  protected static void setAppContext(final Context ctx) {
    appContext = ctx;
  }

  protected static void setCipher(Cipher cipher) {
    McApplication.cipher = cipher;
  }

  /**
   * @param packageInfo the packageInfo to set
   */
  protected static void setPackageInfo(final PackageInfo packageInfo) {
    McApplication.packageInfo = packageInfo;
  }

  /**
   * Set the PasswordEncrypter to encrypt all the username and/or password strings
   *
   * @param passwordEncoder the PasswordEncrypter to use
   */
  protected static void setPasswordEncrypter(final PasswordEncrypter passwordEncoder) {
    passwordEncrypter = passwordEncoder;
  }

  public static void setSynchroConfiguration(SynchroConfiguration synchroConfiguration) {
    McApplication.synchroConfiguration = synchroConfiguration;
  }

  public abstract Collection<Class<? extends AbstractDomain>> getApplicationDomainObjects();

  public abstract int getValidationErrorBackgroundResourceId();

  /**
   * loads the idGenerationSuffix for this client
   *
   * @return the numeric suffix or null
   */
  protected abstract String loadIdGenerationSuffix();
}
