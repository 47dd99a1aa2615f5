/*
 * Maps a MESSAGE row: a subject and body text, up to five attachment names, sending and status
 * data, the owning organisation, the creating user and person-archive document settings. Column
 * metadata is read from the getters. The archive flag getter also supplies a default.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.util.Date;

@Table(name = "MESSAGE")
public class Message extends AbstractDomain {

	private static final long serialVersionUID = 1L;

	/**
	 * The five attachments are fixed slots, not a list. Each holds at most 50 characters, and any
	 * slot may be null.
	 */
	private String attachment1;
	private String attachment2;
	private String attachment3;
	private String attachment4;
	private String attachment5;
	/**
	 * Despite its name, this is text of up to 200 characters, not a flag.
	 */
	private String inactive;
	private Long organisationId;
	private Long personArchiveDocCategoryId;
	private Integer personArchiveDocFlag;
	/**
	 * Nullable and stored as DATE, so only the sending day is kept.
	 */
	private Date sent;
	private Integer status;
	private String subject;
	private String text;
	private Long usersglobalIdCreated;
	
	@Column(name = "PERSON_ARCHIVE_DOC_FLAG", nullable = false, precision = 1)
	public Integer getPersonArchiveDocFlag() {
		// The column is not null but the field may be. The getter therefore reports 0 for an unset
		// flag, so an unset value reads as 0, while the field itself keeps null. Setting 1 reads
		// back as 1.
		return (personArchiveDocFlag == null ? 0 : personArchiveDocFlag);
	}
	
	@Column(name = "ATTACHMENT1", length = 50)
	public String getAttachment1() {
		return attachment1;
	}
	
	@Column(name = "ATTACHMENT2", length = 50)
	public String getAttachment2() {
		return attachment2;
	}
	
	@Column(name = "ATTACHMENT3", length = 50)
	public String getAttachment3() {
		return attachment3;
	}
	
	@Column(name = "ATTACHMENT4", length = 50)
	public String getAttachment4() {
		return attachment4;
	}
	
	@Column(name = "ATTACHMENT5", length = 50)
	public String getAttachment5() {
		return attachment5;
	}
	
	@Column(name = "INACTIVE", length = 200)
	public String getInactive() {
		return inactive;
	}
	
	@Column(name = "ORGANISATION_ID", nullable = false, precision = 16)
	public Long getOrganisationId() {
		return organisationId;
	}
	
	/**
	 * The archive category id is declared not null, unlike the flag, and it gets no default here.
	 * It must be set before the row is stored.
	 */
	@Column(name = "PERSON_ARCHIVE_DOC_CATEGORY_ID", nullable = false, precision = 16)
	public Long getPersonArchiveDocCategoryId() {
		return personArchiveDocCategoryId;
	}
	
	@Column(name = "SENT")
	@Temporal(TemporalType.DATE)
	public Date getSent() {
		return sent;
	}
	
	/**
	 * The status is a one-digit code and must be set.
	 */
	@Column(name = "STATUS", nullable = false, precision = 1)
	public Integer getStatus() {
		return status;
	}
	
	@Column(name = "SUBJECT", length = 100)
	public String getSubject() {
		return subject;
	}
	
	/**
	 * TEXT has no declared length, unlike subject, which is capped at 100 characters.
	 */
	@Column(name = "TEXT")
	public String getText() {
		return text;
	}
	
	@Column(name = "USERSGLOBAL_ID_CREATED", nullable = false, precision = 16)
	public Long getUsersglobalIdCreated() {
		return usersglobalIdCreated;
	}

	public void setAttachment1(String attachment1) {
		this.attachment1 = attachment1;
	}

	public void setAttachment2(String attachment2) {
		this.attachment2 = attachment2;
	}

	public void setAttachment3(String attachment3) {
		this.attachment3 = attachment3;
	}

	public void setAttachment4(String attachment4) {
		this.attachment4 = attachment4;
	}

	public void setAttachment5(String attachment5) {
		this.attachment5 = attachment5;
	}

	public void setInactive(String inactive) {
		this.inactive = inactive;
	}

	public void setOrganisationId(Long organisationId) {
		this.organisationId = organisationId;
	}

	public void setPersonArchiveDocCategoryId(Long personArchiveDocCategoryId) {
		this.personArchiveDocCategoryId = personArchiveDocCategoryId;
	}

	public void setPersonArchiveDocFlag(Integer personArchiveDocFlag) {
		this.personArchiveDocFlag = personArchiveDocFlag;
	}

	public void setSent(Date sent) {
		this.sent = sent;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUsersglobalIdCreated(Long usersglobalIdCreated) {
		this.usersglobalIdCreated = usersglobalIdCreated;
	}
}
