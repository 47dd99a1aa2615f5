/*
 * Bootstraps the app process. On create it reads the portal base URL from an asset, builds the
 * synchronisation configuration against that URL, runs a one-time data copy and a cleanup, and
 * creates background job trackers that depend on the Android API level. The remaining members are
 * static helpers for the logged-in user. They query users_global, users and person_global filtered
 * by login name, today's active date range and the deleted flag, and they also read and write sync
 * timestamps in preferences and check connectivity. Static fields hold process-wide state shared
 * by every caller: the base URL, a cached user-id list, an id marked for reset and the Bluetooth
 * scanner status.
 */
package com.ge.s24;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.ge.s24.domain.Absence;
import com.ge.s24.domain.AlAnswer;
import com.ge.s24.domain.AlAnswerOption;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.AnswerArticle;
import com.ge.s24.domain.AnswerOption;
import com.ge.s24.domain.Article;
import com.ge.s24.domain.ArticlePromotionTactic;
import com.ge.s24.domain.Articlelist;
import com.ge.s24.domain.Client;
import com.ge.s24.domain.ClientArticleMatrix;
import com.ge.s24.domain.ClientGlobal;
import com.ge.s24.domain.ClientMapping;
import com.ge.s24.domain.Contract;
import com.ge.s24.domain.FlexMission;
import com.ge.s24.domain.FlexMissionAssignment;
import com.ge.s24.domain.Footprint;
import com.ge.s24.domain.FpAnswer;
import com.ge.s24.domain.FpAnswerOption;
import com.ge.s24.domain.LogGpsSpoofing;
import com.ge.s24.domain.Message;
import com.ge.s24.domain.MessageUser;
import com.ge.s24.domain.Mission;
import com.ge.s24.domain.MissionArticle;
import com.ge.s24.domain.MissionAssignment;
import com.ge.s24.domain.MissionAssignmentDay;
import com.ge.s24.domain.MissionDay;
import com.ge.s24.domain.Organisation;
import com.ge.s24.domain.Payment;
import com.ge.s24.domain.Person;
import com.ge.s24.domain.PersonGlobal;
import com.ge.s24.domain.Place;
import com.ge.s24.domain.PlaceDetail;
import com.ge.s24.domain.PlaceOrga;
import com.ge.s24.domain.PlaceParam;
import com.ge.s24.domain.Placement;
import com.ge.s24.domain.PlacementDelivery;
import com.ge.s24.domain.PlacementPrice;
import com.ge.s24.domain.PlacementPriority;
import com.ge.s24.domain.Promotion;
import com.ge.s24.domain.PromotionPlace;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.QuestionOption;
import com.ge.s24.domain.Questionaire;
import com.ge.s24.domain.Service;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.domain.ServicedayMail;
import com.ge.s24.domain.ServicedayStatus;
import com.ge.s24.domain.ServicedayTime;
import com.ge.s24.domain.ServicedayZa;
import com.ge.s24.domain.Tactic;
import com.ge.s24.domain.Users;
import com.ge.s24.domain.UsersGlobal;
import com.ge.s24.domain.UsersGlobalDisableCheckin;
import com.ge.s24.domain.UsersGlobalNoticed;
import com.ge.s24.domain.UsersSubstitute;
import com.ge.s24.domain.ZaAnswer;
import com.ge.s24.scanner.BluetoothScanner;
import com.ge.s24.synchro.ExtendedAndroidInfoProtocol;
import com.ge.s24.synchro.UpdateProtocol;
import com.ge.s24.synchro.service.BackgroundTracker;
import com.ge.s24.synchro.service.BackgroundTrackerInterval;
import com.ge.s24.synchro.service.JobServiceTracker;
import com.ge.s24.synchro.service.NotificationJobService;
import com.ge.s24.synchro.service.ServiceTracker;
import com.ge.s24.synchro.service.SynchroJobService;
import com.ge.s24.synchro.service.SynchroService;
import com.ge.s24.util.FileSystemCleanup;
import com.ge.s24.util.UpdateS24;
import com.mc.framework.McApplication;
import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;
import com.mc.framework.file.Directory;
import com.mc.framework.file.FileHelper;
import com.mc.framework.synchro.SynchroConfiguration;
import com.mc.framework.util.ExceptionHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import moco.p2s.client.protocol.TodoRequest;

