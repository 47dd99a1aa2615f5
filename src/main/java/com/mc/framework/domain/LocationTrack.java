package com.mc.framework.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Table;

/**
 * The framework's table of location tracks, created with the application's tables.
 * <p>
 * Nothing in the application writes or reads it, so it only has the common columns of {@link AbstractDomain}.
 */
@Table(name = "LOCATION_TRACK")
public class LocationTrack extends AbstractDomain
{
	private static final long serialVersionUID = 1L;
}
