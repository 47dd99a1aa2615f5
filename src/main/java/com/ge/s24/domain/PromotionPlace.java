/*
 * Holds one row of PROMOTION_PLACE, linking a promotion id to a place id. Both columns are
 * required, so each row names exactly one promotion and one place.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;

@Table(name = "PROMOTION_PLACE")
public class PromotionPlace extends AbstractDomain {

	private static final long serialVersionUID = 1L;

	private Long placeId;

	private Long promotionId;

	@Column(name = "PLACE_ID", nullable = false)
	public Long getPlaceId() {
		return placeId;
	}

	@Column(name = "PROMOTION_ID", nullable = false)
	public Long getPromotionId() {
		return promotionId;
	}

	public void setPlaceId(Long placeId) {
		this.placeId = placeId;
	}

	public void setPromotionId(Long promotionId) {
		this.promotionId = promotionId;
	}

}
