/*
 * Holds one row of QUESTIONAIRE: a named questionnaire for a service, active between two dates,
 * with a parent questionnaire id, a type and several flag columns. The getters carry the column
 * mapping. The index over service id and both dates suits finding the questionnaires of a service
 * that are active on a given day. Beyond the columns, getBriefingFile derives the path of a PDF
 * briefing from the row id. Question rows point back here through their questionaire id.
 */
package com.ge.s24.domain;

import com.ge.s24.util.Directory;
import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.io.File;
import java.util.Date;

@Table(name = "QUESTIONAIRE")
@Indexes({ @Index(columns = { "service_id", "active_from", "active_to" }, name = "QUESTIONAIRE_service") })
public class Questionaire extends AbstractDomain {

    private static final long serialVersionUID = 1L;

    private Date activeFrom;

    private Date activeTo;

    private String info;

    private String name;

    private Long questionaireIdParent;

    private Long serviceId;

    private String type;

    // The five one-digit columns dispo, retoure, stock, photo and signature all start at 0. This
    // keeps their non-nullable columns filled when a new instance is built without setting them.
    private Integer dispo = 0;

    private Integer retoure = 0;

    private Integer stock = 0;

    private Integer photo = 0;

    private Integer signature = 0;

    // Primitive booleans default to false and can never be null, which matches their required
    // columns.
    private boolean clientVisible;

    private boolean prefill;

    public File getBriefingFile() {
        // Builds the file name from the id plus .pdf inside the briefings directory. Creating a
        // File does not touch the disk, so the file may not exist and callers should check before
        // reading it.
        final File dir = Directory.getQuestionaireBriefings();
        return new File(dir, getId() + ".pdf");
    }

    // Only the date part is stored for both ends of the active range.
    @Column(name = "ACTIVE_FROM", nullable = false)
    @Temporal(TemporalType.DATE)
    public Date getActiveFrom() {
        return activeFrom;
    }

    @Column(name = "ACTIVE_TO", nullable = false)
    @Temporal(TemporalType.DATE)
    public Date getActiveTo() {
        return activeTo;
    }

    @Column(name = "DISPO", nullable = false, precision = 1)
    public Integer getDispo() {
        return dispo;
    }

    @Column(name = "INFO", length = 1000)
    public String getInfo() {
        return info;
    }

    // Names are limited to 50 characters and info to 1000.
    @Column(name = "NAME", length = 50, nullable = false)
    public String getName() {
        return name;
    }

    @Column(name = "PHOTO", nullable = false, precision = 1)
    public Integer getPhoto() {
        return photo;
    }

    @Column(name = "QUESTIONAIRE_ID_PARENT", nullable = false, precision = 16)
    public Long getQuestionaireIdParent() {
        return questionaireIdParent;
    }

    @Column(name = "RETOURE", nullable = false, precision = 1)
    public Integer getRetoure() {
        return retoure;
    }

    @Column(name = "SERVICE_ID", nullable = false, precision = 16)
    public Long getServiceId() {
        return serviceId;
    }

    @Column(name = "SIGNATURE", nullable = false, precision = 1)
    public Integer getSignature() {
        return signature;
    }

    @Column(name = "STOCK", nullable = false, precision = 1)
    public Integer getStock() {
        return stock;
    }

    @Column(name = "TYPE", length = 20, nullable = false)
    public String getType() {
        return type;
    }

    @Column(name = "CLIENT_VISIBLE", nullable = false)
    public boolean isClientVisible() {
        return clientVisible;
    }

    @Column(name = "PREFILL", nullable = false)
    public boolean isPrefill() {
        return prefill;
    }

    public void setActiveFrom(Date activeFrom) {
        this.activeFrom = activeFrom;
    }

    public void setActiveTo(Date activeTo) {
        this.activeTo = activeTo;
    }

    public void setClientVisible(boolean clientVisible) {
        this.clientVisible = clientVisible;
    }

    public void setDispo(Integer dispo) {
        this.dispo = dispo;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(Integer photo) {
        this.photo = photo;
    }

    public void setPrefill(boolean prefill) {
        this.prefill = prefill;
    }

    public void setQuestionaireIdParent(Long questionaireIdParent) {
        this.questionaireIdParent = questionaireIdParent;
    }

    public void setRetoure(Integer retoure) {
        this.retoure = retoure;
    }

    public void setServiceId(Long serviceId) {
        this.serviceId = serviceId;
    }

    public void setSignature(Integer signature) {
        this.signature = signature;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public void setType(String type) {
        this.type = type;
    }
}