public class Application extends McApplication {
	
	/**
	 * Starts empty; onCreate overwrites it from the asset before any URL is built, and
	 * readPortalUrlFromResource falls back to this value when the asset cannot be read.
	 */
	protected static String baseURL = "";
	
	/**
	 * Set by setIdToReset; clearIDToReset uses -1 as the cleared marker, while the field holds 0
	 * until either method is called.
	 */
	private static long idToReset;

	/**
	 * Cached result of getUsersIds, a ' , '-separated id list; null until first computed.
	 */
	private static String usersIds;

	/**
	 * System.nanoTime() reading taken when usersIds was last rebuilt; nanoTime values are only
	 * comparable with other readings in the same process run.
	 */
	private static long usersIdsLastUpdate;

	/**
	 * Preference key marking that the one-time copy in copyDataForAndroid11Update has been done or
	 * is no longer attempted.
	 */
	public static final String UPDATED_FOR_ANDROID11 = "updatedForAndroid11";
	
	/**
	 * volatile so that a status written on one thread through setScannerStatus is seen by readers
	 * on other threads without locking.
	 */
	private static volatile BluetoothScanner.ScannerStatus scannerStatus = BluetoothScanner.ScannerStatus.NOT_RUNNING;
	
	// Trigger an LastServiceDay Synchro after 3 days ... not if less. 
	public static final long LAST_SERVICE_DAY_SYNCHRO_TIMEOUT = 3 * 24 * 3600 * 1000;

	/**
	 * Periodic sync tracker with a 12-hour interval; created only above API level M, so it stays
	 * null on older devices.
	 */
	public static BackgroundTracker synchroServiceTrackerLongRun;
	/**
	 * One-shot sync tracker, created on every API level: a job-service tracker above M and a plain
	 * service tracker otherwise.
	 */
	public static BackgroundTracker synchroServiceTrackerOnceRun;
	/**
	 * Notification job tracker, created and started only above N_MR1, otherwise null.
	 */
	public static BackgroundTracker notificationServiceTracker;
	
	/**
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();


		// Must run before the SynchroConfiguration below, whose endpoint is baseURL plus
		// "synchro". Both that endpoint and BrowserActivity's login URL are formed by plain
		// concatenation, so the asset value must end with the path separator.
		baseURL = readPortalUrlFromResource();

		SynchroConfiguration synchroConfig = new SynchroConfiguration(Locale.GERMAN, baseURL + "synchro", new TodoRequest("login", "login", null));
		synchroConfig.addSupportedProtocol(ExtendedAndroidInfoProtocol.class);
		synchroConfig.addSupportedProtocol(UpdateProtocol.class);
		synchroConfig.setRetriesAfterFailure(0);
		
		// Gzip defaults to true when the "synchro.gzip" preference has never been stored.
		boolean enabelGzip = getApplicationPreferences().getBoolean("synchro.gzip", true);
		synchroConfig.setGZipTransmissionActive(enabelGzip);
		
		setSynchroConfiguration(synchroConfig);

		// Runs before the tracker setup below, so the copy has finished before any background job
		// is created in this method.
		copyDataForAndroid11Update();

		UpdateS24.isApplicationCurrentlyUpdated();
		
		FileSystemCleanup.runCleanupIfNeccessary();
		
		// Setup of responsible background trackers.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			// Jobservice
			synchroServiceTrackerLongRun = new JobServiceTracker(
					SynchroJobService.class, 924141521, 
					BackgroundTrackerInterval.H12, 2, true);
			// Shares SynchroJobService with the long-run tracker but uses its own job id and a
			// ONCE interval.
			synchroServiceTrackerOnceRun = new JobServiceTracker(
					SynchroJobService.class, 924141522, 
					BackgroundTrackerInterval.ONCE, 1);			
		} else {
			// Below this API level only the one-shot tracker exists, backed by the plain
			// SynchroService.
			synchroServiceTrackerOnceRun = new ServiceTracker(
					SynchroService.class, BackgroundTrackerInterval.ONCE);			
		}
		
		// Jobservice for Notifications and so on
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			notificationServiceTracker = new JobServiceTracker(
					NotificationJobService.class, 924141523, 
					BackgroundTrackerInterval.H6, 0);
			// Only this tracker is started here; the sync trackers are created but not started in
			// this method.
			notificationServiceTracker.start();						
		}
		
	}

	// Kopiert die Daten aus dem alten externen App-Verzeichnis einmalig in das aktuelle Wurzelverzeichnis (Android 11).
	private void copyDataForAndroid11Update() {
		// Once the flag is true, the whole method does nothing on later starts.
		boolean isCopied = getApplicationPreferences().getBoolean(UPDATED_FOR_ANDROID11, false);
		if(!isCopied){
			String packageName = getAppContext().getPackageName();
			String state = Environment.getExternalStorageState();
			// When external storage is not mounted nothing is written, so the flag stays false and
			// the copy is tried again on the next start.
			if(Environment.MEDIA_MOUNTED.equals(state)){
				File externalStorageDirectory = Environment.getExternalStorageDirectory();
				File dire = new File(externalStorageDirectory, "/Android/data/"+packageName+"/");
				// The flag is committed before copying. If the old directory does not exist, the
				// flag stays true and no further attempts are made; only an IOException from the
				// copy resets it below so the copy is retried on the next start.
				getApplicationPreferences().edit().putBoolean(UPDATED_FOR_ANDROID11, true).commit();

				if(dire.exists()){
					try {
						FileHelper.copyDirectory(dire, Directory.getRoot());
						Toast.makeText(getAppContext(), "Daten wurden kopiert.", Toast.LENGTH_LONG).show();
					} catch (IOException e) {
						e.printStackTrace();
						getApplicationPreferences().edit().putBoolean(UPDATED_FOR_ANDROID11, false).commit();
						Toast.makeText(getAppContext(), "Daten konnten nicht kopiert werden.", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Reads the framework's stored version code; 0 means none has been stored yet.
	 */
	public static int getLastVersionCode() {
		return getApplicationPreferences().getInt("com.mc.framework.lastVersionCode", 0);
	}

