/*
 * Carries one PLACE_ORGA row: address and contact fields, five handelshierarchie text levels, an
 * ILN, a coordinate pair, a check-in radius and several id values, each read through a getter
 * whose annotation gives the column name and size. Only ORGANISATION_ID is declared non-null; the
 * rest carry no such flag, and RADIUS_CHECK_IN_METER is declared nullable outright, so readers
 * must be ready for null in any other property. Setters assign without checks, and a new instance
 * starts with every property null.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;

@Table(name = "PLACE_ORGA")
public class PlaceOrga extends AbstractDomain {

    private static final long serialVersionUID = 1L;

    private String city;

    private String country;

    private String fax;

    private String handelshierarchie1;

    private String handelshierarchie2;

    private String handelshierarchie3;

    private String handelshierarchie4;

    private String handelshierarchie5;

    private Long iln;

    private Double lat;

    private Double lng;

    private String name;

    private Long organisationId;

    private String phone;

    private Long placeGlobalId;

    private String postcode;

    private Integer radiusCheckInMeter;

    private String street;

    private Long usersIdAm;

    private Long usersIdRm;

    public PlaceOrga() {
        super();
    }

    @Column(name = "CITY", length = 60)
    public String getCity() {
        return city;
    }

    @Column(name = "COUNTRY", length = 30)
    public String getCountry() {
        return country;
    }

    @Column(name = "FAX", length = 20)
    public String getFax() {
        return fax;
    }

    /**
     * The five handelshierarchie columns share the same 100-character text limit and are kept as
     * separate properties, numbered 1 to 5.
     */
    @Column(name = "HANDELSHIERARCHIE1", length = 100)
    public String getHandelshierarchie1() {
        return handelshierarchie1;
    }

    @Column(name = "HANDELSHIERARCHIE2", length = 100)
    public String getHandelshierarchie2() {
        return handelshierarchie2;
    }

    @Column(name = "HANDELSHIERARCHIE3", length = 100)
    public String getHandelshierarchie3() {
        return handelshierarchie3;
    }

    @Column(name = "HANDELSHIERARCHIE4", length = 100)
    public String getHandelshierarchie4() {
        return handelshierarchie4;
    }

    @Column(name = "HANDELSHIERARCHIE5", length = 100)
    public String getHandelshierarchie5() {
        return handelshierarchie5;
    }

    /**
     * Precision 13 allows up to 13 digits, e.g. 4012345000009, which a Long holds easily; being
     * numeric, leading zeros are not kept.
     */
    @Column(name = "ILN", precision = 13)
    public Long getIln() {
        return iln;
    }

    /**
     * Latitude and longitude use the same precision and scale as in PersonGlobal, 8/6 and 9/6, but
     * both are held as Double here.
     */
    @Column(name = "LAT", precision = 8, scale = 6)
    public Double getLat() {
        return lat;
    }

    @Column(name = "LNG", precision = 9, scale = 6)
    public Double getLng() {
        return lng;
    }

    @Column(name = "NAME", length = 50)
    public String getName() {
        return name;
    }

    @Column(name = "ORGANISATION_ID", precision = 16, nullable = false)
    public Long getOrganisationId() {
        return organisationId;
    }

    @Column(name = "PHONE", length = 20)
    public String getPhone() {
        return phone;
    }

    @Column(name = "PLACE_GLOBAL_ID", precision = 16)
    public Long getPlaceGlobalId() {
        return placeGlobalId;
    }

    /**
     * POSTCODE allows only five characters, so a code like 10115 fits but a longer format would
     * exceed the declared length.
     */
    @Column(name = "POSTCODE", length = 5)
    public String getPostcode() {
        return postcode;
    }

    /**
     * Precision 8 allows radii up to 99,999,999 metres; null is explicitly allowed, so any caller
     * using the radius must decide how to treat a missing one.
     */
    @Column(name = "RADIUS_CHECK_IN_METER", precision = 8, nullable = true)
    public Integer getRadiusCheckInMeter() {
        return radiusCheckInMeter;
    }

    @Column(name = "STREET", length = 100)
    public String getStreet() {
        return street;
    }

    /**
     * USERS_ID_AM and USERS_ID_RM are separate id columns with the same precision 16 as the other
     * ids and no non-null declaration.
     */
    @Column(name = "USERS_ID_AM", precision = 16)
    public Long getUsersIdAm() {
        return usersIdAm;
    }

    @Column(name = "USERS_ID_RM", precision = 16)
    public Long getUsersIdRm() {
        return usersIdRm;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setHandelshierarchie1(String handelshierarchie1) {
        this.handelshierarchie1 = handelshierarchie1;
    }

    public void setHandelshierarchie2(String handelshierarchie2) {
        this.handelshierarchie2 = handelshierarchie2;
    }

    public void setHandelshierarchie3(String handelshierarchie3) {
        this.handelshierarchie3 = handelshierarchie3;
    }

    public void setHandelshierarchie4(String handelshierarchie4) {
        this.handelshierarchie4 = handelshierarchie4;
    }

    public void setHandelshierarchie5(String handelshierarchie5) {
        this.handelshierarchie5 = handelshierarchie5;
    }

    public void setIln(Long iln) {
        this.iln = iln;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrganisationId(Long organisationId) {
        this.organisationId = organisationId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPlaceGlobalId(Long placeGlobalId) {
        this.placeGlobalId = placeGlobalId;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setRadiusCheckInMeter(Integer radiusCheckInMeter) {
        this.radiusCheckInMeter = radiusCheckInMeter;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setUsersIdAm(Long usersIdAm) {
        this.usersIdAm = usersIdAm;
    }

    public void setUsersIdRm(Long usersIdRm) {
        this.usersIdRm = usersIdRm;
    }
}
