/*
 * Holds the outcome of a card transaction and turns it into a printable receipt. Setters fill the
 * data. getPrinterTicket then calls getTicket, which makes sure the raw response starts with
 * merchant lines, strips printer control sequences, and joins a header, a signature body and a
 * footer. The isCopy and isDuplicate flags, together with the signature type and the transaction
 * type, choose which signature area and which recipient line ("for the customer" or "for the
 * establishment") appear. The reading type decides whether a contactless icon is added.
 */
package com.braroto.tpvmobile.connection;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braroto.TpvMobileBraroto.R;
import com.braroto.tpvmobile.dll.AccesoDLL;
import com.braroto.tpvmobile.dll.DatosComercioDll;
import com.braroto.tpvmobile.print.PrintTicket;

import java.math.BigDecimal;
import java.util.Date;

public class TransactionResult {

	private TransactionType type;
	private String logoName = "braroto_logo";
	private ResultType result;
	private BigDecimal amount;
	private TransactionCurrency currency;
	private ReadingType readingType;
	private String reference;
	private String authorizationCode;
	private String merchantName;
	private String merchantNumber;
	private String cardPAN;
	private String cardCardholderName;
	private String cardAID;
	private String cardAIDLabel;
	private String authorizedCenter;
	private String transactionCenter;
	private Date datetime;
	private int error;
	private String extraScreenData;
	private String serialNumber;

	private SignatureType signatureType;
	private Boolean requireSignature;
	private Bitmap signature;
	/**
	 * Read by getSignature(String) to add empty rows under the signature label. It is separate
	 * from the isDuplicate argument passed to getPrinterTicket.
	 */
	private boolean duplicate = false;

	/** ticket raw info. */
	private String rawResponse;
	private String rawScreenData;

	/**
	 * One empty bordered row. It is appended six times under a signature label when the duplicate
	 * field is set.
	 */
	public static final String DUPLICATE_EMPTY_SPACE = "\n|                              |";
	public static final String TXT_PARA_EL_CLIENTE = "      - PARA EL CLIENTE -\n";
	public static final String TXT_PARA_EL_ESTABLECIMIENTO = "   - PARA EL ESTABLECIMIENTO -\n";
	public static final String TXT_COPIA = "          - (COPIA) -\n";

	public boolean isDuplicate() {
		return duplicate;
	}

	public void setDuplicate(boolean duplicate) {
		this.duplicate = duplicate;
	}

	public Bitmap getSignature() {
		return signature;
	}

	public void setSignature(Bitmap signature) {
		this.signature = signature;
	}

	public ResultType getResult() {
		return result;
	}

	public void setResult(ResultType result) {
		this.result = result;
	}

	public SignatureType getSignatureType() {
		return signatureType;
	}

	public void setSignatureType(SignatureType signatureType) {
		this.signatureType = signatureType;
	}

	public TransactionType getType() {
		return type;
	}

	public void setType(TransactionType type) {
		this.type = type;
	}

	public ReadingType getReadingType() {
		return readingType;
	}

