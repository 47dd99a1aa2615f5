/*
 * Holds the answer-level details JSON for dispo and retoure article lists. The constructor reads
 * every known key whatever the list type, while getDetails writes only the group for that type:
 * the dispo reason and assignment for dispo lists; the retoure reason, kind, dates, package amount
 * and tracking numbers for retoure lists. It returns null instead of an empty object when nothing
 * is written. Paired get/set*Obj methods convert the EdiOption and DispoNoReason selections to and
 * from the flat fields.
 */
package com.ge.s24.questionaire.serviceday.article;

import android.util.Log;

import com.ge.s24.Application;
import com.ge.s24.R;
import com.ge.s24.questionaire.serviceday.article.dispo.DispoNoReason;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerDetails {

    /**
     * These keys are shared by reading and writing, so renaming one changes the stored format.
     * TRACKING_NUMBER is only read; tracking numbers are always written under TRACKING_NUMBERS.
     */
    private static final String AMOUNT_PACKAGE = "amountPackage";
    private static final String ASSIGN_DISPO = "assignDispo";
    private static final String RETOURE_DATE = "retoureDate";
    private static final String RETOURE_REASON = "retoureReason";
    private static final String RETOURE_KIND_REASON = "retoureKindReason";
    private static final String RETOURE_KIND_CODE = "retoureKindCode";
    private static final String RETOURE_REASON_CODE = "retoureReasonCode";
    private static final String RETOURE_REASON_DATE = "retoureReasonDate";
    private static final String DISPO_NO_REASON = "dispoNoReason";
    private static final String ASSIGN_DISPO_QUOTE = "assignDispoQuote";
    private static final String TRACKING_NUMBER = "trackingNumber";
    private static final String TRACKING_NUMBERS = "trackingNumbers";

    private final ArticlelistType articlelistType;

    private String dispoNoReason;
    private String assignDispo;
    private String assignDispoQuote;

    private Integer amountPackage;

    private String retoureReason;
    private String retoureReasonCode;
    private Boolean retoureReasonDate;
    private String retoureDate;
    private String retoureKindReason;
    private String retoureKindCode;

    /**
     * Starts as an empty array; a length of 0 means no tracking numbers, and getDetails and
     * getTrackingNumberText both rely on it not being null.
     */
    private String[] trackingNumbers = new String[0];

    public AnswerDetails(String answerDetailsJson, ArticlelistType articlelistType) {
        this.articlelistType = articlelistType;
        if (answerDetailsJson != null && !answerDetailsJson.trim().isEmpty()) {
            JSONObject json = null;
            try {
                // A parse failure is logged and rethrown as RuntimeException, so callers never get
                // a half-filled object from bad JSON.
                json = new JSONObject(answerDetailsJson);
            } catch (JSONException e) {
                Log.e("error", "json error", e);
                throw new RuntimeException(e);
            }
            try {
                if (json.has(DISPO_NO_REASON)) {
                    // The casts need the stored JSON types to match; a mismatch throws
                    // ClassCastException, which the JSONException handler does not catch.
                    this.dispoNoReason = (String) json.get(DISPO_NO_REASON);
                }

                if (json.has(ASSIGN_DISPO)) {
                    this.assignDispo = (String) json.get(ASSIGN_DISPO);
                }
                if (json.has(ASSIGN_DISPO_QUOTE)) {
                    this.assignDispoQuote = (String) json.get(ASSIGN_DISPO_QUOTE);
                }

                if (json.has(RETOURE_REASON)) {
                    this.retoureReason = (String) json.get(RETOURE_REASON);
                }
                if (json.has(RETOURE_REASON_CODE)) {
                    this.retoureReasonCode = (String) json.get(RETOURE_REASON_CODE);
                }
                if (json.has(RETOURE_REASON_DATE)) {
                    this.retoureReasonDate = (Boolean) json.get(RETOURE_REASON_DATE);
                }
                if (json.has(RETOURE_DATE)) {
                    this.retoureDate = (String) json.get(RETOURE_DATE);
                }
                if (json.has(RETOURE_KIND_REASON)) {
                    this.retoureKindReason = (String) json.get(RETOURE_KIND_REASON);
                }
                if (json.has(RETOURE_KIND_CODE)) {
                    this.retoureKindCode = (String) json.get(RETOURE_KIND_CODE);
                }
                if (json.has(TRACKING_NUMBER)) {
                    // A single tracking number is wrapped in a one-element array; getString also
                    // turns a numeric value into text.
                    this.trackingNumbers = new String[]{json.getString(TRACKING_NUMBER)};
                }

                // Read after the single key, so when both are present the array wins:
                // {"trackingNumber":"A","trackingNumbers":["B","C"]} gives ["B","C"].
                if (json.has(TRACKING_NUMBERS)) {

                    JSONArray trackingNumbersJSON = json.getJSONArray(TRACKING_NUMBERS);
                    this.trackingNumbers = new String[trackingNumbersJSON.length()];
                    for (int i = 0; i < trackingNumbersJSON.length(); i++) {
                        this.trackingNumbers[i] = trackingNumbersJSON.getString(i);
                    }
                }

                if (json.has(AMOUNT_PACKAGE)) {
                    // Only a value the JSON parser returns as Integer passes this cast; a value
                    // such as 5.0 or "5" throws ClassCastException.
                    amountPackage = (Integer) json.get(AMOUNT_PACKAGE);
                }
            } catch (JSONException e) {
                Log.e("error", "json error", e);
                throw new RuntimeException(e);
            }
        }
    }

    public String getDetails() {
        JSONObject json = new JSONObject();
        // Dispo lists write only the dispo reason and its assignment fields.
        if (articlelistType == ArticlelistType.dispo) {
            try {
                if (dispoNoReason != null) {
                    json.put(DISPO_NO_REASON, dispoNoReason);
                }
                if (assignDispo != null) {
                    json.put(ASSIGN_DISPO, assignDispo);
                }
                if (assignDispoQuote != null) {
                    json.put(ASSIGN_DISPO_QUOTE, assignDispoQuote);
                }

            } catch (JSONException e) {
                Log.e("error", "json error", e);
                throw new RuntimeException(e);
            }
        }
        // Retoure lists write only the retoure group; any other list type writes nothing, and the
        // method returns null.
        if (articlelistType == ArticlelistType.retoure) {
            try {
                if (retoureReason != null) {
                    json.put(RETOURE_REASON, retoureReason);
                }
                if (retoureReasonCode != null) {
                    json.put(RETOURE_REASON_CODE, retoureReasonCode);
                }
                if (retoureReasonDate != null) {
                    json.put(RETOURE_REASON_DATE, retoureReasonDate);
                }
                if (retoureDate != null) {
                    json.put(RETOURE_DATE, retoureDate);
                }
                if (retoureKindReason != null) {
                    json.put(RETOURE_KIND_REASON, retoureKindReason);
                }
                if (retoureKindCode != null) {
                    json.put(RETOURE_KIND_CODE, retoureKindCode);
                }
                if (amountPackage != null) {
                    json.put(AMOUNT_PACKAGE, amountPackage);
                }
                // An empty array is left out. A non-empty one is always stored under the array
                // key, so a number read from the single key is saved as a one-element array.
                if (this.trackingNumbers.length > 0) {
                    JSONArray trackingNumbersJSON = new JSONArray();
                    for (String trackingNumber : this.trackingNumbers) {
                        trackingNumbersJSON.put(trackingNumber);
                    }
                    json.put(TRACKING_NUMBERS, trackingNumbersJSON);
                }
            } catch (JSONException e) {
                Log.e("error", "json error", e);
                throw new RuntimeException(e);
            }
        }
        // An empty object becomes null, so a caller can store no details at all instead of "{}".
        return json.length() == 0 ? null : json.toString();
    }


    public void setRetoureReasonObj(EdiOption retoureReasonObj) {
        // An empty option clears reason and code but sets the date flag to false rather than null,
        // so getDetails still writes it for retoure lists.
        if (retoureReasonObj.equals(EdiOption.empty)) {
            this.retoureReason = null;
            this.retoureReasonCode = null;
            this.retoureReasonDate = false;
        } else {
            this.retoureReason = retoureReasonObj.description;
            this.retoureReasonCode = retoureReasonObj.code;
            this.retoureReasonDate = retoureReasonObj.getDate();
        }
    }

    public EdiOption getRetoureReasonObj() {
        return new EdiOption(retoureReasonCode, retoureReason, retoureReasonDate);
    }

    public void setRetoureKindObj(EdiOption retoureKindObj) {
        // Selecting or clearing a kind changes only the kind fields; the reason date flag is left
        // as it is.
        if (retoureKindObj.equals(EdiOption.empty)) {
            this.retoureKindReason = null;
            this.retoureKindCode = null;
        } else {
            this.retoureKindReason = retoureKindObj.description;
            this.retoureKindCode = retoureKindObj.code;
        }
    }

    public EdiOption getRetoureKindObj() {
        // The kind has no date flag of its own, so the reason's flag is passed along.
        return new EdiOption(retoureKindCode, retoureKindReason, retoureReasonDate);
    }

    public String getTrackingNumberText() {
        String[] trackingNumbers = getTrackingNumbers();
        // Exactly one number is shown as is; any other count, 0 included, goes into the _recorded
        // text, so three numbers give that text with 3.
        return trackingNumbers.length == 1 ? trackingNumbers[0] : String.format(Application.getAppContext().getString(R.string._recorded), trackingNumbers.length);
    }

    public void setDispoNoReasonObj(DispoNoReason dispoNoReasonObj) {
        // An empty selection clears all three dispo fields together; any other selection copies
        // its description, assignment and quote.
        if (dispoNoReasonObj.equals(DispoNoReason.empty)) {
            this.dispoNoReason = null;
            this.assignDispo = null;
            this.assignDispoQuote = null;
        } else {
            this.dispoNoReason = dispoNoReasonObj.getDescription();
            this.assignDispo = dispoNoReasonObj.getAssignDispo();
            this.assignDispoQuote = dispoNoReasonObj.getAssignDispoQuote();
        }
    }

    public DispoNoReason getDispoNoReasonObj() {
        // Builds a new DispoNoReason from the current fields on every call.
        return new DispoNoReason(dispoNoReason, assignDispo, assignDispoQuote);
    }

    public Integer getAmountPackage() {
        return amountPackage;
    }

    public String getAssignDispo() {
        return assignDispo;
    }

    public String getAssignDispoQuote() {
        return assignDispoQuote;
    }

    public String getDispoNoReason() {
        return dispoNoReason;
    }

    public String getRetoureDate() {
        return retoureDate;
    }

    public String getRetoureReason() {
        return retoureReason;
    }

    public String getRetoureReasonCode() {
        return retoureReasonCode;
    }

    public Boolean getRetoureReasonDate() {
        return retoureReasonDate;
    }

    public String[] getTrackingNumbers() {
        return trackingNumbers;
    }

    public void setAmountPackage(Integer amountPackage) {
        this.amountPackage = amountPackage;
    }

    public void setAssignDispo(String assignDispo) {
        this.assignDispo = assignDispo;
    }

    public void setAssignDispoQuote(String assignDispoQuote) {
        this.assignDispoQuote = assignDispoQuote;
    }

    public void setDispoNoReason(String dispoNoReason) {
        this.dispoNoReason = dispoNoReason;
    }

    public void setRetoureDate(String retoureDate) {
        this.retoureDate = retoureDate;
    }

    public void setRetoureReason(String retoureReason) {
        this.retoureReason = retoureReason;
    }

    public void setRetoureReasonCode(String retoureReasonCode) {
        this.retoureReasonCode = retoureReasonCode;
    }

    public void setRetoureReasonDate(Boolean retoureReasonDate) {
        this.retoureReasonDate = retoureReasonDate;
    }

    /**
     * The array is kept as passed, not copied, so later changes by the caller show through; pass
     * an empty array rather than null, because its length is read elsewhere.
     */
    public void setTrackingNumbers(String[] trackingNumbers) {
        this.trackingNumbers = trackingNumbers;
    }
}
