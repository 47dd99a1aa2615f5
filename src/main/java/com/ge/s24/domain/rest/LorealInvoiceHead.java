/*
 * Holds the header data of one invoice as a plain bean: identifiers, invoice, visit and delivery
 * dates, net and gross totals, up to six parcel references and a logistic name. Besides the getter
 * and setter pairs, it derives two values: whether a logistic name is present, and the gross total
 * parsed from its text form into a two-decimal BigDecimal.
 */
package com.ge.s24.domain.rest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;

public class LorealInvoiceHead {
	
	private long id;
	private String invoiceNum;
	private String invoiceType;
	private Date invoiceDate;
	private Date visitDate;
	private Date deliveryDate;
	/**
	 * Gross total kept as text; getTotalPriceGrossFixedNumber turns it into a number, while
	 * totalPriceGross is a separate field with its own setter.
	 */
	private String totalPriceGrossFixed;
	private BigDecimal totalPriceNet;
	private BigDecimal totalPriceGross;
	private String ediNum;
	private int positions;
	private String deliveryNum;
	private String parcel1;
	private String parcel2;
	private String parcel3;
	private String parcel4;
	private String parcel5;
	private String parcel6;
	private String sigId;
	/**
	 * Boxed Long so it can be null, unlike id, which is a primitive long and defaults to 0.
	 */
	private Long placeId;	
	private String logisticName;
	private String division;
	

	/**
	 * True only when the logistic name is non-null and not empty; an empty string counts as
	 * absent, just like null.
	 */
	public boolean showLogistic()
	{
		return checkLogisticName();
	}
	
	private boolean checkSigId(){
		return getSigId() != null &&  !getSigId().isEmpty() ;
	}
	
	
	
	private boolean checkLogisticName()
	{
		return getLogisticName() != null && !getLogisticName().isEmpty();
	}
	
	/**
	 * Tries a plain BigDecimal parse first, which accepts forms like "12.5" or "-3E2". On
	 * NumberFormatException it falls back to DecimalFormat, whose grouping and decimal separators
	 * come from the default locale. Either way the value is rounded half-up to two places, so
	 * "12.345" becomes 12.35. Text that neither parser accepts raises a ParseException and yields
	 * BigDecimal.ZERO, which keeps scale 0.
	 */
	public BigDecimal getTotalPriceGrossFixedNumber(){
		BigDecimal result;
		
		try
		{
			DecimalFormat df = new DecimalFormat("#,##0.##");
			String stringValue = getTotalPriceGrossFixed();
			
			try
			{
				result = new BigDecimal(stringValue);
			}
			catch(NumberFormatException e)
			{
				// DecimalFormat.parse reads the longest valid prefix, so any text after the number
				// is ignored. The result passes through a double and carries binary rounding,
				// which the following setScale trims. For example, with comma grouping and point
				// decimals, "1,234.5" parses to 1234.5 and becomes 1234.50.
				result = new BigDecimal(df.parse(stringValue).doubleValue());
			}
			
			result = result.setScale(2, RoundingMode.HALF_UP);
		}
		catch (ParseException e)
		{
			result = BigDecimal.ZERO;
		}
		
		return result;
	}
	
	
	public Date getDeliveryDate() {
		return deliveryDate;
	}
	public String getDeliveryNum() {
		return deliveryNum;
	}
	public String getDivision() {
		return division;
	}
	public String getEdiNum() {
		return ediNum;
	}
	public long getId() {
		return id;
	}
	public Date getInvoiceDate() {
		return invoiceDate;
	}
	public String getInvoiceNum() {
		return invoiceNum;
	}
	public String getInvoiceType() {
		return invoiceType;
	}
	public String getLogisticName() {
		return logisticName;
	}
	public String getParcel1() {
		return parcel1;
	}
	public String getParcel2() {
		return parcel2;
	}
	public String getParcel3() {
		return parcel3;
	}
	public String getParcel4() {
		return parcel4;
	}
	public String getParcel5() {
		return parcel5;
	}
	public String getParcel6() {
		return parcel6;
	}
	public Long getPlaceId() {
		return placeId;
	}
	public int getPositions() {
		return positions;
	}
	public String getSigId() {
		return sigId;
	}
	public BigDecimal getTotalPriceGross() {
		return totalPriceGross;
	}
	public String getTotalPriceGrossFixed() {
		return totalPriceGrossFixed;
	}
	public BigDecimal getTotalPriceNet() {
		return totalPriceNet;
	}
	public Date getVisitDate() {
		return visitDate;
	}
	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}
	public void setDeliveryNum(String deliveryNum) {
		this.deliveryNum = deliveryNum;
	}
	public void setDivision(String division) {
		this.division = division;
	}
	public void setEdiNum(String ediNum) {
		this.ediNum = ediNum;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}
	public void setInvoiceNum(String invoiceNum) {
		this.invoiceNum = invoiceNum;
	}
	public void setInvoiceType(String invoiceType) {
		this.invoiceType = invoiceType;
	}
	public void setLogisticName(String logisticName) {
		this.logisticName = logisticName;
	}
	public void setParcel1(String parcel1) {
		this.parcel1 = parcel1;
	}
	public void setParcel2(String parcel2) {
		this.parcel2 = parcel2;
	}
	public void setParcel3(String parcel3) {
		this.parcel3 = parcel3;
	}
	public void setParcel4(String parcel4) {
		this.parcel4 = parcel4;
	}
	public void setParcel5(String parcel5) {
		this.parcel5 = parcel5;
	}
	public void setParcel6(String parcel6) {
		this.parcel6 = parcel6;
	}
	public void setPlaceId(Long placeId) {
		this.placeId = placeId;
	}
	public void setPositions(int positions) {
		this.positions = positions;
	}
	public void setSigId(String sigId) {
		this.sigId = sigId;
	}
	public void setTotalPriceGross(BigDecimal totalPriceGross) {
		this.totalPriceGross = totalPriceGross;
	}
	public void setTotalPriceGrossFixed(String totalPriceGrossFixed) {
		this.totalPriceGrossFixed = totalPriceGrossFixed;
	}
	public void setTotalPriceNet(BigDecimal totalPriceNet) {
		this.totalPriceNet = totalPriceNet;
	}
	public void setVisitDate(Date visitDate) {
		this.visitDate = visitDate;
	}

	/**
	 * Returns only the invoice number, which may be null, so list or debug output shows each
	 * invoice by its number.
	 */
	@Override
	public String toString() {
		return invoiceNum;
	}
}
