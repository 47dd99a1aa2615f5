/*
 * Turns an article list's JSON configuration string into typed options, together with the
 * ArticlelistType that drives several flags. The constructor reads each known key when present.
 * Missing keys leave fields null, except scanArticleNumber, numberMandatory and isDispoNoReason,
 * which start as false. Several strings hold semicolon-separated values that getList splits into
 * trimmed lists, and some boolean getters map null to false. Malformed JSON is logged and rethrown
 * unchecked, and a value of the wrong JSON type makes its cast throw ClassCastException.
 */
package com.ge.s24.questionaire.serviceday.article;

import android.util.Log;

import com.ge.s24.util.StringUtils;
import com.mc.framework.date.DateTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticlelistOptions implements Serializable {

	private static final long serialVersionUID = 1L;

    /**
     * Parsed from requestRetoureReason by exact constant name.
     */
    public enum RetoureReasonType {
		PER_RETOURE,
		PER_ITEM};
		
    /**
     * JSON keys read by the constructor. The sortimentReasons key fills the sortimentGoneReasons
     * field.
     */
    private static final String MIN_REVENUE = "minRevenue";
    private static final String ALPHANUMERIC_TRACKING_NUMBER = "alphanumericTrackingNumber";
    private static final String IS_DISPO_NO_REASON = "isDispoNoReason";
    private static final String EARLIEST_DATE = "earliestDate";
    private static final String ASAP_DATE = "asapDate";
    private static final String DATE_IN_X_DAYS = "dateInXDays";
    private static final String DEVIATING_VPE = "deviatingVPE";
    private static final String REQUEST_RETOURE_REASON = "requestRetoureReason";
    private static final String RETOURE_REASONS = "retoureReasons";
    private static final String RETOURE_CODE = "retoureCode";
    private static final String RETOURE_DATE = "retoureDate";
    private static final String RETOURE_KIND_REASONS = "retoureKindReasons";
    private static final String RETOURE_KIND_CODE = "retoureKindCode";
    private static final String RETOURE_KIND_DATE = "retoureKindDate";
    private static final String TRACKING_NUMBER_COUNT = "trackingNumberCount";
    private static final String DISPO_NO_REASONS = "dispoNoReasons";
    private static final String ASSIGN_DISPO = "assignDispo";
    private static final String ASSIGN_DISPO_QUOTE = "assignDispoQuote";
	private static final String TRACKING_NUMBER_MANDATORY = "trackingNumberMandatory";
	private static final String MIN_REVENUE_MANDATORY = "minRevenueMandatory";
	private static final String SCAN_ARTICLE_NUMBER = "scanArticleNumber";
	private static final String NUMBER_MANDATORY = "numberMandatory";
	private static final String SORTIMENT_REASONS = "sortimentReasons";
    
	private Integer minRevenue;
	private Boolean minRevenueMandatory;
	private Date earliestDate;
	private Date asapDate;
	private Integer dateInXDays;
	private Boolean deviatingVPE;
	private RetoureReasonType requestRetoureReason;
	/**
	 * Semicolon-separated strings are kept raw here and split on demand by getList.
	 */
	private String retoureReasons;
	private String retoureCode;
	private String retoureDate;
	private String retoureKindReasons;
	private String retoureKindCode;
	private String retoureKindDate;
	private Integer trackingNumberCount;
	private Boolean alphanumericTrackingNumber;
	private Boolean isDispoNoReason;
	private String dispoNoReasons;
	private String assignDispo;
	private String assignDispoQuote;
	private Boolean trackingNumberMandatory;
	private String sortimentGoneReasons;
	private Boolean scanArticleNumber;
	private Boolean numberMandatory;
    
	/**
	 * Decides requestNumber, requestDate, showRevenue, getNumberText, hasDispoNoReasons and
	 * hasRetoureKinds.
	 */
	private ArticlelistType articlelistType;

	/**
	 * constructor from Json string
	 */
	public ArticlelistOptions(String json, ArticlelistType type) {
		
		// Defaults so these getters return false rather than null when the key or the whole JSON
		// is absent.
		this.scanArticleNumber = false;
		this.numberMandatory = false;
		this.isDispoNoReason = false;
		
		articlelistType = type;
		
		// Null or blank JSON keeps the defaults and throws nothing.
		if(json != null && !json.trim().isEmpty()) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				
				if (jsonObject.has(MIN_REVENUE)) {
					// The cast needs a JSON integer. A decimal or string value throws
					// ClassCastException, which the JSONException handler below does not catch.
					this.minRevenue = (Integer) jsonObject.get(MIN_REVENUE);
				}

				if (jsonObject.has(MIN_REVENUE_MANDATORY)) {
					this.minRevenueMandatory = (Boolean) jsonObject.get(MIN_REVENUE_MANDATORY);
				}
				
				if (jsonObject.has(EARLIEST_DATE)) {
					// The date text goes through DateTime.parse, and only the resulting Date is
					// stored.
					this.earliestDate = DateTime.parse((String)jsonObject.get(EARLIEST_DATE)).getDate();
				}
				
				if (jsonObject.has(ASAP_DATE)) {
					this.asapDate = DateTime.parse((String)jsonObject.get(ASAP_DATE)).getDate();
	        	}
				
				if (jsonObject.has(DATE_IN_X_DAYS)) {
					this.dateInXDays = (Integer) jsonObject.get(DATE_IN_X_DAYS);
	        	}
				
				if (jsonObject.has(DEVIATING_VPE)) {
					this.deviatingVPE = (Boolean) jsonObject.get(DEVIATING_VPE);
	        	}

				if (jsonObject.has(SCAN_ARTICLE_NUMBER)) {
					this.scanArticleNumber = (Boolean) jsonObject.get(SCAN_ARTICLE_NUMBER);
	        	}

				if (jsonObject.has(NUMBER_MANDATORY)) {
					this.numberMandatory = (Boolean) jsonObject.get(NUMBER_MANDATORY);
	        	}

				if (jsonObject.has(REQUEST_RETOURE_REASON)) {
					// The text must match a constant exactly, e.g. "PER_ITEM". Any other text
					// makes valueOf throw IllegalArgumentException.
					this.requestRetoureReason = RetoureReasonType.valueOf((String) jsonObject.get(REQUEST_RETOURE_REASON));
				}

				if (jsonObject.has(RETOURE_REASONS)) {
					this.retoureReasons = (String) jsonObject.get(RETOURE_REASONS);
				}
				
				if (jsonObject.has(RETOURE_CODE)) {
					this.retoureCode = (String) jsonObject.get(RETOURE_CODE);
				}

                if (jsonObject.has(RETOURE_DATE)) {
                    this.retoureDate = (String) jsonObject.get(RETOURE_DATE);
                }

                if (jsonObject.has(RETOURE_KIND_REASONS)) {
                    this.retoureKindReasons = (String) jsonObject.get(RETOURE_KIND_REASONS);
                }

				if (jsonObject.has(RETOURE_KIND_CODE)) {
					this.retoureKindCode = (String) jsonObject.get(RETOURE_KIND_CODE);
				}

                if (jsonObject.has(RETOURE_KIND_DATE)) {
                    this.retoureKindDate = (String) jsonObject.get(RETOURE_KIND_DATE);
                }
				if (jsonObject.has(TRACKING_NUMBER_COUNT)) {
					this.trackingNumberCount = (Integer) jsonObject.get(TRACKING_NUMBER_COUNT);
				}

				if (jsonObject.has(ALPHANUMERIC_TRACKING_NUMBER)) {
					this.alphanumericTrackingNumber = (Boolean) jsonObject.get(ALPHANUMERIC_TRACKING_NUMBER);
				}

				if (jsonObject.has(IS_DISPO_NO_REASON)) {
					this.isDispoNoReason = (Boolean) jsonObject.get(IS_DISPO_NO_REASON);
				}

				if (jsonObject.has(DISPO_NO_REASONS)) {
					this.dispoNoReasons = (String) jsonObject.get(DISPO_NO_REASONS);
				}

                if (jsonObject.has(ASSIGN_DISPO)) {
                    // Unlike the string casts above, String.valueOf accepts any JSON type, e.g.
                    // the number 50 is stored as "50".
                    this.assignDispo = String.valueOf(jsonObject.get(ASSIGN_DISPO));
                }

				if (jsonObject.has(ASSIGN_DISPO_QUOTE)) {
					this.assignDispoQuote = String.valueOf(jsonObject.get(ASSIGN_DISPO_QUOTE));
				}

				if (jsonObject.has(TRACKING_NUMBER_MANDATORY)) {
					this.trackingNumberMandatory = (Boolean) jsonObject.get(TRACKING_NUMBER_MANDATORY);
				}

				if (jsonObject.has(SORTIMENT_REASONS)) {
					this.sortimentGoneReasons = (String) jsonObject.get(SORTIMENT_REASONS);
				}

			} catch (JSONException e) {
				// Construction fails on malformed JSON, with the error wrapped in a
				// RuntimeException after logging.
				Log.e("error", "json error", e);
				throw new RuntimeException(e);
			}
		}
	}

	public boolean getMinRevenueMandatory(){
		// An absent key counts as false.
		return minRevenueMandatory != null && minRevenueMandatory;
	}

	public boolean isDispoNoReason(){
		return this.isDispoNoReason;
	}

	public List<String> getRetoureReasonsList() {
			return getList(retoureReasons);

	}
	public List<String> getRetoureCodeList() {
			return getList(retoureCode);
	}

	public List<String> getRetoureDateList() {
			return getList(retoureDate);

	}

	public List<String> getDispoNoReasonsList() {
		return getList(dispoNoReasons);
	}

	public List<String> getDispoNoReasonDispoList() {
		return getList(assignDispo);
	}

	public List<String> getDispoNoReasonDispoQuoteList() {
		return getList(assignDispoQuote);
	}

	public List<String> getRetoureKindCodeList(){
		return getList(retoureKindCode);
	}

	public List<String> getRetoureKindReasonList(){
		return getList(retoureKindReasons);
	}

	public List<String> getRetoureKindDateList(){
		return getList(retoureKindDate);
	}

	/**
	 * Returns an empty list when StringUtils.hasText rejects the input. Otherwise it splits on ';'
	 * and trims each part, e.g. " a ; b;c " gives [a, b, c]. String.split drops trailing empty
	 * parts, so "a;b;" gives [a, b], while "a;;b" keeps an empty middle entry.
	 */
	private List<String> getList(String str) {
		List<String> res = new ArrayList<String>();

		if(!StringUtils.hasText(str)) {
			return res;
		}

		for(String part : str.trim().split(";")) {
			res.add(part.trim());
		}

		return res;
	}

	public List<String> getSortimentGoneReasons() {
		return getList(sortimentGoneReasons);
	}

	public boolean requestNumber() {
		// True only for the dispo and retoure types. Identical to showRevenue.
		return articlelistType == ArticlelistType.dispo || articlelistType == ArticlelistType.retoure;
	}
	
	public boolean requestDate() {
		return articlelistType == ArticlelistType.dispo;
	}

	public boolean showRevenue() {
		return articlelistType == ArticlelistType.dispo || articlelistType == ArticlelistType.retoure;
	}

	public String getNumberText() {
		// Builds the label from the type's localized title, e.g. a title "T" gives "T-Nr.".
		return articlelistType.getTitle() + "-Nr.";
	}

	public Integer getTrackingNumberCount() {
		// Defaults to one tracking number when the key was absent.
		return this.trackingNumberCount ==  null ? 1 : this.trackingNumberCount;
	}

	public boolean getAlphanumericTrackingNumber() {
		if(this.alphanumericTrackingNumber == null) {
			return false;
		} else {
			return this.alphanumericTrackingNumber;
		}
	}

	public boolean hasDispoNoReasons(){
		// Tests the raw dispoNoReasons string rather than the split list, and applies only to the
		// dispo type.
		return  this.articlelistType == ArticlelistType.dispo &&
				this.getDispoNoReasons() != null && !this.getDispoNoReasons().isEmpty();
	}

	public boolean hasRetoureKinds() {
		// Needs the retoure type and at least one parsed kind reason.
		return  this.articlelistType == ArticlelistType.retoure &&
                !this.getRetoureKindReasonList().isEmpty();
	}

	public boolean getTrackingNumberMandatory() {
		if(this.trackingNumberMandatory == null) {
			return false;
		} else {
			return this.trackingNumberMandatory;
		}
	}

	public Date getAsapDate() {
		return asapDate;
	}

	public String getAssignDispo() {
		return assignDispo;
	}

	public String getAssignDispoQuote() {
		return assignDispoQuote;
	}

	public Integer getDateInXDays() {
		return dateInXDays;
	}

	public Boolean getDeviatingVPE() {
		return deviatingVPE;
	}

	public String getDispoNoReasons() {
		return dispoNoReasons;
	}

	public Date getEarliestDate() {
		return earliestDate;
	}

	public Integer getMinRevenue() {
		return minRevenue;
	}

	public Boolean getNumberMandatory() {
		// Never null, since the constructor defaults it to false and the cast only accepts a
		// Boolean.
		return numberMandatory;
	}

	public RetoureReasonType getRequestRetoureReason() {
		return requestRetoureReason;
	}

	public String getRetoureCode() {
		return retoureCode;
	}

	public String getRetoureDate() {
		return retoureDate;
	}

	public String getRetoureReasons() {
		return retoureReasons;
	}

	public Boolean getScanArticleNumber() {
		return scanArticleNumber;
	}
}
