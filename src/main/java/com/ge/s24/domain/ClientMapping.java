/*
 * Maps one CLIENT_MAPPING row that, for each client, attaches a named mapping string to a virtual
 * table name, with an active flag. The index named for client and virtual table serves lookups of
 * one client's mappings for one virtual table. All five columns are declared non-null.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;

@Table(name="CLIENT_MAPPING")
@Indexes({
    @Index(name="cm_client_virtual_table", columns = { "client_id, virtual_table" })
})
public class ClientMapping extends AbstractDomain {
    private static final long serialVersionUID = 1L;
    
    private Integer active;
    private Long clientId;
    // Short text of at most 20 characters; this class stores it without any check.
    private String mapping;
    private String name;
    // Virtual table name of up to 50 characters, held as plain text.
    private String virtualTable;
    
    @Column(name="ACTIVE",nullable=false,precision=1)
    public Integer getActive() {
        return active;
    }
    
    @Column(name="CLIENT_ID",nullable=false,precision=16)
    public Long getClientId() {
        return clientId;
    }
    
    @Column(name="MAPPING",nullable=false,length=20)
    public String getMapping() {
        return mapping;
    }
    
    @Column(name="NAME",nullable=false,length=100)
    public String getName() {
        return name;
    }
    
    @Column(name="VIRTUAL_TABLE",nullable=false,length=50)
    public String getVirtualTable() {
        return virtualTable;
    }
    
    public void setActive(Integer active) {
        this.active = active;
    }
    
    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }
    
    public void setMapping(String mapping) {
        this.mapping = mapping;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setVirtualTable(String virtualTable) {
        this.virtualTable = virtualTable;
    }
}
