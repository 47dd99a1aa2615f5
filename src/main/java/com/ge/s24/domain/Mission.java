/*
 * Binds the inherited mission fields to the MISSION table.
 */
package com.ge.s24.domain;

import com.mc.framework.db.annotations.Table;

@Table(name = "MISSION")
public class Mission extends AbstractMission {

	private static final long serialVersionUID = 1L;

}
