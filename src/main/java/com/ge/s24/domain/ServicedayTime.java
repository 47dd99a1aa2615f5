/*
 * Maps one row of SERVICEDAY_TIME: a from/to time span tied to a serviceday by its id, plus when
 * and through which channel it was reported. The annotated getters define the column mapping and
 * the plain setters fill the fields. Instances sort by start time and print as a readable range.
 * The static read method loads every row of one serviceday that is not flagged deleted.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.Dao;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The index on serviceday_id serves the per-serviceday lookup that read performs.
 */
@Table(name = "SERVICEDAY_TIME")
@Indexes(value = { @Index(name = "serviceday_time_sd_id", columns="serviceday_id") })
public class ServicedayTime extends AbstractDomain implements Comparable<ServicedayTime>
{
	private static final long	serialVersionUID	= 1L;
	private Date				reportedStamp;
	private String				reportedVia;
	private Long				servicedayId;
	private Date				timeFrom;
	private Date				timeTo;

	public ServicedayTime()
	{
	}

	// Copies only the parent's id, so item must not be null; all other fields stay null until
	// their setters are called.
	public ServicedayTime( Serviceday item )
	{
		setServicedayId( item.getId() );
	}

	@Override
	public int compareTo( ServicedayTime other )
	{
		// If either start time is null the pair compares as equal, so entries without a start keep
		// no defined place when a list is sorted.
		if ( this.timeFrom != null && other.timeFrom != null )
			return timeFrom.compareTo( other.timeFrom );
		else
			return 0;
	}

	@Override
	public String toString()
	{
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe. A
		// missing end prints as "? " after the dash, giving text like "dd.MM.yyyy HH:mm - ?".
		SimpleDateFormat sdf = new SimpleDateFormat( "dd.MM.yyyy HH:mm", Locale.GERMANY );
		StringBuilder result = new StringBuilder();
		result.append( timeFrom != null ? sdf.format( timeFrom ) : "?" );
		result.append( " - " );
		result.append( timeTo != null ? sdf.format( timeTo ) : "?" );
		return result.toString();
	}

	public static List<ServicedayTime> read( Serviceday item )
	{
		// Returns only rows whose deleted flag is 0, filtered to one serviceday through the single
		// ? placeholder.
		String sql =
				"SELECT * "
						+
						" FROM  serviceday_time sdt "
						+
						" WHERE sdt.deleted = 0 "
						+
						"   AND sdt.serviceday_id = ? "
						+
						"";
		// The id is turned into text because the parameter array holds strings; a null id becomes
		// the text "null".
		String[] params = { "" + item.getId() };
		return Dao.readObjects( ServicedayTime.class, sql, params );
	}

	// Both stamp columns are non-nullable and stored with full time of day, not just the date.
	@Column(name = "REPORTED_STAMP", nullable = false)
	@Temporal(value = TemporalType.TIMESTAMP)
	@SuppressWarnings("checkstyle:designforextension")
	public Date getReportedStamp()
	{
		return reportedStamp;
	}

	@Column(length = 30, name = "REPORTED_VIA", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	public String getReportedVia()
	{
		return reportedVia;
	}

	@Column(precision = 16, name = "SERVICEDAY_ID", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	public Long getServicedayId()
	{
		return servicedayId;
	}

	@Column(name = "TIME_FROM", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	@Temporal(value = TemporalType.TIMESTAMP)
	public Date getTimeFrom()
	{
		return timeFrom;
	}

	@Column(name = "TIME_TO", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	@Temporal(value = TemporalType.TIMESTAMP)
	public Date getTimeTo()
	{
		return timeTo;
	}

	public void setReportedStamp( Date reportedStamp )
	{
		this.reportedStamp = reportedStamp;
	}

	public void setReportedVia( String reportedVia )
	{
		this.reportedVia = reportedVia;
	}

	public void setServicedayId( Long servicedayId )
	{
		this.servicedayId = servicedayId;
	}

	public void setTimeFrom( Date timeFrom )
	{
		this.timeFrom = timeFrom;
	}

	public void setTimeTo( Date timeTo )
	{
		this.timeTo = timeTo;
	}
}
