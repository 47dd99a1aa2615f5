/*
 * Maps a MESSAGE_USER row that links one message to one user and holds an optional read timestamp.
 * Both ids are required, and the stamp may stay null.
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

@Table(name = "MESSAGE_USER")
@Indexes({
	// The index covers only the read stamp. Lookups by message or user id are not covered by this
	// index.
	@Index(name = "MESSAGE_USER_real", columns = "read_stamp")
	})
public class MessageUser extends AbstractDomain {

	private static final long serialVersionUID = 1L;

	private Long messageId;
	private Date readStamp;
	private Long usersId;
	
	@Column(name = "MESSAGE_ID", nullable = false, precision = 16)
	public Long getMessageId() {
		return messageId;
	}
	
	// Declared as TIMESTAMP, unlike most dates in these tables, so the time of day is kept as well
	// as the date.
	@Column(name = "READ_STAMP")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getReadStamp() {
		return readStamp;
	}
	
	@Column(name = "USERS_ID", nullable = false, precision = 16)
	public Long getUsersId() {
		return usersId;
	}

	public void setMessageId(Long messageId) {
		this.messageId = messageId;
	}

	public void setReadStamp(Date readStamp) {
		this.readStamp = readStamp;
	}

	public void setUsersId(Long usersId) {
		this.usersId = usersId;
	}
}
