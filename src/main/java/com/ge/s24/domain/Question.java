/*
 * Holds one row of QUESTION within a questionnaire and adds helpers on top of the mapped columns.
 * The choices of a question are read from the question_option table by this row's id. The options
 * column holds JSON text: getJsonOptions parses it on every call, while isMandatory parses it once
 * and caches the answer in tmpMandatory. setOptions clears that cache, so the next isMandatory
 * call reads the new JSON.
 */
package com.ge.s24.domain;

import com.ge.s24.questionaire.handler.QuestionType;
import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.Dao;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;

import java.util.List;

import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.communication.json.parser.JSONParser;
import moco.p2s.client.communication.json.parser.ParseException;

@Table(name = "QUESTION")
@Indexes({ @Index(columns = { "questionaire_id" }, name = "QUESTION_questionaire") })
public class Question extends AbstractDomain {

    private static final long serialVersionUID = 1L;

    private String category;

    private String options;

    private String question;

    private Integer questionFalseSuccess;

    private Long questionIdFalse;

    private Long questionIdParent;

    private Long questionIdTrue;

    private Integer questionTrueSuccess;

    private Long questionaireId;

    private Long referenceId;

    private Integer sortOrder;

    private String type;

    // Cached result of isMandatory, where null means not yet computed. It has no column annotation
    // and only setOptions resets it.
    private Boolean tmpMandatory;

    public List<QuestionOption> getQuestionOptions() {
        // The id is passed as a string parameter. Rows flagged deleted are left out, and no ORDER
        // BY is given, so the list is not sorted by sortOrder.
        String[] parameters = { "" + getId() };
        return Dao.readObjects(QuestionOption.class,
                "SELECT * FROM question_option WHERE question_id = ? AND deleted = 0 ", parameters);
    }

    public boolean isMandatory() {
        // Computed once per options value, and later calls return the cached answer.
        if (tmpMandatory == null) {
            // Questions of type bool count as mandatory whatever their options say.
            if (QuestionType.bool.name().equals(type)) {
                tmpMandatory = true;
            } else {
                tmpMandatory = false;

                // Null or empty options leave the default of false.
                if (options != null && !"".equals(options)) {
                    JSONParser parser = new JSONParser(1);
                    try {
                        JSONObject container = (JSONObject) parser.parse(options);

                        // For multiple choice, mandatory means minSelect is present and above
                        // zero: {"minSelect":2} gives true, while {"minSelect":0} or no key gives
                        // false.
                        if (QuestionType.multiple_choice.name().equals(type)) {
                            final Long minSelect = (Long) container.get("minSelect");
                            tmpMandatory = minSelect != null && minSelect > 0L;
                        } else {
                            // Other types read the mandatory flag directly, so {"mandatory":true}
                            // gives true.
                            tmpMandatory = (Boolean) container.get("mandatory");
                        }

                        // A missing mandatory key yields null here. It is turned into false so
                        // that unboxing at the return cannot fail.
                        if (tmpMandatory == null) {
                            tmpMandatory = false;
                        }

                    } catch (final ParseException e) {
                        // Options that do not parse count as not mandatory instead of raising an
                        // error.
                        tmpMandatory = false;
                    }
                }
            }
        }

        return tmpMandatory;
    }

    public JSONObject getJsonOptions() {
        // Nothing is cached here, unlike in isMandatory: each call parses again and returns a new
        // object.
        final String options = getOptions();
        if (options != null && !"".equals(options)) {
            JSONParser parser = new JSONParser(1);
            try {
                JSONObject container = (JSONObject) parser.parse(options);
                return container;
            } catch (final ParseException e) {
                // ignore
            }
        }

        // Reached for null or empty options and for text that fails to parse, so callers must
        // handle null.
        return null;
    }

    @Column(name = "CATEGORY", length = 50)
    public String getCategory() {
        return category;
    }

    @Column(name = "OPTIONS")
    public String getOptions() {
        return options;
    }

    @Column(name = "QUESTION", length = 150, nullable = false)
    public String getQuestion() {
        return question;
    }

    @Column(name = "QUESTION_FALSE_SUCCESS", precision = 1)
    public Integer getQuestionFalseSuccess() {
        return questionFalseSuccess;
    }

    @Column(name = "QUESTION_ID_FALSE", precision = 16)
    public Long getQuestionIdFalse() {
        return questionIdFalse;
    }

    @Column(name = "QUESTION_ID_PARENT", precision = 16)
    public Long getQuestionIdParent() {
        return questionIdParent;
    }

    @Column(name = "QUESTION_ID_TRUE", precision = 16)
    public Long getQuestionIdTrue() {
        return questionIdTrue;
    }

    @Column(name = "QUESTION_TRUE_SUCCESS", precision = 1)
    public Integer getQuestionTrueSuccess() {
        return questionTrueSuccess;
    }

    @Column(name = "QUESTIONAIRE_ID", nullable = false, precision = 16)
    public Long getQuestionaireId() {
        return questionaireId;
    }

    @Column(name = "REFERENCE_ID", precision = 16)
    public Long getReferenceId() {
        return referenceId;
    }

    @Column(name = "SORT_ORDER", nullable = false, precision = 4)
    public Integer getSortOrder() {
        return sortOrder;
    }

    @Column(name = "TYPE", length = 20, nullable = false)
    public String getType() {
        return type;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setOptions(String options) {
        // Dropping the cached flag makes isMandatory re-parse the new options on its next call.
        this.tmpMandatory = null;
        this.options = options;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestionFalseSuccess(Integer questionFalseSuccess) {
        this.questionFalseSuccess = questionFalseSuccess;
    }

    public void setQuestionIdFalse(Long questionIdFalse) {
        this.questionIdFalse = questionIdFalse;
    }

    public void setQuestionIdParent(Long questionIdParent) {
        this.questionIdParent = questionIdParent;
    }

    public void setQuestionIdTrue(Long questionIdTrue) {
        this.questionIdTrue = questionIdTrue;
    }

    public void setQuestionTrueSuccess(Integer questionTrueSuccess) {
        this.questionTrueSuccess = questionTrueSuccess;
    }

    public void setQuestionaireId(Long questionaireId) {
        this.questionaireId = questionaireId;
    }

    public void setReferenceId(Long referenceId) {
        this.referenceId = referenceId;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setType(String type) {
        this.type = type;
    }
}
