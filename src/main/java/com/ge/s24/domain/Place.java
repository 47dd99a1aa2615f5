/*
 * Represents one PLACE row with a name, a number, free-text info and the CLIENT_ID,
 * CLIENT_TRADE_GROUP_ID and PLACE_ORGA_ID values, each read through an annotated getter and
 * written through a plain setter. Only the trade group id and info may be null by their
 * declarations; the other columns are declared non-null but nothing here checks them, and a new
 * instance starts with every property null.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;

@Table(name = "PLACE")
public class Place extends AbstractDomain {

    private static final long serialVersionUID = 1L;

    private Long clientId;

    private Long clientTradeGroupId;

    private String info;

    private String name;

    private String num;

    private Long placeOrgaId;

    public Place() {
        super();
    }

    @Column(name = "CLIENT_ID", precision = 16, nullable = false)
    public Long getClientId() {
        return clientId;
    }

    /**
     * Declared nullable outright, unlike clientId and placeOrgaId, so a place may be stored
     * without this value.
     */
    @Column(name = "CLIENT_TRADE_GROUP_ID", precision = 16, nullable = true)
    public Long getClientTradeGroupId() {
        return clientTradeGroupId;
    }

    @Column(name = "INFO", length = 500)
    public String getInfo() {
        return info;
    }

    @Column(name = "NAME", length = 50, nullable = false)
    public String getName() {
        return name;
    }

    /**
     * NUM is text of up to 20 characters, so leading zeros as in 00042 are kept exactly as
     * written.
     */
    @Column(name = "NUM", length = 20, nullable = false)
    public String getNum() {
        return num;
    }

    @Column(name = "PLACE_ORGA_ID", precision = 16, nullable = false)
    public Long getPlaceOrgaId() {
        return placeOrgaId;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public void setClientTradeGroupId(Long clientTradeGroupId) {
        this.clientTradeGroupId = clientTradeGroupId;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setPlaceOrgaId(Long placeOrgaId) {
        this.placeOrgaId = placeOrgaId;
    }
}
