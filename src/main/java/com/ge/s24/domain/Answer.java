/*
 * Maps one ANSWER row tied to a serviceday, and reads its options and its latest answer with SQL
 * run through Dao. getOptions and createOption supply AnswerOption rows to the abstract parent and
 * link each one by this answer's id. getLatestAnswer joins serviceday to answer and adds the
 * question filter that getQuestionConstraint builds.
 */
package com.ge.s24.domain;

import com.mc.framework.db.Dao;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;

import java.util.ArrayList;
import java.util.List;

@Table(name="ANSWER")
@Indexes({
    @Index(name="answer_serviceday", columns="serviceday_id")
})
public class Answer extends AbstractAnswer {
    private static final long serialVersionUID = 1L;
    
    @Override
    public List<AbstractAnswerOption> getOptions(boolean includeDeleted) {
        String sql = "SELECT * FROM answer_option WHERE answer_id = ? " + (includeDeleted ? "" : "  AND deleted = 0 ");
        List<AnswerOption> result = Dao.readObjects(AnswerOption.class, sql, new String[] { getId() + "" });
        
        // The result is copied into a new list because a List<AnswerOption> can't be returned as a
        // List<AbstractAnswerOption>.
        return new ArrayList<AbstractAnswerOption>(result);
    }
    
    // Returns null at once for a null serviceday. Otherwise it joins the serviceday to its
    // non-deleted answers for the question or its parent, and keeps only this serviceday when it
    // is not deleted and has a real_date.
    public static Answer getLatestAnswer(Serviceday serviceday, Question question) {
        if (serviceday == null) {
            return null;
        }
        String sql = 
                "SELECT a.* FROM serviceday sd JOIN answer a" +
                "   ON sd.id = a.serviceday_id" +
                "  AND a.deleted = 0 " + getQuestionConstraint(question);
        
        return Dao.readObject(Answer.class, sql + "WHERE sd.id = " + serviceday.getId() + 
                "  AND sd.deleted = 0 " + 
                " AND sd.real_date IS NOT NULL ORDER BY sd.real_date desc");
    }

    // matches the question itself and, if present, its parent question
    public static String getQuestionConstraint(Question question) {
        // For question id 7 with parent 3 this yields " AND a.question_id IN (7, 3 ) ", and
        // without a parent " AND a.question_id IN (7 ) ". The leading AND and the trailing space
        // let getLatestAnswer append it straight after its ON clause and before WHERE.
        String result = " AND a.question_id IN (" + question.getId();
        if (question.getQuestionIdParent() != null) {
            result += ", " + question.getQuestionIdParent();
        }
        result += " ) ";
        
        return result;
    }
    
    @Override
    public AbstractAnswerOption createOption(long questionOptionId) {
        // Only sets the two links; this method doesn't store the new option.
        AnswerOption result = new AnswerOption();
        result.setAnswerId(getId());
        result.setQuestionOptionId(questionOptionId);
        
        return result;
    }
    
    // Foreign key to the owning serviceday, which getLatestAnswer matches through a.serviceday_id.
    private Long servicedayId;

    @Column(name="SERVICEDAY_ID", nullable=false, precision=16)
    public Long getServicedayId() {
        return servicedayId;
    }
    
    public void setServicedayId(Long servicedayId) {
        this.servicedayId = servicedayId;
    }
}
