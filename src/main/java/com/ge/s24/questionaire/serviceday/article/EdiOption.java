/*
 * Value type for one selectable option made of a code, a description and a date flag. The setters
 * turn null into "" or false. load pairs up parallel string lists into options, equals and
 * hashCode compare all three fields, and getByCode finds the first option with a given code.
 */
package com.ge.s24.questionaire.serviceday.article;

import com.ge.s24.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EdiOption {

    /**
     * Shared instance whose code and description are blank, so isEmpty returns true for it.
     */
    public static EdiOption empty = new EdiOption("", "", false);

    String description;
    String code;
    Boolean date;

    public EdiOption(String code, String description, Boolean date) {
        this.setCode(code);
        this.setDescription(description);
        this.setDate(date);
    }

    public void setDate(Boolean date) {
        this.date = date == null ? false : date;
    }

    public boolean isEmpty() {
        return !StringUtils.hasText(code) && !StringUtils.hasText(description);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((code == null) ? 0 : code.hashCode());
        result = prime * result + ((date == null) ? 0 : date.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EdiOption other = (EdiOption) obj;
        if (description == null) {
            if (other.description != null)
                return false;
        } else if (!description.equals(other.description))
            return false;
        if (code == null) {
            if (other.code != null)
                return false;
        } else if (!code.equals(other.code))
            return false;
        if (date == null) {
            if (other.date != null)
                return false;
        } else if (!date.equals(other.date))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return code + " - " + description;
    }

    public static List<EdiOption> load(List<String> descriptions, List<String> codes, List<String> dates) {

        List<EdiOption> res = new ArrayList<EdiOption>();

        // Length of the longest list. Entries missing from shorter lists become "" for code and
        // description and "false" for date.
        int lenghts = 0;

        lenghts = Math.max(lenghts, descriptions.size());

        lenghts = Math.max(lenghts, codes.size());

        lenghts = Math.max(lenghts, dates.size());

        for (int i = 0; i < lenghts; i++) {

            String code = codes.size() > i ? codes.get(i) : "";
            String description = descriptions.size() > i ? descriptions.get(i) : "";
            String date = dates.size() > i ? dates.get(i) : "false";

            // description may hold "code - description" when no separate code is given
            if (StringUtils.hasText(description) && !StringUtils.hasText(code) && description.contains("-")) {
                // The limit of 2 splits only at the first dash, e.g. "12 - A-B" gives code "12"
                // and description "A-B".
                String[] parts = description.split("-", 2);
                code = parts[0].trim();
                description = parts[1].trim();
            }

            // Boolean.valueOf yields true only for "true" in any case; every other text, including
            // "", gives false.
            res.add(new EdiOption(code, description, Boolean.valueOf(date)));
        }

        return res;
    }

    public String getCode() {
        return code;
    }

    public Boolean getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public void setCode(String code) {
        this.code = code == null ? "" : code;
    }

    public void setDescription(String description) {

        this.description = description == null ? "" : description;
    }

    public static EdiOption getByCode(List<EdiOption> options, String code) {
        for (EdiOption o : options) {
            // The first match wins and null is returned when nothing matches. code is never null
            // because of setCode, so a null argument simply finds nothing.
            if (o.code.equals(code)) {
                return o;
            }
        }
        return null;
    }
}
