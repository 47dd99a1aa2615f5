/*
 * Maps one ARTICLE_PROMOTION_TACTIC row that joins three ids: an article, a promotion and a
 * tactic. All three columns are required and declared without precision, and the table declares no
 * index.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;

@Table(name="ARTICLE_PROMOTION_TACTIC")
public class ArticlePromotionTactic extends AbstractDomain {
    private static final long serialVersionUID = 1L;
    
    private Long articleId;
    private Long promotionId;
    private Long tacticId;
    
    @Column(name="ARTICLE_ID",nullable=false)
    public Long getArticleId() {
        return articleId;
    }
    @Column(name="PROMOTION_ID",nullable=false)
    public Long getPromotionId() {
        return promotionId;
    }
    @Column(name="TACTIC_ID",nullable=false)
    public Long getTacticId() {
        return tacticId;
    }
    
    /**
     * Each setter only stores its id; nothing here checks that the three ids fit together.
     */
    public void setArticleId(Long articleId) {
        this.articleId = articleId;
    }
    public void setPromotionId(Long promotionId) {
        this.promotionId = promotionId;
    }
    public void setTacticId(Long tacticId) {
        this.tacticId = tacticId;
    }
}