	/**
	 * @see com.mc.framework.McApplication#getApplicationDomainObjects()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Collection<Class<? extends AbstractDomain>> getApplicationDomainObjects() {
		// Each domain class the framework should know about must be added here; a type left out is
		// not reported by this override.
		Collection<Class<? extends AbstractDomain>> domainObjects = new ArrayList<Class<? extends AbstractDomain>>();

		domainObjects.add(Absence.class);
		domainObjects.add(AlAnswer.class);
		domainObjects.add(AlAnswerOption.class);
		domainObjects.add(Answer.class);
		domainObjects.add(ZaAnswer.class);
		domainObjects.add(AnswerArticle.class);
		domainObjects.add(AnswerOption.class);
		domainObjects.add(Article.class);
		domainObjects.add(Articlelist.class);
		domainObjects.add(ArticlePromotionTactic.class);
		domainObjects.add(Client.class);
		domainObjects.add(ClientGlobal.class);
		domainObjects.add(ClientArticleMatrix.class);
		domainObjects.add(ClientMapping.class);
		domainObjects.add(Contract.class);
		domainObjects.add(Message.class);
		domainObjects.add(MessageUser.class);
		domainObjects.add(FlexMission.class);
		domainObjects.add(FlexMissionAssignment.class);
		domainObjects.add(Footprint.class);
		domainObjects.add(FpAnswer.class);
		domainObjects.add(FpAnswerOption.class);
		domainObjects.add(LogGpsSpoofing.class);
		domainObjects.add(Mission.class);
		domainObjects.add(MissionArticle.class);
		domainObjects.add(MissionAssignment.class);
		domainObjects.add(MissionAssignmentDay.class);
		domainObjects.add(MissionDay.class);
		domainObjects.add(Organisation.class);
		domainObjects.add(Payment.class);
		domainObjects.add(Person.class);
		domainObjects.add(PersonGlobal.class);
		domainObjects.add(Place.class);
		domainObjects.add(Placement.class);
		domainObjects.add(PlaceDetail.class);
		domainObjects.add(PlaceOrga.class);
		domainObjects.add(PlaceParam.class);
		domainObjects.add(PlacementPriority.class);
		domainObjects.add(PlacementPrice.class);
		domainObjects.add(PlacementDelivery.class);
		domainObjects.add(Promotion.class);
		domainObjects.add(PromotionPlace.class);
		domainObjects.add(Question.class);
		domainObjects.add(QuestionOption.class);
		domainObjects.add(Questionaire.class);
		domainObjects.add(Service.class);
		domainObjects.add(Serviceday.class);
		domainObjects.add(ServicedayZa.class);
		domainObjects.add(ServicedayMail.class);
		domainObjects.add(ServicedayTime.class);
		domainObjects.add(ServicedayStatus.class);
		domainObjects.add(Tactic.class);
		domainObjects.add(Users.class);
		domainObjects.add(UsersGlobal.class);
		domainObjects.add(UsersGlobalNoticed.class);
		domainObjects.add(UsersGlobalDisableCheckin.class);
		domainObjects.add(UsersSubstitute.class);

		return domainObjects;
	}

	/**
	 * @see com.mc.framework.McApplication#loadIdGenerationSuffix()
	 */
	@Override
	protected String loadIdGenerationSuffix() {
		// ifnull falls back to the person_global id when sap_number is null; with several rows
		// only the first value returned is used.
		String sapNummer = Database.rawQueryFirstValue("SELECT ifnull(sap_number,id) FROM person_global ");

		// No row at all yields the suffix "000".
		if (sapNummer == null) {
			return "000";
		}
		
		// Left-pads to at least three characters, then keeps the last three: "42" becomes "042",
		// and "123456" becomes "456".
		while (sapNummer.length() < 3) {
			sapNummer = "0" + sapNummer;
		}
		
		return sapNummer.substring(sapNummer.length() - 3);
	}
	
