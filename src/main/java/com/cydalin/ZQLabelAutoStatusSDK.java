/*
 * Accumulates the text commands and raw bytes that make up one label page in an in-memory buffer,
 * then sends that buffer to a printer port chosen by parsing a connection string (network,
 * Bluetooth or BLE, serial, USB, or a file in a directory). The public prn_ methods delegate to
 * private builders, and each builder appends to the shared buffer through writeCommand or
 * appendBytes. printPage flushes the buffer and resets it to null. prn_Connect must succeed before
 * printing. It opens the port, reads the device id and status, broadcasts the status as an Intent,
 * and starts a StatusMonitor thread. pollStatus keeps re-broadcasting status until prn_DisConnect
 * sets the shared static flag.
 */
package com.cydalin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.cydalin.common.BitmapPrintUtil;
import com.cydalin.common.CharsetConfig;
import com.cydalin.port.BlePort;
import com.cydalin.port.BluetoothPort;
import com.cydalin.port.FilePort;
import com.cydalin.port.PrinterPort;
import com.cydalin.port.SerialPort;
import com.cydalin.port.UsbPort;
import com.cydalin.port.WifiPort;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class ZQLabelAutoStatusSDK {

	/**
	 * Stays null until connect assigns a port; printPage, queryStopState, readStatus and
	 * readDeviceId return an error value instead of using a null port.
	 */
	private PrinterPort port = null;
	
	/**
	 * Pending page bytes in call order; null means nothing has been drawn since the last print.
	 */
	private byte[] buffer = null;

	/**
	 * These static fields are shared by every instance, so the last connection's id and status are
	 * what prn_GetDeviceID and broadcasts report.
	 */
	static String deviceId = "";
	
	static int status;
	
	static boolean connected = false;
	
	private boolean bleEnabled = true;

	/**
	 * Set by prn_DisConnect and cleared by prn_Connect; pollStatus checks it between reads to end
	 * its loop.
	 */
	static boolean disconnected = false;
	
	private Handler handler = null;
	
	private Context context = null;
	
	public ZQLabelAutoStatusSDK(Context ctx){
		context = ctx;
	}
	
	/**
	 * Only affects the next connect to a Bluetooth address, so it must be called before
	 * prn_Connect.
	 */
	public void EnableBLE(boolean enable){
		bleEnabled = enable;
	}
	
	/**
	 * Returns -5 on a malformed parameter; otherwise returns whatever port.open() returns. The
	 * local context comes from reflection and shadows the field set in the constructor, so ports
	 * get the application context while broadcasts use the constructor's.
	 */
	private int connect(String sPort){
		Context context = getAppContext();
		
		// Uppercasing lets a lowercase Bluetooth address match the A-F pattern below; file paths
		// are lowercased again in the last branch.
		String _sPort = sPort.toUpperCase().trim();
		Log.i("ZQLabelAutoStatusSDK", "Connect:" + _sPort);
		// Four dotted numbers, a colon and a port number, such as n.n.n.n:9100; everything after
		// the colon is parsed as the TCP port.
		if (Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}:\\d{1,5}").matcher(_sPort).matches()) {
			Log.i("ZQLabelAutoStatusSDK", "connect WIFI");
			int iIndex = _sPort.indexOf(':', 0);
			if(iIndex <= 0){
				Log.e("ZQLabelAutoStatusSDK", "Param Error");
				return -5;
			}
			String sIP = _sPort.substring(0, iIndex);
			int iPort = Integer.parseInt(_sPort.substring(iIndex + 1, _sPort.length()));
			port = new WifiPort(sIP, iPort);
		} else if (Pattern.compile("([0-9A-F]{2}:){5}[0-9A-F]{2}").matcher(_sPort).matches()) {
			// A BluetoothPort is built first only to ask isFlowControlled; when BLE is enabled and
			// it answers true, a BlePort replaces it.
			port = new BluetoothPort(context, _sPort);
			if(bleEnabled && port.isFlowControlled()){
				port = new BlePort(context, _sPort);
				Log.i("ZQLabelAutoStatusSDK", "connect BLE");
			}else{
				Log.i("ZQLabelAutoStatusSDK", "connect Bluetooth");
			}
		} else if (Pattern.compile("(TTY|S3C2410_SERIAL)\\w+:\\d+").matcher(_sPort).matches()) {
			Log.i("ZQLabelAutoStatusSDK", "connect Serial Port");
			int iIndex = _sPort.indexOf(':', 0);
			if(iIndex <= 0){
				Log.e("ZQLabelAutoStatusSDK", "Param Error");
				return -5;
			}
			// Restores the lowercase device name the uppercasing destroyed, e.g. "TTYS1:115200"
			// gives driver "ttyS1" at 115200 bps; the specific replacements run before the bare
			// "TTY" one.
			String driver = _sPort.substring(0, iIndex).replace("TTYUSB", "ttyUSB").replace("TTYS", "ttyS")
					.replace("TTYMT", "ttyMT").replace("S3C2410_SERIAL", "s3c2410_serial").replace("TTY", "tty");
			int iBps = Integer.parseInt(_sPort.substring(iIndex + 1, _sPort.length()));
			port = new SerialPort(driver, iBps);
		} else if (_sPort.lastIndexOf("USB") == 0) {
			Log.i("ZQLabelAutoStatusSDK", "connect USB");
			if (context == null)
			{
				Log.e("ZQLabelAutoStatusSDK", "Context is null");
				return -5;
			}
			// "USB0" opens index 0; "USB0:1234:5678" also passes vendor 1234 and product 5678,
			// parsed as decimal, and a fourth field adds a class index.
			String[] array = Pattern.compile(":").split(_sPort);
			int iIndex = Integer.parseInt(array[0].replace("USB", ""));
			if (array.length == 1) {
				port = new UsbPort(context, iIndex);
			} else if (array.length == 2) {
				int iVendorId = Integer.parseInt(array[1]);
				port = new UsbPort(context, iIndex, iVendorId);
			}else if(array.length == 3){
				int iVendorId = Integer.parseInt(array[1]);
				int iProductId = Integer.parseInt(array[2]);
				port = new UsbPort(context, iIndex, iVendorId, iProductId);
			}else if(array.length == 4){
				int iVendorId = Integer.parseInt(array[1]);
				int iProductId = Integer.parseInt(array[2]);
				int iClassIndex = Integer.parseInt(array[3]);
				port = new UsbPort(context, iIndex, iVendorId, iProductId, iClassIndex);
			}
		}else {
			// Any other string is treated as a directory, and the job is written to CydaLin.dat
			// inside it.
			_sPort = _sPort.toLowerCase();
			Log.i("ZQLabelAutoStatusSDK", String.format("Write to file:%s%sCydaLin.dat", _sPort, File.separator));
			File file = new File(_sPort, "CydaLin.dat");
			if (!file.exists()) {
				// When the file is not writable, the directory is chmod-ed through a shell before
				// creation, with the path quoted so it is passed as one word.
				if (!file.canWrite()) BitmapPrintUtil.execCommand("chmod 777 " + shellQuote(_sPort) + "\nexit\n");
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("ZQLabelAutoStatusSDK", "Param Error");
					return -5;
				}
			}
			port = new FilePort(_sPort);
		}
		
		return port.open();
	}

	/**
	 * Wraps the string in single quotes and turns each embedded quote into '\'' so the quote
	 * closes, is escaped and reopens; a'b becomes 'a'\''b'.
	 */
	private static String shellQuote(String s){
		return "'" + s.replace("'", "'\\''") + "'";
	}

	private int disconnect(){
		if(port != null){
			port.close();
		}
		return 0;
	}

	/**
	 * Appends the closing GAP-SENSE/FORM/PRINT lines, with PRINT90 when flip is 1, and then sends
	 * the whole buffer at once. Returns 0 when every byte was written, otherwise -2, and clears
	 * the buffer in both cases.
	 */
	private int printPage(int flip) {
		if (port == null)
			return -1;
		if(flip == 1){
			writeCommand(String.format("%s\r\n%s\r\n%s\r\n", "GAP-SENSE", "FORM", "PRINT90"));
		}else
		writeCommand(String.format("%s\r\n%s\r\n%s\r\n", "GAP-SENSE", "FORM", "PRINT"));
		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// When label.dat already exists in the public Downloads folder, it is overwritten with a
		// copy of the job before sending; write failures there are only logged.
		if((new File(file.getAbsolutePath(), "label.dat")).exists()){
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(String.format("%s%slabel.dat", file.getAbsolutePath(), File.separator));
				fileOutputStream.write(buffer);
				fileOutputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		int icount = buffer.length;
		int iRet = port.write(buffer);
		buffer = null;
		return iRet == icount ? 0 : -2;
    }
	
	private void drawBitmap(int x, int y, Bitmap bit){
		int width = bit.getWidth();
		int height = bit.getHeight();
		int printWidth = 832;
		Bitmap scaled;
		// images wider than 832 dots are scaled down keeping the aspect ratio
		if(width > 832){
			// For example, a 1000x500 image becomes 832x416, and 832 dots pack into 104 bytes per
			// row.
			scaled = Bitmap.createScaledBitmap(bit, 832, bit.getHeight() * 832 / bit.getWidth(), true);
			height = scaled.getHeight();
		}else{
			printWidth = width;
			scaled = bit;
		}
		// each row is padded to a multiple of 32 dots, one bit per dot
		int alignedWidth = (printWidth + 31) / 8 / 4 * 4 * 8;
		int widthInByte = alignedWidth / 8;
		byte[] data = new byte[alignedWidth * height / 8];
		int[] rgb = new int[8];
		for(int heightIndex = 0; heightIndex < height; heightIndex++){
			for(int widthIndex = 0; widthIndex < widthInByte; widthIndex++){
				for(int is = 0; is < 8; is++){
					int pixelX = widthIndex * 8 + is;
					int color;
					if(pixelX < printWidth)
						color = scaled.getPixel(pixelX, heightIndex);
					else
						color = 0;
					int alpha = Color.alpha(color);
					int red   = Color.red(color);
					int green = Color.green(color);
					int blue  = Color.blue(color);
					// A dot prints only if it is opaque and all three channels are under 128;
					// semi-transparent dark pixels stay white.
					if(color == Color.BLACK || (alpha == 255 && red < 128 && green < 128 && blue < 128)){
						rgb[is] = 1;
					}else
						rgb[is] = 0;
				}
				// The leftmost of the eight dots becomes the most significant bit.
				data[widthInByte * heightIndex + widthIndex] = (byte) (rgb[0] * 128 + rgb[1] * 64 + rgb[2] * 32
						+ rgb[3] * 16 + rgb[4] * 8 + rgb[5] * 4 + rgb[6] * 2 + rgb[7]);
			}
		}
		// The header carries bytes-per-row and row count; the raw bitmap bytes follow without
		// charset encoding, then CRLF ends the command.
		writeCommand(String.format("CG %d %d %d %d ", widthInByte, height, x, y));
		appendBytes(data);
		writeCommand("\r\n");
	}
	
	private void pageSetup(int pageHeight, int pageWidth){
		// Starts a new page block with the given height; the other numbers in the header are
		// fixed.
		writeCommand(String.format("! 0 200 200 %d 1\r\n", pageHeight));
		writeCommand(String.format("PAGE-WIDTH %d\r\n", pageWidth));
	}

	private void drawBarcode(int x, int y, String code, int codeType, int rotate, int width, int height){
		String sCommand = "BARCODE";
		// Rotation accepts either the index 1-3 or the angle in degrees.
		if(rotate == 1 || rotate == 90) sCommand = "BARCODE90";
		else if(rotate == 2 || rotate == 180) sCommand = "BARCODE180";
		else if(rotate == 3 || rotate == 270) sCommand = "VBARCODE";
		
		// Type 19 emits a multi-line PDF-417 block instead of a one-line barcode, and a width of 0
		// becomes an element width of 1.
		if(codeType == 19){
			int element_w = width == 0 ? 1 : width;
			writeCommand(String.format("%s PDF-417 %d %d XD %d YD %d\r\n%s\r\nENDPDF\r\n", sCommand, x, y, element_w, height, code));
			return;
		}
		
		String sBarcodeType = "";
		switch(codeType){
		case 0:
			sBarcodeType = "";
			break;
		case 1:
			sBarcodeType = "";
			break;
		case 2:
		case 39:
			sBarcodeType = "39";
			break;
		case 3:
		case 93:
			sBarcodeType = "93";
			break;
		case 4:
		case 128:
			sBarcodeType = "128";
			break;
		case 5:
			sBarcodeType = "CODABAR";
			break;
		case 6:
			sBarcodeType = "";
			break;
		case 7:
			sBarcodeType = "UPCA";
			break;
		case 8:
			sBarcodeType = "UPCE";
			break;
		case 9:
			sBarcodeType = "";
			break;
		case 10:
			sBarcodeType = "";
			break;
		case 11:
			sBarcodeType = "";
			break;
		case 12:
			sBarcodeType = "";
			break;
		case 13:
			sBarcodeType = "UPCA2";
			break;
		case 14:
			sBarcodeType = "UPCA5";
			break;
		case 15:
			sBarcodeType = "UPCE2";
			break;
		case 16:
			sBarcodeType = "UPCE5";
			break;
		case 17:
			sBarcodeType = "POSTNET";
			break;
		case 18:
			sBarcodeType = "";
			break;
		default:
			sBarcodeType = "";
			break;
		}
		// Codes without a mapping, and any unknown type, produce an empty type field in this line;
		// the field after the width is always 1.
		writeCommand(String.format("%s %s %d 1 %d %d %d %s\r\n", sCommand, sBarcodeType, width, height, x, y, code));
	}

	private void drawWatermark(int x, int y, String content, String fontSize, int fontType, int rotate, int pattern,
			int bright) {
		String sCommand = "";
		// Index 1 maps to a 270 suffix and 3 to 90, the reverse of the numeric order.
		if (rotate == 1)
			sCommand = "270";
		else if (rotate == 2)
			sCommand = "180";
		else if (rotate == 3)
			sCommand = "90";
		// Pattern is clamped to 100-107 and brightness to 0-4, so out-of-range values still
		// produce a valid command.
		if (pattern < 100) pattern = 100;
		else if(pattern > 107) pattern = 107;
		String watermark = "";
		watermark += String.format("PATTERN %d\r\n", pattern);
		
		if(bright < 0) bright = 0;
		else if(bright > 4) bright = 4;
		watermark += String.format("GRAY %d\r\n", bright);
		
		// Magnification is only emitted for font sizes 24, 55 and 32; the high nibble of fontType
		// sets one factor and the low nibble the other, each plus 1, so 0x12 gives SETMAG 2 3.
		if ((fontSize.equals("24") || fontSize.equals("55") || fontSize.equals("32")) && (fontType > 0)) {
			watermark += String.format("SETMAG %d %d\r\n", (fontType >> 4) + 1, (fontType & 0x0F) + 1);	
		}
		watermark += String.format("TEXT%s %s %d %d %d %s\r\n", sCommand, fontSize, fontType, x, y, content);
		// Magnification and pattern are reset after the text so later commands on the page print
		// normally.
		if ((fontSize.equals("24") || fontSize.equals("55") || fontSize.equals("32")) && (fontType > 0))
			watermark += String.format("SETMAG 0 0\r\n");
		watermark += String.format("PATTERN 0\r\n");
		writeCommand(watermark);
	}
	
	private void drawText(int x, int y, String content, String fontSize, int fontType, int rotate, 
			int bold, int underline, int reverse){
		String sCommand = "";
		if(rotate == 1) sCommand = "270";
		else if(rotate == 2) sCommand = "180";
		else if(rotate == 3) sCommand = "90";
		
		String front = "";
		// These six raw bytes go into the buffer before the text and carry the underline and
		// reverse values unchanged; the matching block after the text sends zeros so the effect
		// covers only this text.
		if(underline > 0 || reverse > 0){
			byte[] underLine = new byte[6];
			underLine[0] = 0x1C;
			underLine[1] = 0x2D;
			underLine[2] = (byte)underline;
			underLine[3] = 0x1D;
			underLine[4] = 0x42;
			underLine[5] = (byte)reverse;
			appendBytes(underLine);
		}
		
		if((fontSize.equals("24") || fontSize.equals("55") || fontSize.equals("32")) && fontType > 0){
			front = String.format("SETMAG %d %d\r\n", (fontType >> 4) + 1, (fontType & 0x0F) + 1);
		}
		// SETBOLD is always emitted, so bold 0 also switches off bolding left by an earlier call.
		String str = String.format("SETBOLD %d\r\nTEXT%s %s %d %d %d %s\r\n", bold, sCommand, fontSize, fontType, x, y, content);
		str = front + str;
		if((fontSize.equals("24") || fontSize.equals("55") || fontSize.equals("32")) && fontType > 0)
			str += String.format("SETMAG 0 0\r\n");
		writeCommand(str);

		if(underline > 0 || reverse > 0){
			byte[] underLine = new byte[6];
			underLine[0] = 0x1C;
			underLine[1] = 0x2D;
			underLine[2] = 0;
			underLine[3] = 0x1D;
			underLine[4] = 0x42;
			underLine[5] = 0;
			appendBytes(underLine);
		}
	}
	
	private void drawBarcodeText(String fontSize, int fontType, int offset){
		writeCommand(String.format("BARCODE-TEXT %s %d %d\r\n", fontSize, fontType, offset));
	}

	private void drawLine(int lineWidth, int x1, int y1, int x2, int y2){
		writeCommand(String.format("LINE %d %d %d %d %d\r\n", x1, y1, x2, y2, lineWidth));
	}
	
	private void drawBox(int lineWidth, int x1, int y1, int x2, int y2){
		writeCommand(String.format("BOX %d %d %d %d %d\r\n", x1, y1, x2, y2, lineWidth));
	}
	
	private void addCommand(String command){
		writeCommand(command);
	}
	
	/**
	 * Encodes with whatever charset CharsetConfig holds at call time, so SetCharacterSet only
	 * affects commands added after it. If encoding fails, the command is dropped and only a stack
	 * trace is printed.
	 */
	private void writeCommand(String command){
		byte[] bytes = null;
		try {
			bytes = command.getBytes(CharsetConfig.getCharset());
			if(buffer == null)
				buffer = bytes;
			else
				buffer = BitmapPrintUtil.mergeBytes(buffer, bytes);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private void appendBytes(byte[] data){
		if(buffer == null)
			buffer = data;
		else
			buffer = BitmapPrintUtil.mergeBytes(buffer, data);
	}

	private int setCharacterSet(String name){
		CharsetConfig.setCharset(name);
		
		return 0;
	}
	
	private void clearPage(){
		writeCommand("");
	}
	
	/**
	 * Each read waits up to 500 ms for three bytes. A frame counts only if its first byte is 2 and
	 * its third byte is the bitwise complement of the second. The status value is built from bits
	 * of the second byte: bit 0 adds 2, bit 1 adds 1, bit 2 adds 4 and bit 4 adds 32, so 0x05
	 * gives 6. Every valid frame is broadcast, even if unchanged.
	 */
	final void pollStatus(){
		byte[] b = new byte[4];
		while(!disconnected){
			int iBytes = port.read(b, 3, 500);
			if (iBytes == 3) {
				int iStatus = 0;
				if (	(b[0] & 255) == 2
						&&	(b[1] & 255) == (~b[2] & 255)) {
					if ((b[1] & 1) == 1) iStatus = 2;
					if ((b[1] & 2) == 2) iStatus ++;
					if ((b[1] & 4) == 4) iStatus += 4;
					if ((b[1] & 16) == 16) iStatus += 32;
					status = iStatus;
					broadcastStatus();
				}
			}
		}
	}
	
	private int queryStopState(){
		if(port == null)
			return -1;
		byte[] b = new byte[]{};
		int iCount = port.write(b);
		if(iCount != 2){
			return -1;
		}else
			return 0;
	}
	
	private int readStatus(){
		int iStatus = -1;
		if(port == null)
			return iStatus;
		byte[] b = new byte[4];
		iStatus = 0;
		// Stale input is discarded first so that bytes from the status loop are not parsed as this
		// reply.
		port.discardInput();
		port.write(new byte[]{});
		int iBytes = port.read(b, 4, 500);
		if (iBytes != 4) return -1;

		// A reply starting with 0x13 adds 8 and skips the header check. Any other reply must be
		// 0x1D, 0x99, x, 0xFF or the method returns -2. Byte 2 then uses the same bit weights as
		// pollStatus.
		if (b[0] == 0x13) iStatus += 8;
		else if(	(b[0] & 255) != 0x1D
			 	||	(b[1] & 255) != 0x99
				||	(b[3] & 255) != 255) {
			return -2;
		}
		if((b[2] & 1) == 1) iStatus+=2;
		if((b[2] & 2) == 2) iStatus++;
		if((b[2] & 4) == 4) iStatus+=4;
		if((b[2] & 16) == 16) iStatus+=32;
		
		return iStatus;
	}
	
	private String readDeviceId(){
		if(port == null)
			return "";
		byte[] b = new byte[]{0x1D, 0x49, 0x43};
		int iCount = port.write(b);
		if(iCount != 3){
			return "";
		}

		byte[] idBytes = new byte[6];
		iCount = port.read(idBytes, 6, 1000);
		// A valid reply starts with '_'. The text is taken from byte 1 up to but not including the
		// last byte received, so a six-byte reply '_','A','B','C','D',x yields "ABCD".
		if(iCount == 2 && idBytes[0]=='_' && idBytes[1] == 0) return "";
		if(idBytes[0] != '_') {
			return "";
		}

		String readText = "";
		for (int i = 1;i < iCount-1;i++) {
			readText += String.format("%c", idBytes[i]);
		}
		return readText;
	}
	
	private void broadcastStatus(){
		Intent intent = new Intent("LabelJSONSDK");
		// setAction replaces the action given to the constructor, so receivers must filter on this
		// action string; the status travels in the "Status" int extra.
		intent.setAction("com.cydalin.LabelJSONSDK.PRINTER_STATUS");
		intent.putExtra("Status", status);
		if(context != null){
			context.sendBroadcast(intent);
		}
		else{
			Log.e("ZQLabelAutoStatusSDK", "context is null:" + status);
		}
	}
	
	public String SDK_Version() {
		return "1.1";
	}
	
	public int SetCharacterSet(String name){
		return setCharacterSet(name);
	}
	
	public void prn_PageSetup(int pageHeight, int pageWidth){
		pageSetup(pageHeight, pageWidth);
	}
	
	public void prn_DrawLine(int lineWidth, int x1, int y1, int x2, int y2){
		drawLine(lineWidth, x1, y1, x2, y2);
	}
	
	public void prn_DrawText(int x, int y, String content, String fontSize, int fontType, int rotate, 
			int bold, int underline, int reverse){
		drawText(x, y, content, fontSize, fontType, rotate, bold, underline, reverse);
	}
	
	public void prn_DrawWatermark(int x, int y, String content, String fontSize, int fontType, int rotate, int pattern, int bright){
		drawWatermark(x, y, content, fontSize, fontType, rotate, pattern, bright);
	}
	
	public void prn_DrawBarcode(int x, int y, String code, int codeType, int rotate, int width, int height){
		drawBarcode(x, y, code, codeType, rotate, width, height);
	}
	
	public void prn_DrawBarcodeText(String fontSize, int fontType, int offset){
		drawBarcodeText(fontSize, fontType, offset);
	}
	
	public void prn_DrawBox(int lineWidth, int x1, int y1, int x2, int y2){
		drawBox(lineWidth, x1, y1, x2, y2);
	}
	
	public void prn_DrawInverseLine(int startX, int startY, int endX, int endY){
		my_DrawInverseLine(startX, startY, endX, endY);
	}
	
	public void prn_PrintBitmap(int x, int y, Bitmap bit){
		drawBitmap(x, y, bit);
	}
	
	public void prn_PageClear(){
		clearPage();
	}
	
	public int prn_PagePrint(int flip){
		return printPage(flip);
	}
	
	public int prn_Connect(String sPort){
		int iRet = connect(sPort);
		// Setup runs only when the port opened with result 0. The device id is read before the
		// status, and the initial status is broadcast before the monitor thread starts.
		if(iRet == 0 && !connected){
			disconnected = false;
			deviceId = readDeviceId();
			status = readStatus();
			broadcastStatus();
			handler = new Handler();
			new Thread(new StatusMonitor(this)).start();
		}
		
		return iRet;
	}
	
	public int prn_PrinterStop(){
		return queryStopState();
	}
	
	public void my_DrawInverseLine(int startX, int startY, int endX, int endY){
		writeCommand(String.format("INVERSE-LINE %d %d %d %d %d\r\n", startX, startY, endX, startY, endY - startY));
	}
	
	public void prn_AddLabelCommand(String command){
		addCommand(command);
	}
	
	public int prn_DisConnect(){
		// The flag is set before closing the port so the status loop stops at its next check
		// instead of looping on a closed port.
		disconnected = true;
		return disconnect();
	}
	
	public String prn_GetDeviceID(){
		return deviceId;
	}
	
	/**
	 * Finds the application through ActivityThread.currentApplication, falls back to
	 * AppGlobals.getInitialApplication, and returns null if both reflective calls fail; the USB
	 * branch of connect rejects a null result with -5.
	 */
	private Context getAppContext(){
		Context ctx = null;
		try {
			Class<?> activityThreadClass =
					Class.forName("android.app.ActivityThread");
			Method method = activityThreadClass.getMethod("currentApplication");
			Application application = (Application) method.invoke(null, (Object[]) null);
			ctx = application.getBaseContext();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Class<?> activityThreadClass =
						Class.forName("android.app.AppGlobals");
				Method method = activityThreadClass.getMethod("getInitialApplication");
				Application application = (Application) method.invoke(null, (Object[]) null);
				ctx = application.getBaseContext();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		return ctx;
	}
}
