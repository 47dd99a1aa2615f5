/*
 * Reads and rebuilds the JSON details string of an answer_article row. The constructor takes the
 * retoure reason, code, date flag, retoure date and the two sortiment keys from any JSON it gets,
 * and getDetails writes them back. The list type given at construction decides what is written:
 * retoure keys only for retoure lists, sortiment keys for every type. Null or blank input leaves
 * every field null, and malformed JSON is logged and rethrown as RuntimeException.
 */
package com.ge.s24.questionaire.serviceday.article;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerArticleDetails {

    private final ArticlelistType articlelistType;

    private String retoureReason;
    private String retoureReasonCode;
    private Boolean retoureReasonDate;
    private String retoureDate;

    private Boolean sortimentCheckupScan;
    private String sortimentGoneReason;

    /**
     * Each key is read only when present, so absent keys stay null.
     */
    public AnswerArticleDetails(String answerDetailsJson, ArticlelistType articlelistType) {
        this.articlelistType = articlelistType;
        if (answerDetailsJson != null && !answerDetailsJson.trim().isEmpty()) {
            JSONObject json = null;
            try {
                json = new JSONObject(answerDetailsJson);
                if (json.has("retoureReason")) {
                    // The casts require the JSON types to match; a number where a string is
                    // expected throws ClassCastException, which the JSONException handler below
                    // does not catch.
                    this.retoureReason = (String) json.get("retoureReason");
                }
                if (json.has("retoureReasonCode")) {
                    this.retoureReasonCode = (String) json.get("retoureReasonCode");
                }
                if (json.has("retoureReasonDate")) {
                    this.retoureReasonDate = (Boolean) json.get("retoureReasonDate");
                }
                if (json.has("retoureDate")) {
                    this.retoureDate = (String) json.get("retoureDate");
                }
                if (json.has("sortimentCheckupScan")) {
                    this.sortimentCheckupScan = (Boolean) json.get("sortimentCheckupScan");
                }
                if (json.has("sortimentGoneReason")) {
                    this.sortimentGoneReason = (String) json.get("sortimentGoneReason");
                }
            } catch (JSONException e) {
                Log.e("error", "json error", e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Null fields are left out; with nothing set the result is "{}" rather than null.
     */
    public String getDetails() {
        JSONObject json = new JSONObject();
        try {
            // Retoure keys are written only for retoure lists, so parsing a string under another
            // type and writing it back drops them.
            if (articlelistType == ArticlelistType.retoure) {
                if (retoureReason != null) {
                    json.put("retoureReason", retoureReason);
                }
                if (retoureReasonCode != null) {
                    json.put("retoureReasonCode", retoureReasonCode);
                }
                if (retoureReasonDate != null) {
                    json.put("retoureReasonDate", retoureReasonDate);
                }
                if (retoureDate != null) {
                    json.put("retoureDate", retoureDate);
                }
            }
            if (sortimentCheckupScan != null) {
                json.put("sortimentCheckupScan", sortimentCheckupScan);
            }
            if (sortimentGoneReason != null) {
                json.put("sortimentGoneReason", sortimentGoneReason);
            }
        } catch (JSONException e) {
            Log.e("error", "json error", e);
            throw new RuntimeException(e);
        }
        return json.toString();
    }

    /**
     * Builds a new EdiOption from code, reason and date flag on every call.
     */
    public EdiOption getRetoureReasonObj() {
        return new EdiOption(retoureReasonCode, retoureReason, retoureReasonDate);
    }

    public void setRetoureReasonObj(EdiOption dispoNoReasonObj) {
        // An empty option clears code and reason but sets the date flag to false, not null, so
        // getDetails still writes retoureReasonDate false for retoure lists.
        if (dispoNoReasonObj.equals(EdiOption.empty)) {
            this.retoureReasonCode = null;
            this.retoureReason = null;
            this.retoureReasonDate = false;
        } else {
            this.retoureReasonCode = dispoNoReasonObj.code;
            this.retoureReason = dispoNoReasonObj.description;
            this.retoureReasonDate = dispoNoReasonObj.getDate();
        }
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

    public Boolean getSortimentCheckupScan() {
        return sortimentCheckupScan;
    }

    public String getSortimentGoneReason() {
        return sortimentGoneReason;
    }

    public void setRetoureDate(String retoureDate) {
        this.retoureDate = retoureDate;
    }


    public void setRetoureReasonDate(Boolean retoureReasonDate) {
        this.retoureReasonDate = retoureReasonDate;
    }

    public void setSortimentCheckupScan(Boolean sortimentCheckupScan) {
        this.sortimentCheckupScan = sortimentCheckupScan;
    }

    public void setSortimentGoneReason(String sortimentGoneReason) {
        this.sortimentGoneReason = sortimentGoneReason;
    }


}