	/**
	 * Returns the ids of the non-deleted users rows linked to the logged-in username whose users
	 * and users_global records are both active today, joined with " , ". For example, ids 5 and 9
	 * give "5 , 9", and no match gives an empty string. The result is cached in usersIds and
	 * rebuilt when usersIds is null or the time check against usersIdsLastUpdate holds.
	 */
	public static String getUsersIds(){
		if(usersIds == null || usersIdsLastUpdate < System.nanoTime() - -129542144L){
			// date('now')||' 00:00:00' builds today's midnight as text in SQLite's 'YYYY-MM-DD
			// HH:MM:SS' form. BETWEEN then compares strings, so the range test only works when
			// active_from and active_to use that same text format.
			SQLiteCursor sqLiteCursor = Database.rawQuery(" SELECT u.id FROM users_global ug "
					+ "JOIN users u "
					+ "  ON ug.id = u.users_global_id "
					+ " AND u.deleted = 0 "
					+ "  AND date('now')||' 00:00:00' BETWEEN u.active_from AND u.active_to "
					+ "WHERE ug.username = ?"
					+ "   AND date('now')||' 00:00:00' BETWEEN ug.active_from AND ug.active_to"
					+ "   AND ug.deleted = 0 " ,getLoginUser());
			
			StringBuilder builder = new StringBuilder();
			boolean first = true;
			while(sqLiteCursor.moveToNext()){
				if(first){
					first = false;
				}
				else{
					builder.append(" , ");
				}
				builder.append(sqLiteCursor.getString(0));
			}
			// Closed once all rows have been read, including when no row matched.
			sqLiteCursor.close();
			usersIds = builder.toString();
			usersIdsLastUpdate = System.nanoTime();
		}
		
		return usersIds;
	}
	
	/**
	 * Returns null when no active, non-deleted users_global row matches the login name; with
	 * several matches the first value returned is used.
	 */
	public static String getUserRole(){
		String name = getLoginUser();
		String rolle = Database.rawQueryFirstValue(" SELECT role FROM users_global WHERE username = ?  " +
											        " AND date('now')||' 00:00:00' BETWEEN active_from AND active_to  " +
												    " AND deleted = 0 " , name);
		
		return rolle;
	}	
	
	public static Long getUserGlobalId(){
		String userGlobalId = Database.rawQueryFirstValue(" SELECT id FROM users_global WHERE username = ?  " +
		        " AND date('now')||' 00:00:00' BETWEEN active_from AND active_to  " +
			    " AND deleted = 0 " , getLoginUser());
		
		// Null is passed through rather than parsed, so callers get null instead of a
		// NumberFormatException when no active row exists.
		if(userGlobalId == null){
			return null;
		}
		return Long.valueOf(userGlobalId);
	}
	
