/*
 * Maps one ANSWER_ARTICLE row, a plain bean that links an answer to an article with an amount and
 * optional details text of up to 200 characters. The answer_id index serves lookups of all
 * articles for one answer. Every getter carries its column mapping, and each setter only stores
 * its value.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;

@Table(name="ANSWER_ARTICLE")
@Indexes({
    @Index(name="ANSWER_ARTICLE_answer", columns="answer_id")
})
public class AnswerArticle extends AbstractDomain {
    private static final long serialVersionUID = 1L;
    
    // Required, and limited to four digits by its column precision.
    private Integer amount;
    private Long answerId;
    private Long articleId;
    private String details;
    
    @Column(name="AMOUNT",nullable=false,precision=4)
    public Integer getAmount() {
        return amount;
    }
    @Column(name="ANSWER_ID",nullable=false,precision=16)
    public Long getAnswerId() {
        return answerId;
    }
    @Column(name="ARTICLE_ID",nullable=false,precision=16)
    public Long getArticleId() {
        return articleId;
    }
    @Column(name="DETAILS",length=200)
    public String getDetails() {
        return details;
    }
    public void setAmount(Integer amount) {
        this.amount = amount;
    }
    public void setAnswerId(Long answerId) {
        this.answerId = answerId;
    }
    public void setArticleId(Long articleId) {
        this.articleId = articleId;
    }
    public void setDetails(String details) {
        this.details = details;
    }
}