	public void setReadingType(ReadingType readingType) {
		this.readingType = readingType;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getMerchantNumber() {
		return merchantNumber;
	}

	public void setMerchantNumber(String merchantNumber) {
		this.merchantNumber = merchantNumber;
	}

	public String getCardCardholderName() {
		return cardCardholderName;
	}

	public void setCardCardholderName(String cardCardholderName) {
		this.cardCardholderName = cardCardholderName;
	}

	public String getCardAID() {
		return cardAID;
	}

	public void setCardAID(String cardAID) {
		this.cardAID = cardAID;
	}

	public String getCardAIDLabel() {
		return cardAIDLabel;
	}

	public void setCardAIDLabel(String cardAIDLabel) {
		this.cardAIDLabel = cardAIDLabel;
	}

	public String getAuthorizedCenter() {
		return authorizedCenter;
	}

	public void setAuthorizedCenter(String authorizedCenter) {
		this.authorizedCenter = authorizedCenter;
	}

	public TransactionCurrency getCurrency() {
		return currency;
	}

	public void setCurrency(TransactionCurrency currency) {
		this.currency = currency;
	}

	public Date getDatetime() {
		return datetime;
	}

	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getCardPAN() {
		return cardPAN;
	}

	public void setCardPAN(String cardPAN) {
		this.cardPAN = cardPAN;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public Boolean getRequireSignature() {
		return requireSignature;
	}

	public void setRequireSignature(Boolean requireSignature) {
		this.requireSignature = requireSignature;
	}

	public String getRawResponse() {
		return rawResponse;
	}

	public void setRawResponse(String rawResponse) {
		this.rawResponse = rawResponse;
	}

	public String getRawScreenData() {
		return rawScreenData;
	}

	public void setRawScreenData(String rawScreenData) {
		this.rawScreenData = rawScreenData;
	}

	public String getLogoName() {
		return logoName;
	}

	public void setLogoName(String logoName) {
		this.logoName = logoName;
	}

	/**
	 * Returns the primitive field boxed, so the result is never null and is 0 until setError is
	 * called.
	 */
	public Integer getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getTransactionCenter() {
		return transactionCenter;
	}

	public void setTransactionCenter(String transactionCenter) {
		this.transactionCenter = transactionCenter;
	}

	public String getExtraScreenData() {
		return extraScreenData;
	}

	public void setExtraScreenData(String extraScreenData) {
		this.extraScreenData = extraScreenData;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * Puts header plus body into the content text and the footer into its own slot, then sets the
	 * signature and logos. As a side effect it rewrites rawResponse through getTicket. It reaches
	 * AccesoDLL only when that response lacks the "CCA: " prefix.
	 */
	public PrintTicket getPrinterTicket(Activity activity, boolean isCopy, boolean isDuplicate) {
		final String[] messages = getTicket(isCopy, isDuplicate);
		final PrintTicket ticket = new PrintTicket();
		ticket.setContentText(messages[0] + messages[1]);
		ticket.setFooter(messages[2]);
		// Only these four contactless reading types get the icon, which is decoded from resources
		// and scaled down by scaleBitmap.
		if (ReadingType.CONTACTLESS_MAGSTRIPE == getReadingType()
				|| ReadingType.CONTACTLESS_CHIP == getReadingType()
				|| ReadingType.CONTACTLESS_EMV == getReadingType()
				|| ReadingType.CONTACTLESS_NFC == getReadingType()) {
			final Bitmap logoTmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.nfc_icon_20579);
			final Bitmap logoContactless = scaleBitmap(logoTmp);
			ticket.setRequireLogoContactless(true);
			ticket.setLogoContactless(logoContactless);
		}

		// For duplicates, the stored bitmap goes only to the part its signer keeps: the original
		// for client signatures and the copy for merchant signatures. A merchant-signed duplicate
		// original, for example, requires no signature.
		if (isDuplicate) {
			if (getSignature() != null && ((getSignatureType() == SignatureType.REQUEST_SIGNATURE_CLIENT && !isCopy)
					|| (getSignatureType() == SignatureType.REQUEST_SIGNATURE_MERCHANT && isCopy))) {
				ticket.setRequireSignature(true);
				ticket.setSignatureBitmap(getSignature());
			} else {
				ticket.setRequireSignature(false);
			}
		} else if (getSignature() != null && !isCopy) {
			ticket.setRequireSignature(true);
			ticket.setSignatureBitmap(getSignature());
		} else if ((getSignatureType() == SignatureType.REQUEST_SIGNATURE_CLIENT || getSignatureType() == SignatureType.REQUEST_SIGNATURE_MERCHANT) && !isCopy) {
			ticket.setRequireSignature(true);
		} else {
			ticket.setRequireSignature(false);
		}
		// The merchant logo is decoded on every call and set whatever the reading type.
		final Bitmap logoMerchant = BitmapFactory.decodeResource(activity.getResources(), R.drawable.braroto_logo);
		ticket.setLogoBitmap(logoMerchant);
		return ticket;
	}

	/**
	 * If the response already contains the prefix it is only cleaned, so a second call (first the
	 * original, then the copy) does not stack the header again. Otherwise three merchant fields
	 * from AccesoDLL are cleaned, trimmed and prepended one per line. A null response becomes an
	 * empty string after them.
	 */
	private String[] getTicket(boolean isCopy, boolean isDuplicate) {
		if (getRawResponse() != null && getRawResponse().contains("CCA: ")) {
			setRawResponse(replaceUnicodeChars(getRawResponse()));
		} else {
			final DatosComercioDll datosComercio = AccesoDLL.obtenerDatosComercioDll();

			setRawResponse("CCA: " + replaceUnicodeChars(datosComercio.getStrCentAutorizado()).trim() + "\n"
					+ replaceUnicodeChars(datosComercio.getStrNombreComercio()).trim() + "\n"
					+ replaceUnicodeChars(datosComercio.getStrLocalidadComercio()).trim() + "\n"
					+ replaceUnicodeChars(getRawResponse()));
		}
		return getTicket(getRawResponse(), isCopy, isDuplicate);
	}

	/**
	 * Obtains the information in form of an array of strings that represents the ticket.
	 * @return an array of strings composed by the header, the body and the footer.
	 */
	private String[] getTicket(String message, boolean isCopy, boolean isDuplicate) {
		// Index 0 is the header, 1 the signature body and 2 the footer. getPrinterTicket joins the
		// first two.
		final String[] ticketMessages = new String[3];
		ticketMessages[0] = getTicketHeader(message);
		ticketMessages[1] = getTicketBody(isCopy, isDuplicate);
		ticketMessages[2] = getTicketFooter(isCopy, isDuplicate);
		return ticketMessages;
	}

	/**
	 * Obtains the header of the ticket.
	 * @return the message followed by the card AID and its label, when an AID is present.
	 */
	private String getTicketHeader(String message) {
		String body = "";

		// A null or empty AID leaves the message unchanged.
		if (getCardAID() != null && !getCardAID().isEmpty()) {
			body += "\nAID: " + getCardAID() + "\n" + this.getCardAIDLabel() + "\n";
		}

		return message + body;
	}

	/**
	 * Obtains the footer of the ticket: for consultations only the copy mark is shown; otherwise it tells whether the
	 * receipt is "for the customer" or "for the establishment", depending on who has to sign and on the kind of receipt.
	 * @return the footer of the ticket.
	 */
	private String getTicketFooter(boolean isCopy, boolean isDuplicate) {
		String footer = "";
		// Query, close-session and balance-check types skip the recipient line and keep only the
		// copy mark.
		if (!isOtherOperation()) {
			// Client signs the original: with isCopy=false and isDuplicate=false this yields a
			// dash rule followed by the establishment line.
			if ((SignatureType.REQUEST_SIGNATURE_CLIENT == getSignatureType()) && (!isCopy) && (!isDuplicate)) {
				footer += TXT_PARA_EL_ESTABLECIMIENTO;
				footer = "--------------------------------\n" + footer;
			} else if ((SignatureType.REQUEST_SIGNATURE_CLIENT == getSignatureType()) && isCopy) {
				footer += TXT_PARA_EL_CLIENTE;
			} else if ((SignatureType.REQUEST_SIGNATURE_MERCHANT == getSignatureType()) && (!isDuplicate && !isCopy)
					|| (SignatureType.REQUEST_SIGNATURE_MERCHANT == getSignatureType()) && (isDuplicate && isCopy)) {
				footer += TXT_PARA_EL_CLIENTE;
				footer = "--------------------------------\n" + footer;
			} else if ((SignatureType.REQUEST_SIGNATURE_MERCHANT != getSignatureType() || isCopy)
					&& (SignatureType.REQUEST_SIGNATURE_MERCHANT != getSignatureType() || isDuplicate)) {
				if (isRefundableOperation()) {
					footer += isCopy ? TXT_PARA_EL_CLIENTE : TXT_PARA_EL_ESTABLECIMIENTO;
				} else {
					footer += isCopy ? TXT_PARA_EL_CLIENTE : TXT_PARA_EL_ESTABLECIMIENTO;
				}
			} else {
				footer += TXT_PARA_EL_ESTABLECIMIENTO;
			}
		}
		// Any copy or duplicate gets the copy mark after a newline, consultations included.
		footer += isDuplicate || isCopy ? "\n" + TXT_COPIA : "";

		return footer;
	}

	/**
	 * Obtains the body of the ticket: for consultations nothing is shown; otherwise it shows the signature area of the
	 * client on its original receipts, or of the establishment on its original receipt and on the duplicate copy.
	 * @return the body of the ticket.
	 */
	private String getTicketBody(boolean isCopy, boolean isDuplicate) {
		String body = "";
		if (!isOtherOperation()) {
			// The client signature area goes on every non-copy, duplicate or not, which matches
			// the footer branches above.
			if ((SignatureType.REQUEST_SIGNATURE_CLIENT == getSignatureType()) && !isCopy) {
				body += getSignature("CLIENTE");
			} else if ((SignatureType.REQUEST_SIGNATURE_MERCHANT == getSignatureType()) && (!isDuplicate && !isCopy)
					|| (SignatureType.REQUEST_SIGNATURE_MERCHANT == getSignatureType()) && (isDuplicate && isCopy)) {
				body += getSignature("ESTABLECIMIENTO");
			}

		}

		return body;
	}

	private boolean isOtherOperation() {
		// Types treated as consultations, which get neither a signature area nor a recipient line.
		return getType() == TransactionType.QUERY || getType() == TransactionType.CLOSE_SESSION || getType() == TransactionType.PREPAID_CHECK_BALANCE;
	}

	private boolean isRefundableOperation() {
		return getType() == TransactionType.REVERSAL || getType() == TransactionType.REFUND || getType() == TransactionType.PREAUTHORIZATION_CANCELLATION;
	}

	/**
	 * Builds the label line with a dash rule below it, indented more for CLIENTE than for any
	 * other signer. It checks the duplicate field, not the flag passed through getTicket, to
	 * decide whether to add six empty bordered rows.
	 */
	private String getSignature(String signer) {
		final String whiteSpace = signer.contentEquals("CLIENTE") ? "       " : "   ";
		final String theSignature = "\n" + whiteSpace + "- FIRMA " + signer + " -\n--------------------------------";
		return isDuplicate() ? theSignature + DUPLICATE_EMPTY_SPACE + DUPLICATE_EMPTY_SPACE + DUPLICATE_EMPTY_SPACE + DUPLICATE_EMPTY_SPACE
				+ DUPLICATE_EMPTY_SPACE + DUPLICATE_EMPTY_SPACE : theSignature;
	}

	/**
	 * A null input gives an empty string, so callers can concatenate without checks. The
	 * replacements run in order and each one removes every occurrence.
	 */
	public static String replaceUnicodeChars(String line) {
		if (line == null) {
			return "";
		}
		line = line.replace("\u0011", "");//DC1
		line = line.replace("\u0018" + "0", "");//CAN 0
		line = line.replace("\u0018" + "1", "");//CAN 1
		line = line.replace("\u0018" + "2", "");//CAN 2
		line = line.replace("" + (char) 15 + (char) 67 + (char) 14 + "", "");
		line = line.replace("" + (char) 15 + "E" + (char) 14 + "", "");
		line = line.replace("" + (char) 15 + "B" + (char) 14 + "", "");
		line = line.replace("" + (char) 15 + "A" + (char) 14 + "", "");
		line = line.replace("" + (char) 15 + "L" + (char) 14 + "", "");
		line = line.replace("" + (char) 12 + "", "");
		line = line.replace("" + (char) 27 + (char) 83 + (char) 67, "");   //Chars for font altura
		line = line.replace("" + (char) 27 + "" + (char) 72 + "", "");//chars para cambiar font
		line = line.replace("" + (char) 27 + "" + (char) 76 + "", "");//chars para cambiar font
		line = line.replace("" + (char) 28 + "", "");
		line = line.replace("" + (char) 13 + "", "");
		// Each non-overlapping run of four newlines shrinks to two, scanning left to right; six
		// newlines, for example, become four.
		line = line.replace("\n\n\n\n", "\n\n");
		return line;
	}

	/**
	 * Both sides are scaled to 20% and truncated with filtering off, so a 512x512 image becomes
	 * 102x102.
	 */
	private static Bitmap scaleBitmap(Bitmap myBitmap) {
		final double heightResize = 0.20;
		final double sizeResize = 0.2;
		return Bitmap.createScaledBitmap(myBitmap, (int) (myBitmap.getWidth() * sizeResize), (int) (myBitmap.getHeight() * heightResize), false);
	}
}