	/**
	 * Uses the same filter as getUserRole and getUserGlobalId but maps the whole row to a
	 * UsersGlobal object.
	 */
	public static UsersGlobal getUsersGlobal(){
		return Dao.readObject(UsersGlobal.class, "SELECT * " +
				                                 " FROM users_global " +
				                                 "WHERE username = ?  " +
				                                 " AND date('now')||' 00:00:00' BETWEEN active_from AND active_to  " +
				                                 " AND deleted = 0 ", getLoginUser());
	}

	/**
	 * The users_global join is linked to u and constrained by ug.username. The first
	 * matching person_global row is returned.
	 */
	public static PersonGlobal getPersonGlobal() {
		return Dao.readObject(PersonGlobal.class, "SELECT pg.*  " +
				                                  " FROM person_global pg " +
                                                  " JOIN person p ON pg.id = p.person_global_id AND p.deleted = 0 " +
                                                  " JOIN users u on p.id = u.person_id and u.deleted = 0 " +
                                                  " JOIN users_global ug ON ug.id = u.users_global_id AND ug.username = ? " +
                                                  " \tAND date('now')||' 00:00:00' BETWEEN ug.active_from AND ug.active_to " +
                                                  " \tAND ug.deleted = 0 " +
                                                  " WHERE pg.deleted = 0", getLoginUser());
	}
	
	public static Long getUsersId(Long personId){
		// personId is turned into text for the bind argument, so a null id is bound as the string
		// "null".
		String userId = Database.rawQueryFirstValue(" SELECT id FROM users "
				                                    + " WHERE person_id = ? "
				                                    + " AND date('now')||' 00:00:00' BETWEEN active_from AND active_to "
				                                    + " AND deleted = 0", personId + "");
		
		if(userId == null){
			return null;
		}
		
		return Long.valueOf(userId);
	}
	
	// Gibt den Zeitstempel der letzten erfolgreichen Synchro der Servicetage zurück 
	public static long getLastSynchedServicedayModStamp() {
		// Returns 0 when no successful service-day sync has been recorded yet.
		long modStamp = getApplicationPreferences().getLong("LAST_SUCCESSFULL_SERVICEDAY_SYNCH_MOD_STAMP", 0);
		return modStamp;
	}

	// Setzt den Zeitstempel der letzten erfolgreichen Synchro der Servicetage 
	public static void setLastServicedaySynchro(long modStamp) {
		// commit() writes synchronously, so the stamp is stored when this method returns.
		getApplicationPreferences().edit().putLong("LAST_SUCCESSFULL_SERVICEDAY_SYNCH_MOD_STAMP", modStamp).commit();
	}	

	public static boolean isDeviceOnline() {  
	    ConnectivityManager connMgr = (ConnectivityManager)McApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    // No active network counts as offline; otherwise the result reports whether that network
	    // is connected.
	    if (networkInfo == null) {
	        return false;
	    }
	    return networkInfo.isConnected();
	}
	
	public static boolean isAirplaneModeOn(Context context) {
		// A missing setting counts as off through the default 0.
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	protected String readPortalUrlFromResource(){
		try{
			AssetManager am = this.getAssets();
			InputStream inStream = am.open("portalUrl/portal_url.txt");
            BufferedReader bReader = new BufferedReader(new InputStreamReader(inStream));
            // Only the first line of the asset is used as the URL.
            String in = bReader.readLine();
            return in;
        } catch (Exception e){
        	// On any failure the exception is written to the error file and the current baseURL is
        	// returned, which is "" on a fresh process start.
        	ExceptionHandler.writeErrorFile(e);
        }
		return baseURL;
	}
	
	public static void clearIDToReset() {
		// -1 is the cleared marker seen by getIdToReset callers.
		idToReset = -1;
	}
	
	public static String getBaseURL(){
		return baseURL;
	}
	
	public static long getIdToReset(){
		return idToReset;
	}
	
	public static BluetoothScanner.ScannerStatus getScannerStatus() {
		return scannerStatus;
	}
	
	public static void setIdToReset(long id) {
		idToReset = id;
	}
	
	public static void setScannerStatus(BluetoothScanner.ScannerStatus status) {
		scannerStatus = status; 
	}

	@Override
	public int getValidationErrorBackgroundResourceId() {
		// Drawable the framework uses as the background for inline validation errors.
		return R.drawable.popup_inline_error;
	}
	
}
