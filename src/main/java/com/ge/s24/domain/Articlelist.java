/*
 * Maps one ARTICLELIST row of a client, with an active flag, a name, free options text and a type
 * stored as text. getArticlelistType turns that text into an ArticlelistType for callers that need
 * the typed form. getType and setType keep the raw column value.
 */
package com.ge.s24.domain;

import com.ge.s24.questionaire.serviceday.article.ArticlelistType;
import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;

@Table(name="ARTICLELIST")
public class Articlelist extends AbstractDomain {
    private static final long serialVersionUID = 1L;
    
    private Integer active;
    private Long clientId;
    private String name;
    private String options;
    private String type;
    
    /**
     * A null type yields null. Any other text is passed to ArticlelistType.valueOf, so the stored
     * text must be a name that valueOf accepts.
     */
    public ArticlelistType getArticlelistType() {
        ArticlelistType result;
        if (type == null) {
            result = null;
        }
        else {
            result = ArticlelistType.valueOf(type);
        }
        
        return result;
    }
    
    @Column(name="ACTIVE",nullable=false,precision=1)
    public Integer getActive() {
        return active;
    }

    @Column(name="CLIENT_ID",nullable=false,precision=16)
    public Long getClientId() {
        return clientId;
    }
    @Column(name="NAME",nullable=false,length=100)
    public String getName() {
        return name;
    }
    @Column(name="OPTIONS",length=1000)
    public String getOptions() {
        return options;
    }
    /**
     * Required text of at most 10 characters; this is the value getArticlelistType converts.
     */
    @Column(name="TYPE",nullable=false,length=10)
    public String getType() {
        return type;
    }
    
    public void setActive(Integer active) {
        this.active = active;
    }
    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setOptions(String options) {
        this.options = options;
    }
    public void setType(String type) {
        this.type = type;
    }
}
