/*
 * Holds one PLACE_PARAM row: a parameter name of up to 50 characters tied to a client id, plus an
 * editable flag. The declared index on client_id supports listing the parameters of one client.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;

@Indexes(@Index(name = "PLACE_PARAM_client", columns = "client_id"))
@Table(name = "PLACE_PARAM")
public class PlaceParam extends AbstractDomain {

    private static final long serialVersionUID = 1L;

    private Long clientId;

    private String parameter;
    /**
     * Primitive boolean, so it can never be null and a new instance starts with false.
     */
    private boolean fieldEditable;


    public PlaceParam() {
        super();
    }

    @Column(name = "CLIENT_ID", precision = 16, nullable = false)
    public Long getClientId() {
        return clientId;
    }

    @Column(name = "PARAMETER", length = 50, nullable = false)
    public String getParameter() {
        return parameter;
    }

    /**
     * Declared as a one-digit column with scale 0, so the flag is held as a single whole digit.
     */
    @Column(name = "FIELD_EDITABLE", scale = 0, precision = 1)
    public boolean isFieldEditable() {
        return fieldEditable;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public void setFieldEditable(boolean fieldEditable) {
        this.fieldEditable = fieldEditable;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
