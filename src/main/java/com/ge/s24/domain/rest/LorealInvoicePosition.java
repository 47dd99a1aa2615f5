/*
 * Plain bean for one line item of an invoice: gross and net price, EAN, number, name, quantity and
 * quantity change, linked to its head by a nullable id. It also builds two text forms of the line
 * for display.
 */
package com.ge.s24.domain.rest;

import java.math.BigDecimal;

public class LorealInvoicePosition {
	private BigDecimal priceGross;
	private BigDecimal priceNet;
	private String ean;		
	private String num;
	private Long lorealInvoiceHeadId;	
	private String name;	
	private int amount;		
	private int amountChange;
	
	/**
	 * Builds "ean, num," then a line break, the name and a trailing line break; null fields appear
	 * as the word null through string concatenation.
	 */
	public String getDisplay()
	{
		return getEan() + ", " + getNum() + ",\n" + getName() + "\n"; 
	}

	@Override
	public String toString() {
		return name + " (" + ean + ")";
	}

	public int getAmount() {
		return amount;
	}

	public int getAmountChange() {
		return amountChange;
	}
	
	public String getEan() {
		return ean;
	}
	public Long getLorealInvoiceHeadId() {
		return lorealInvoiceHeadId;
	}
	public String getName() {
		return name;
	}
	public String getNum() {
		return num;
	}
	
	
	public BigDecimal getPriceGross() {
		return priceGross;
	}
	public BigDecimal getPriceNet() {
		return priceNet;
	}
	
	

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setAmountChange(int amountChange) {
		this.amountChange = amountChange;
	}

	public void setEan(String ean) {
		this.ean = ean;
	}

	/**
	 * Stores the value that getLorealInvoiceHeadId returns, even though its name differs from that
	 * getter's.
	 */
	public void setLorealInvoiceHead(Long lorealInvoiceHeadId) {
		this.lorealInvoiceHeadId = lorealInvoiceHeadId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setPriceGross(BigDecimal priceGross) {
		this.priceGross = priceGross;
	}

	public void setPriceNet(BigDecimal priceNet) {
		this.priceNet = priceNet;
	}

}
