/*
 * Maps one row of SERVICEDAY_ZA, linked to a serviceday by id. It records the user who reported
 * it, an email address with optional sent and confirmed timestamps, a required process state and
 * an optional qualify state. It also holds two parallel sets of process comment, stamp and user
 * id, one suffixed Am and one Tc, so each side's handling is kept apart. The column rules live
 * only on the getter annotations; the setters assign without any checking.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.util.Date;

/**
 * The index on serviceday_id lets rows be found quickly by their parent serviceday.
 */
@Table(name = "SERVICEDAY_ZA")
@Indexes(value = { @Index(name = "serviceday_za_sid", columns="serviceday_id") })
public class ServicedayZa extends AbstractDomain
{
	private static final long	serialVersionUID	= 1L;
	// The sent and confirmed stamps are nullable, so null means that step has not happened yet.
	private Date				authConfirmedStamp;
	private String				authEmail;
	private Date				authSentStamp;
	// The Am and Tc fields form two matching groups of comment, stamp and user id; when changing
	// one group, keep the other in step.
	private String				processCommentAm;
	private String				processCommentTc;
	private Date				processStampAm;
	private Date				processStampTc;
	private String				processState;
	private Long				processUsersIdAm;
	private Long				processUsersIdTc;
	private String				qualifyState;
	private Long				servicedayId;
	private Long				usersIdReported;

	// Stored as a full timestamp, not just a date.
	@Column(name = "AUTH_CONFIRMED_STAMP")
	@SuppressWarnings("checkstyle:designforextension")
	@Temporal(value = TemporalType.TIMESTAMP)
	public Date getAuthConfirmedStamp()
	{
		return authConfirmedStamp;
	}

	// Required, and limited to 100 characters by the column definition.
	@Column(length = 100, name = "AUTH_EMAIL", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	public String getAuthEmail()
	{
		return authEmail;
	}

	@Column(name = "AUTH_SENT_STAMP")
	@SuppressWarnings("checkstyle:designforextension")
	@Temporal(value = TemporalType.TIMESTAMP)
	public Date getAuthSentStamp()
	{
		return authSentStamp;
	}

	// Comments may be up to 500 characters; longer text passed to the setter is not cut here.
	@Column(length = 500, name = "PROCESS_COMMENT_AM")
	@SuppressWarnings("checkstyle:designforextension")
	public String getProcessCommentAm()
	{
		return processCommentAm;
	}

	@Column(length = 500, name = "PROCESS_COMMENT_TC")
	@SuppressWarnings("checkstyle:designforextension")
	public String getProcessCommentTc()
	{
		return processCommentTc;
	}

	@Column(name = "PROCESS_STAMP_AM")
	@SuppressWarnings("checkstyle:designforextension")
	@Temporal(value = TemporalType.TIMESTAMP)
	public Date getProcessStampAm()
	{
		return processStampAm;
	}

	@Column(name = "PROCESS_STAMP_TC")
	@SuppressWarnings("checkstyle:designforextension")
	@Temporal(value = TemporalType.TIMESTAMP)
	public Date getProcessStampTc()
	{
		return processStampTc;
	}

	// The only required state column; qualifyState below may stay null.
	@Column(length = 30, name = "PROCESS_STATE", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	public String getProcessState()
	{
		return processState;
	}

	@Column(precision = 16, name = "PROCESS_USERS_ID_AM")
	@SuppressWarnings("checkstyle:designforextension")
	public Long getProcessUsersIdAm()
	{
		return processUsersIdAm;
	}

	@Column(precision = 16, name = "PROCESS_USERS_ID_TC")
	@SuppressWarnings("checkstyle:designforextension")
	public Long getProcessUsersIdTc()
	{
		return processUsersIdTc;
	}

	// Optional, limited to 30 characters like processState.
	@Column(length = 30, name = "QUALIFY_STATE")
	@SuppressWarnings("checkstyle:designforextension")
	public String getQualifyState()
	{
		return qualifyState;
	}

	@Column(precision = 16, name = "SERVICEDAY_ID", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	public Long getServicedayId()
	{
		return servicedayId;
	}

	// Required: every row must name the user who reported it.
	@Column(precision = 16, name = "USERS_ID_REPORTED", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	public Long getUsersIdReported()
	{
		return usersIdReported;
	}

	// Like every setter here, this only assigns the field; nothing ties the stamps to each other
	// or to processState.
	public void setAuthConfirmedStamp( Date authConfirmedStamp )
	{
		this.authConfirmedStamp = authConfirmedStamp;
	}

	public void setAuthEmail( String authEmail )
	{
		this.authEmail = authEmail;
	}

	public void setAuthSentStamp( Date authSentStamp )
	{
		this.authSentStamp = authSentStamp;
	}

	public void setProcessCommentAm( String processCommentAm )
	{
		this.processCommentAm = processCommentAm;
	}

	public void setProcessCommentTc( String processCommentTc )
	{
		this.processCommentTc = processCommentTc;
	}

	public void setProcessStampAm( Date processStampAm )
	{
		this.processStampAm = processStampAm;
	}

	public void setProcessStampTc( Date processStampTc )
	{
		this.processStampTc = processStampTc;
	}

	public void setProcessState( String processState )
	{
		this.processState = processState;
	}

	public void setProcessUsersIdAm( Long processUsersIdAm )
	{
		this.processUsersIdAm = processUsersIdAm;
	}

	public void setProcessUsersIdTc( Long processUsersIdTc )
	{
		this.processUsersIdTc = processUsersIdTc;
	}

	public void setQualifyState( String qualifyState )
	{
		this.qualifyState = qualifyState;
	}

	public void setServicedayId( Long servicedayId )
	{
		this.servicedayId = servicedayId;
	}

	public void setUsersIdReported( Long usersIdReported )
	{
		this.usersIdReported = usersIdReported;
	}
}
