/*
 * Drives a USB printer through Android's USB host API behind the PrinterPort interface.
 * findDevices walks the attached devices and matches them either against a built-in table of
 * vendor, product and class values or against the vendor and product ids given to the constructor.
 * With index -1 it only counts matches and fills deviceNames; with an index of zero or more it
 * selects the match at that position into the static usbDevice. open() runs that scan, waits for
 * permission if needed, then claims interface 0 and opens the connection that write, read and
 * isReady rely on. usbManager and usbDevice are static, so every instance shares the selected
 * device.
 */
package com.cydalin.port;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class UsbPort implements PrinterPort {

	private static String logTag ="USB";
	
	private UsbInterface usbInterface=null;
	private UsbEndpoint readEndpoint=null;
	private UsbEndpoint writeEndpoint=null;
	private UsbDeviceConnection connection=null;
	
	private PendingIntent permissionIntent=null;
	
	/**
	 * Position among the matching devices, counted in scan order, that open() selects;
	 * getPortNames numbers its ports USB0, USB1 and so on in the same order.
	 */
	private int deviceIndex = 0;
	private Context context=null;
	
	private OutputStream outputStream =null;
	private InputStream inputStream =null; 
	
	private ArrayList deviceNames = new ArrayList();
	/**
	 * Set by findDevices for the matched device; when it is in effect, write() sends a single zero
	 * byte before each payload.
	 */
	private boolean autoAddZero = false;
	/**
	 * When non-null (after setOption id 1), this replaces the scan's autoAddZero choice for every
	 * later write.
	 */
	private Boolean autoAddZeroOption = null;
	
	/**
	 * Timeout in milliseconds for each bulk write transfer; reads use their own per-call timeout.
	 */
	private int timeout=5000;
	/**
	 * When both productId and vendorId stay 0, findDevices uses its built-in table; otherwise only
	 * an exact vendor and product match counts.
	 */
	private int productId=0;
	private int vendorId=0;
	
	/**
	 * Static, so a close() on one instance clears the device for all instances.
	 */
	static UsbManager usbManager=null;
	static UsbDevice usbDevice=null;
	
	/**
	 * Set through setOption id 0; makes write() send each byte as its own transfer.
	 */
	private boolean sendOneByOne=false;
	
	public UsbPort(Context context,int intdeviceIndex)
	{
		setContext(context,intdeviceIndex);
	}
	
	public UsbPort(Context context,int intdeviceIndex,int timeout)
	{
		this.timeout=timeout;
		setContext(context,intdeviceIndex);
	}
	
	public UsbPort(Context context,int intdeviceIndex,int ProductId,int vendorId)
	{
		this.productId=ProductId;
		this.vendorId=vendorId;
		setContext(context,intdeviceIndex);
	}
	
	public UsbPort(Context context,int deviceIndex,int timeout,int ProductId,int vendorId)
	{
		this.timeout=timeout;
		this.productId=ProductId;
		this.vendorId=vendorId;
		setContext(context,deviceIndex);
	}
	
	
	/**
	 * Scans the attached USB devices for supported printers.
	 * With index -1 all matches are collected into deviceNames; otherwise
	 * the match at the given index becomes the current device.
	 */
	private int findDevices(int intdeviceIndex)
	{
		
		boolean  findDevice=false;
		int result=0;
		
		// -5 signals a missing context; open() returns the same code for the same case.
		if(this.context==null)
		{
			return -5;
		}
		
		try
		{     
          usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);     
		} 
		catch (Exception e)     
        {     
            Log.v(logTag, e.getMessage());     
            return -1;     
        }

		// A selecting scan releases any open connection and drops the shared device so the device
		// is picked afresh; a counting scan (index -1) leaves the open device untouched.
		if(intdeviceIndex>=0 && usbDevice!=null)
		{
			if(connection!=null)
			{
				connection.releaseInterface(usbInterface);     
	 			connection.close();     
			}
			
	 		usbDevice = null; 
		}
	       
		
        HashMap deviceList = usbManager.getDeviceList();

  		Iterator deviceIterator = deviceList.values().iterator();   
  		
  		// Rebuilt on every scan, but only a counting scan (index -1) adds names.
  		deviceNames.clear();
     
	 	while (deviceIterator.hasNext()) { 		
	      
          // This local variable shadows the static field, so the selected device is stored through
          // this.usbDevice further down.
          UsbDevice usbDevice = (UsbDevice) deviceIterator.next();     
          	
          Log.v(logTag, "Device:VID="+usbDevice.getVendorId()+",PID="+usbDevice.getProductId()+","+usbDevice.getDeviceId()+","+usbDevice.getDeviceName()+","+usbDevice.getDeviceClass()+","+usbDevice.getDeviceSubclass()+","+usbDevice.getDeviceProtocol());
          	
          {
        	  if(this.productId==0 && this.vendorId==0)
        	  {
          		
	        	  // Each entry must match vendor and product id exactly, and most also require the
	        	  // class, subclass and protocol values; the last two entries match on the ids
	        	  // alone.
	        	  if(usbDevice.getVendorId()==0x1CBE&&usbDevice.getProductId()==0x0003&&
	        			  usbDevice.getDeviceClass()==0xFF && usbDevice.getDeviceSubclass()==0&&usbDevice.getDeviceProtocol()==0)
	            {
	        		  	findDevice=true;
	        		  	this.autoAddZero=false;
	            }
	          	else if(usbDevice.getVendorId()==0x0525&&usbDevice.getProductId()==0xA702&&
      			  usbDevice.getDeviceClass()==0 && usbDevice.getDeviceSubclass()==0&&usbDevice.getDeviceProtocol()==0)
	          	{
      		  	findDevice=true;
      		  	this.autoAddZero=true;
	          	}
	          	else if(usbDevice.getVendorId()==0x0583&&usbDevice.getProductId()==0x5740&&
	            			  usbDevice.getDeviceClass()==0 && usbDevice.getDeviceSubclass()==0&&usbDevice.getDeviceProtocol()==0)
	            {
	        		  	findDevice=true;
	        		  	this.autoAddZero=false;
	            }
	          	else if(usbDevice.getVendorId()==0x0483 && usbDevice.getProductId()==0x5740 &&
	            			  usbDevice.getDeviceClass()==0 && usbDevice.getDeviceSubclass()==0 && usbDevice.getDeviceProtocol()==0)
	            	{
	            		findDevice=true;
	            		this.autoAddZero=false;
	            	}
	          	else if(usbDevice.getVendorId()==0x0583 && usbDevice.getProductId()==0x5740 &&
	            			  usbDevice.getDeviceClass()==0 && usbDevice.getDeviceSubclass()==0 && usbDevice.getDeviceProtocol()==0)
	            	{
	            		findDevice=true;
	            		this.autoAddZero=true;
	            	}
	          	else if(usbDevice.getVendorId()==0x10C4 && usbDevice.getProductId()==0x0000 &&
	            			  usbDevice.getDeviceClass()==0 && usbDevice.getDeviceSubclass()==0 && usbDevice.getDeviceProtocol()==0)
	            	{
	            		findDevice=true;
	            		this.autoAddZero=true;
	            	}
	            else if(usbDevice.getVendorId()==0x0471 && usbDevice.getProductId()==0x0055 &&
		            			  usbDevice.getDeviceClass()==0 && usbDevice.getDeviceSubclass()==0 && usbDevice.getDeviceProtocol()==0)
		        {
		        		findDevice=true;
		        		this.autoAddZero=false;
		        }
	            	else if(usbDevice.getVendorId()==0x28E9 && usbDevice.getProductId()==0x5812 &&
		            			  usbDevice.getDeviceClass()==0 && usbDevice.getDeviceSubclass()==0 && usbDevice.getDeviceProtocol()==0)
		        {
		        		findDevice=true;
		        		this.autoAddZero=false;
		        }
	            else if(usbDevice.getVendorId()==0x1FC9 && usbDevice.getProductId()==0x2055)
		        {
		        		findDevice=true;
		        		this.autoAddZero=false;
		        }
	            else if(usbDevice.getVendorId()==0x2776 && usbDevice.getProductId()==0x0265)
		        {
		        		findDevice=true;
		        		this.autoAddZero=false;
		        }
            	else
                {
            		findDevice=false;
                }
        	  }
        	  else
        	  {
        		  if (usbDevice.getVendorId()==this.vendorId && usbDevice.getProductId()== this.productId)
        		  {
        			  findDevice = true;
        			  this.autoAddZero=false;
        		  }
        		  else
        		  {
        			  findDevice = false;
        		  }
        	  }
              if(findDevice==true)
              {
            	  // Matches are counted in result until the requested position comes up. Example:
            	  // index 1 with three matches skips the first (result becomes 1), selects the
            	  // second and returns 1. Index 0 with no matches also returns 0, which is why
            	  // open() checks usbDevice as well as the return value.
            	  if(intdeviceIndex==result)
                  {
            		  this.usbDevice=usbDevice;
                      // requestPermission only starts the system dialog and returns at once;
                      // open() later waits for the outcome.
                      if(!usbManager.hasPermission(usbDevice))     
                      {     
                          usbManager.requestPermission(this.usbDevice, this.permissionIntent);  
                          Log.v(logTag, "requestPermission");     
                      }
                      break;
                  }
            	  else
                  {
            		  if(intdeviceIndex==-1)
            		  {
                         if(!usbManager.hasPermission(usbDevice))     
                         {     
                             usbManager.requestPermission(usbDevice, this.permissionIntent);     
                         }
                         // Names put the product id before the vendor id, in hex without leading
                         // zeros; product 0x5740 with vendor 0x0483 gives "5740-483".
                         deviceNames.add(String.format("%x-%x", usbDevice.getProductId(),usbDevice.getVendorId()));     
            		  }
                    result++;
                  }
              }
          }
      } 
		// For index -1 this is the number of matches; for other indexes it is the index when a
		// device was selected, or the match count when fewer devices matched.
		return result;
	}
	

	private void setContext(Context context ,int intdeviceIndex)
	{
		
		// A null context is only logged and is still stored, so later scans and open() return -5.
		if (context==null)
		{
			Log.e(logTag,"context is null");
		}

		this.context = context; 
		this.deviceIndex=intdeviceIndex;
		if (this.context != null)
		{
            // Broadcast intent handed to every requestPermission call.
            this.permissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("com.google.android.DemoKit.action.USB_PERMISSION"), 0);     
        }

	}
	
      

    /**
     * Waits up to 11 seconds for the USB permission to be granted.
     */
    static boolean waitForPermission()    
    {
    	// result stays 0 on interruption, on failure or on timeout, so only a task result of 1
    	// reports that permission was granted.
    	int result = 0;
    	
    	ExecutorService executor = Executors.newFixedThreadPool(2);
		Callable<Integer> task = new UsbPermissionTask();
		Future<Integer> future = executor.submit(task);
		
		
		try {
			result = future.get(11000, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		catch (ExecutionException e) {
			e.printStackTrace();
		}
		catch (TimeoutException e) {
			e.printStackTrace();
		}      

        // The task is cancelled with interruption and the pool shut down on every path, including
        // after a timeout.
        future.cancel(true); // interrupt the task so it can finish      
        executor.shutdown();  

        if(result==1)
        {
        	return true;
        }
        else
        {
        	return false;
        }
    } 
    
    /**
     * Returns -1 when the interface, endpoint or connection is missing, 0 when no device is
     * selected, and otherwise the number of payload bytes accepted.
     */
    @Override
	public int write(byte[] bytes) {
		
    	int i=0;
    	int intOutLen;
    	byte[] buff;
    	byte[] buff0={0};
    	
    	if(usbDevice!=null)
    	{
	    	if (usbInterface==null)
			{
				Log.e(logTag,"intf is null");
				return -1;
			}
	    	
	    	if (writeEndpoint==null)
			{
				Log.e(logTag,"endpoint is null");
				return -1;
			}
			
			if(connection!=null)
			{
				// The leading zero byte is sent before the payload, and its result is not counted
				// in the returned total.
				if(autoAddZeroOption != null ? autoAddZeroOption : autoAddZero)
				{
					connection.bulkTransfer(writeEndpoint, buff0,1 , this.timeout);
				}
				
				if (sendOneByOne==true)
				{
					int ret=0;
					int retCount=0;
					byte[] buff1=new byte[1];
					
					// Each byte is a separate one-byte transfer. A zero result skips that byte
					// without retrying it, and a negative result stops the loop and returns the
					// bytes sent so far.
					for(i=0;i<bytes.length;i++)
					{
						buff1[0]=bytes[i];
				    	ret = connection.bulkTransfer(writeEndpoint, buff1,1 , this.timeout);
				    	if (ret>0)
				    	{
				    		retCount=retCount+ret;
				    	}
					    if (ret<0)
					    {
						return retCount;
					    }
				    }
					return retCount;
				}
				else
				{
					int ret=0;
					int retCount=0;
					int len=bytes.length;
				
					{
						// The payload goes out in chunks of at most 16384 bytes; 40000 bytes go
						// out as 16384, 16384 and 7232.
						buff=new byte[16384];
			       		while(len>0)
			       		{
					    
					       	if (len>16384)
					       	{
					       		intOutLen=16384;
					       	}
					       	else
					       	{
					       		intOutLen=len;
					       	}
					       	// Copying from offset retCount means a short transfer resends from the
					       	// first unsent byte in the next chunk.
					       	System.arraycopy(bytes, retCount, buff, 0, intOutLen);
				        	ret = connection.bulkTransfer(writeEndpoint, buff, intOutLen, this.timeout);
				        	if (ret>0)
				        	{
				        		retCount=retCount+ret;
				        		len=len-ret;
				        	}
				        	else 
				        	{
					        	// A zero or negative transfer result ends the write and returns
					        	// the partial count.
					        	break;
				        	}
			          	}
			       		return retCount;
		
					}
				}
			}
			else
			{
				Log.e(logTag,"connection is null");
				return -1;
			}
    	}
		
    	return 0;
		
	}

	@Override
	public int read(byte[] buffer, int readLen, int timeoutMillis) {

		int readBytes=0;
		int len=0;
		long startTime=0;
		long endTime=0;
		byte[] buff;
		boolean readValued=false;
		
		// readLen is clamped so the copy into buffer cannot run past its end.
		if(buffer.length<readLen)
    	{
    		Log.e(logTag,String.format("the Read buffer is Out of Bound[%d < %d]", buffer.length,readLen));
    		readLen=buffer.length;
    	}

		if (usbDevice!=null)
		{
			if (usbInterface==null)
			{
				Log.e(logTag,"Read,intf is null");
				return -1;
			}
	    	if (readEndpoint==null)
			{
				Log.e(logTag,"Read,endpoint is null");
				return -1;
			}
			
	    	if(connection!=null)
	    	{
				startTime=System.currentTimeMillis();
				endTime=System.currentTimeMillis();
				
				
				buff=new byte[readLen];
				
	    		// The loop keeps going past timeoutMillis while the previous poll returned data,
	    		// so a steady stream is read to readLen; an empty poll after the deadline ends it.
	    		// Each poll waits up to 50 ms for data, then sleeps 20 ms.
	    		while(len<readLen && (((endTime-startTime) <= timeoutMillis)||readValued==true))
	    		{
	    			
	    			// Only the remaining count is requested, which keeps buffer[len + i] below
	    			// readLen.
	    			int lenn=readLen-len;
	               	int ret= connection.bulkTransfer(readEndpoint,buff,lenn,50);
	               	if (ret > 0)
	               	{
	               		for (int i = 0; i < ret; i++)
	               		{
		    					buffer[len + i] = buff[i];
	                    }

						len = len + ret;
	                    
	                  readValued=true;
					}
					else
					{
						readValued=false;
					}
					
					endTime=System.currentTimeMillis();
					try
					{
						Thread.sleep(20);// 线程休眠指定的毫秒数
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
	    		}

	    		// May be fewer than readLen; it is 0 when nothing arrived, and the method returns
	    		// 0 when no device is selected.
	    		readBytes=len;
	    	}
	    	else
			{
				Log.e(logTag,"connection is null");
				return -1;
			}
		}
		
    	return readBytes;
	}

	@Override
	public void setOption(int id, String value) 
	{
		// Boolean.valueOf yields true only for "true" in any letter case; ids other than 0 and 1
		// are ignored.
		switch(id)
		{
			case 0:
				this.sendOneByOne=Boolean.valueOf(value);
				Log.i(logTag, String.format("SendOneByone:%s",value));
				break;
			case 1:
				this.autoAddZeroOption=Boolean.valueOf(value);
				Log.i(logTag, String.format("AutoAddZeroToUSB:%s",value));
				break;
			default:
				break;
		}

	}

	@Override
	public boolean isFlowControlled() {
		return false;
	}

	@Override
	public String[] getPortNames(boolean showWithAlias) {
		String[] usbList;
		int intdeviceIndex=-1;
		
		// Runs a counting scan, so an already selected device stays open.
		int count=findDevices(intdeviceIndex);

		if (count>0)
		{
			usbList=new String[count];
			
			for(int i=0;i<count;i++)
			{
			      if (showWithAlias)
			      {
			    	  // With alias, a port reads like "[5740-483]USB0"; deviceNames and the port
			    	  // numbers follow the same scan order.
			    	  usbList[i]=String.format("[%s]USB%d", deviceNames.get(i),i);
			      }
			      else
			      {
			    	  usbList[i]=String.format("USB%d", i);
			      }
			}
		}
		else
		{
			// No matches yields null rather than an empty array.
			usbList=null;
		}

		return usbList;
	}

	@Override
	public int open() 
	{
		int deviceCount=0;
		if(this.context==null)
		{
			return -5;
		}
		
		deviceCount=findDevices(this.deviceIndex);
		
		// Return codes: 0 when opened, -1 when no device is found or setup fails, -4 without
		// permission, and -5 without a context.
		if (deviceCount == this.deviceIndex)
		{
			if (usbDevice != null)
			{
				if (!usbManager.hasPermission(usbDevice))
				{
					if (!waitForPermission())
					{
						return -4;
					}
				}
				// Checked again because waitForPermission can report success while the manager
				// still has no permission for the device.
				if (!usbManager.hasPermission(usbDevice))
				{
					return -4;
				}
				usbInterface = usbDevice.getInterface(0);
				if (usbInterface == null)
				{
					Log.e(logTag, "intf is null");
					return -1;
				}
				// Endpoint 1 of interface 0 is used for writing and endpoint 0 for reading.
				writeEndpoint = usbInterface.getEndpoint(1);
				if (writeEndpoint == null)
				{
					Log.e(logTag, "endpoint1 is null");
					return -1;
				}
				readEndpoint = usbInterface.getEndpoint(0);
				if (readEndpoint == null)
				{
					Log.e(logTag, "endpoint0 is null");
					return -1;
				}
				connection = usbManager.openDevice(usbDevice);
				if (connection == null)
				{
					Log.e(logTag, "connection is null");
					return -1;
				}

				// With force set to true, Android detaches a kernel driver holding the interface
				// before claiming it.
				if (connection.claimInterface(usbInterface, true))
				{
				}
				else
				{
					Log.e(logTag, "claimInterface failed");
					connection.close();
					return -1;
				}
			}
			else
			{
				return -1;
			}
		}
		else
		{
			return -1;
		}
		return 0;
	}

	@Override
	public void close() {
		
		if (connection!= null)
		{
			connection.releaseInterface(usbInterface);
			connection.close();     
			// Clearing the shared device makes later write() and read() calls return 0 until
			// open() runs again.
			usbDevice=null;
		}
		
	}

	@Override
	public int discardInput() {
		return 0;
	}

	@Override
	public int isReady() {
		// A counting scan must still find more matches than deviceIndex; deviceIndex 1, for
		// example, needs at least two matching devices attached.
		if (usbDevice != null && findDevices(-1) > deviceIndex)
		{
			return 0;
		}
		else
		{
			return -1;
		}
	}


}
