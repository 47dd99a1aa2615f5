/*
 * Maps one CLIENT_GLOBAL row with a client's name and postal address. Only the name is required;
 * the address lines, city and postcode may be null.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;

@Table(name="CLIENT_GLOBAL")
public class ClientGlobal extends AbstractDomain {
    private static final long serialVersionUID = 1L;
    
    /**
     * Two address lines of up to 150 characters each.
     */
    private String address1;
    private String address2;
    private String city;
    private String name;
    /**
     * The column takes at most five characters, so a longer postcode won't fit.
     */
    private String postcode;
    
    @Column(name="ADDRESS1", length=150)
    public String getAddress1() {
        return address1;
    }
    
    @Column(name="ADDRESS2", length=150)
    public String getAddress2() {
        return address2;
    }
    
    @Column(name="CITY", length=50)
    public String getCity() {
        return city;
    }
    
    @Column(name="NAME",nullable=false,length=100)
    public String getName() {
        return name;
    }
    
    @Column(name="POSTCODE", length=5)
    public String getPostcode() {
        return postcode;
    }
    
    public void setAddress1(String address1) {
        this.address1 = address1;
    }
    
    public void setAddress2(String address2) {
        this.address2 = address2;
    }
    
    public void setCity(String city) {
        this.city = city;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }
}
