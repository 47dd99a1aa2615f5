/*
 * A value object for one "no dispo" reason, made of a description and two assignment strings for
 * the dispo and its quote. load combines three parallel lists from ArticlelistOptions by index
 * into a list of these objects. equals and hashCode compare all three fields, so values can be
 * matched, for example against a spinner selection. toString returns the description, and empty is
 * a placeholder whose three fields are all "".
 */
package com.ge.s24.questionaire.serviceday.article.dispo;

import com.ge.s24.questionaire.serviceday.article.ArticlelistOptions;
import com.ge.s24.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DispoNoReason {
    /**
     * A single shared instance; isEmpty() is true for it.
     */
    public static DispoNoReason empty = new DispoNoReason("", "", "");
    String description;
    String assignDispoQuote;
    String assignDispo;

    public DispoNoReason(String description, String assignDispo, String assignDispoQuote) {
        // Only the description setter turns null into ""; the two assignment fields keep null if
        // passed.
        setDescription(description);
        setAssignDispo(assignDispo);
        setAssignDispoQuote(assignDispoQuote);
    }

    public boolean isEmpty() {
        // True only when none of the three fields has text according to StringUtils.hasText.
        return !StringUtils.hasText(assignDispo) && !StringUtils.hasText(assignDispoQuote) && !StringUtils.hasText(description);
    }

    @Override
    public int hashCode() {
        // The usual prime-31 combination of all three fields, where a null field counts as 0; it
        // matches equals, so equal reasons give equal hashes.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((assignDispo == null) ? 0 : assignDispo.hashCode());
        result = prime * result + ((assignDispoQuote == null) ? 0 : assignDispoQuote.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass never equals this class.
        if (getClass() != obj.getClass())
            return false;
        DispoNoReason other = (DispoNoReason) obj;
        // Each field is compared null-safely: two nulls are equal, and a null never equals a
        // non-null value.
        if (description == null) {
            if (other.description != null)
                return false;
        } else if (!description.equals(other.description))
            return false;
        if (assignDispo == null) {
            if (other.assignDispo != null)
                return false;
        } else if (!assignDispo.equals(other.assignDispo))
            return false;
        if (assignDispoQuote == null) {
            if (other.assignDispoQuote != null)
                return false;
        } else if (!assignDispoQuote.equals(other.assignDispoQuote))
            return false;
        return true;
    }

    public static List<DispoNoReason> load(ArticlelistOptions options) {
        List<DispoNoReason> dispoNoReasons = new ArrayList<DispoNoReason>();
        List<String> dispoNoReasonsList = options.getDispoNoReasonsList();
        List<String> dispoNoReasonDispoList = options.getDispoNoReasonDispoList();
        List<String> dispoNoReasonDispoQuoteList = options.getDispoNoReasonDispoQuoteList();

        // The longest list sets the count: sizes 3, 1 and 2 produce three reasons.
        int max = dispoNoReasonsList.size();
        max = Math.max(max, dispoNoReasonDispoList.size());
        max = Math.max(max, dispoNoReasonDispoQuoteList.size());

        for (int i = 0; i < max; i++) {
            // Shorter lists are padded with "", so with one dispo value, reasons 2 and 3 get an
            // empty dispo.
            String dispo = dispoNoReasonDispoList.size() > i ? dispoNoReasonDispoList.get(i) : "";
            String dispoQuote = dispoNoReasonDispoQuoteList.size() > i ? dispoNoReasonDispoQuoteList.get(i) : "";
            String reason = dispoNoReasonsList.size() > i ? dispoNoReasonsList.get(i) : "";

            dispoNoReasons.add(new DispoNoReason(reason, dispo, dispoQuote));
        }

        return dispoNoReasons;
    }

    public String getAssignDispo() {
        return assignDispo;
    }

    public String getAssignDispoQuote() {
        return assignDispoQuote;
    }

    public String getDescription() {
        return description;
    }

    public void setAssignDispo(String assignDispo) {
        this.assignDispo = assignDispo;
    }

    public void setAssignDispoQuote(String assignDispoQuote) {
        this.assignDispoQuote = assignDispoQuote;
    }

    public void setDescription(String description) {
        // Through the constructor and this setter the description is never null, so toString and
        // the adapter never see null.
        this.description = description == null ? "" : description;
    }

    @Override
    public String toString() {
        // Returns the description, which a default text rendering of the object displays.
        return description;
    }

}
