package com.braroto.tpvmobile.connection.operation.model;

import java.math.BigDecimal;
import java.util.Date;

public class Receipt {

	private BigDecimal amount = BigDecimal.ZERO;

	private String transmitterNumber = "";

	private String transmitterSuffix = "";

	private String paymentIdentifier = "";

	private String paymentReference = "";

	private String voucherNumber = "";

	private Date receiptDate;

	private String documentCode = "";

	private String expedientNumber = "";

	private String especificData = "";

	private char mode = '\u0001';

	private DocumentType documentType = DocumentType.CIF;

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getTransmitterNumber() {
		return transmitterNumber;
	}

	public void setTransmitterNumber(String transmitterNumber) {
		this.transmitterNumber = transmitterNumber;
	}

	public String getTransmitterSuffix() {
		return transmitterSuffix;
	}

	public void setTransmitterSuffix(String transmitterSuffix) {
		this.transmitterSuffix = transmitterSuffix;
	}

	public String getPaymentIdentifier() {
		return paymentIdentifier;
	}

	public void setPaymentIdentifier(String paymentIdentifier) {
		this.paymentIdentifier = paymentIdentifier;
	}

	public String getPaymentReference() {
		return paymentReference;
	}

	public void setPaymentReference(String paymentReference) {
		this.paymentReference = paymentReference;
	}

	public String getVoucherNumber() {
		return voucherNumber;
	}

	public void setVoucherNumber(String voucherNumber) {
		this.voucherNumber = voucherNumber;
	}

	public Date getReceiptDate() {
		return receiptDate;
	}

	public void setReceiptDate(Date receiptDate) {
		this.receiptDate = receiptDate;
	}

	public String getDocumentCode() {
		return documentCode;
	}

	public void setDocumentCode(String documentCode) {
		this.documentCode = documentCode;
	}

	public String getExpedientNumber() {
		return expedientNumber;
	}

	public void setExpedientNumber(String expedientNumber) {
		this.expedientNumber = expedientNumber;
	}

	public String getEspecificData() {
		return especificData;
	}

	public void setEspecificData(String especificData) {
		this.especificData = especificData;
	}

	public char getMode() {
		return mode;
	}

	public void setMode(char mode) {
		this.mode = mode;
	}

	public DocumentType getDocumentType() {
		return documentType;
	}

	public void setDocumentType(DocumentType documentType) {
		this.documentType = documentType;
	}

}
