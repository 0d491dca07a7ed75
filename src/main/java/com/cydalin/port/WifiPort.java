/*
 * Drives a network printer over a TCP socket behind the PrinterPort interface. The constructor
 * records host and port and relaxes StrictMode's thread policy so socket calls can run on the
 * calling thread. open() connects and keeps the socket's streams, which write, read, discardInput
 * and isReady use. getPortNames derives one address per local IPv4 subnet and passes the list to
 * discoverPrinters, which broadcasts a UDP query and leaves only the addresses that answered.
 */
package com.cydalin.port;

import android.os.Build;
import android.os.NetworkOnMainThreadException;
import android.os.StrictMode;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;

public class WifiPort implements PrinterPort {

	private String logTag ="WIFI";
	
	private String ipAddress="";
	private int port=9100;
	
	private Socket socket =null;
	private OutputStream outputStream =null;
	private InputStream inputStream =null;
	
	public WifiPort(String ipString,int intPort)
	{
		
		// An empty address or port 0 is only logged; the values are still stored.
		if (ipString.equals("") || intPort==0)
		{
			Log.e(logTag,"IP is null or Port is 0");
		}
		
		this.ipAddress=ipString;
		this.port=intPort;
		
		if (Build.VERSION.SDK_INT > 9)  
		{  
            // permitAll lifts StrictMode's network-on-main-thread check for the current thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);  
		}  

	}
	
	/**
	 * Sends a discovery broadcast to each subnet in ipList and collects
	 * the addresses of the printers that answer.
	 */
	private void discoverPrinters(ArrayList ipList, int timeout)
	{
		
		int oldCount = 0;
		DatagramSocket socket=null; 
		byte[] sendData=null;
		int ie=0;
		DatagramPacket sendPacket;
		InetAddress printerIpAddress=null;
		byte[] recvData=null;
		DatagramPacket  recvPacket =null;
		
		recvData=new byte[128];
		recvPacket = new DatagramPacket(recvData, recvData.length);
		
		oldCount = ipList.size();
		

		try {
			socket = new DatagramSocket();
			
			sendData = "123456AT+LKSTT".getBytes();

			for (ie = 0; ie < oldCount; ie++) {
				String s = (String) ipList.get(ie);
				String ds = s.substring(0, s.length() - 2);
				printerIpAddress = InetAddress.getByName(ds + "255");

				sendPacket = new DatagramPacket(sendData, sendData.length,
						printerIpAddress, 988);

				socket.send(sendPacket);

			}
			
				long startTime=0;
				long endTime=0;
				boolean recvValued=false;

				startTime=System.currentTimeMillis();
				endTime=System.currentTimeMillis();
				// Listening continues until the timeout passes and beyond it while each receive
				// succeeds; each receive waits at most 100 ms. Only replies containing "+OK=" add
				// their sender.
				while((endTime-startTime < timeout) || recvValued==true)
				{
					try
					{
						socket.setSoTimeout(100);
						recvPacket.setLength(recvData.length);
						socket.receive(recvPacket);
						
						if (new String(recvPacket.getData(), 0, recvPacket.getLength()).indexOf("+OK=")>=0)
						{
							ipList.add(recvPacket.getAddress().getHostAddress());
						}
						recvValued=true;
					} catch (IOException e) {
						e.printStackTrace();
						recvValued=false;
					}
					
					endTime=System.currentTimeMillis();
				}
				
				// Removes the seed entries from the front, leaving only responders in the order
				// they replied.
				if ((ipList.size()) >= oldCount) {
					for (int i = 0; i < oldCount; i++) {
						ipList.remove(0);
					}
				}
			}
		catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (socket != null) socket.close();
		}
	}
	
	
	
	@Override
	public int write(byte[] bytes) {
		
		// Returns bytes.length on success, because OutputStream.write either writes every byte or
		// throws; returns -2 when no stream is open or writing fails.
		if (outputStream!=null)
		{
			
			try
			{
				outputStream.write(bytes);
				
				return bytes.length;
			
			} catch (IOException e)
			{
				e.printStackTrace();
				return -2;
			}
		}
		else
		{
			return -2;
		}

	}

	@Override
	public int read(byte[] buffer, int readLen, int timeoutMillis) 
	{
		int readBytes=0;
		int intLenAvail=0;
		int len=0;
		long startTime=0;
		long endTime=0;
		boolean recvValued=false;
		
		if(buffer.length<readLen)
    	{
    		Log.e(logTag,String.format("the Read buffer is Out of Bound[%d < %d]", buffer.length,readLen));
    		readLen=buffer.length;
    	}
		
		if (inputStream!=null)
		{
			startTime=System.currentTimeMillis();
			endTime=System.currentTimeMillis();
			try
			{
				// The loop polls available() every 20 ms and reads at most the remaining count. It
				// runs past timeoutMillis while the last poll found data, the same rule the USB
				// port uses.
				while (len<readLen && (((endTime-startTime) <= timeoutMillis)||recvValued==true))
				{
					try
					{
						Thread.sleep(20);// 线程休眠指定的毫秒数
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					intLenAvail=this.inputStream.available();
					
					if (intLenAvail>(readLen-len))
					{
						intLenAvail=readLen-len;
					}
					
					
					if(intLenAvail>0)
					{
						len=len+inputStream.read(buffer,len, intLenAvail);
						recvValued=true;
					}
					else
					{
						recvValued=false;
					}
					endTime=System.currentTimeMillis();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// On an I/O error the bytes already read are kept in buffer and their count is
				// returned.
				return len;
			}
			return len;
		}
		else
		{
			return readBytes;
		}

	}

	/**
	 * No options exist for this port; every id is ignored.
	 */
	@Override
	public void setOption(int id, String value) 
	{

	}

	@Override
	public boolean isFlowControlled() {
		return false;
	}

	@Override
	public String[] getPortNames(boolean showWithAlias) {
		ArrayList listIpAddress=new ArrayList();
		  try
		  {
		   for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
		   {
		    NetworkInterface intf = en.nextElement();
		    for (Enumeration<InetAddress> enumIpAddr =
		      intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
		    {
		     InetAddress inetAddress = enumIpAddr.nextElement();
		     if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && inetAddress instanceof Inet4Address)
		     {
		      byte[] ip=inetAddress.getAddress();
		      // Keeps the first three octets of each non-loopback, non-link-local IPv4 address;
		      // discoverPrinters strips the trailing ".10" again.
		      listIpAddress.add(String.format("%d.%d.%d.10",ip[0]&0xff,ip[1]&0xff,ip[2]&0xff));
		     }
		    }
		   }
		  } catch (SocketException e)
		  {
		   e.printStackTrace();
		  }
		  discoverPrinters(listIpAddress, 2000);
		  // Port names are the responders' plain IP addresses; an empty array results when nothing
		  // answers.
		  String[] wifiList=new String[listIpAddress.size()];
		  listIpAddress.toArray(wifiList);
		  return wifiList;
	}

	@Override
	public int open() 
	{
		
		InetAddress serverAddr = null;
		
        // Any earlier socket is closed first, so calling open() again replaces the connection. The
        // Socket constructor blocks until connected.
        close();
        try {

        	serverAddr = InetAddress.getByName(this.ipAddress);  
        	socket = new Socket(serverAddr, this.port); 
        	outputStream = socket.getOutputStream();
        	inputStream = socket.getInputStream();

        	return 0;
        } 
        catch (UnknownHostException e1)
        {
        	e1.printStackTrace();
			Log.e(logTag,String.format("connect to %s:%d failed",this.ipAddress,this.port));
		 	return -1;
        }
        catch (NetworkOnMainThreadException e1)
        {
        	Log.e(logTag,"Error:NewworkOnMainThreadException");		
        	return -1;
        }
        catch (IOException e) 
        {
			e.printStackTrace();
			close();
			Log.e(logTag,"Create Stream failed");
			return -1;
		} 

	}

	@Override
	public void close() 
	{
		try {
			if (outputStream!=null)
			{
				outputStream.close();
			}
			if (inputStream!=null)
			{
				inputStream.close();
			}
			if (socket!=null)
			{
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The fields are nulled even when a close throws, so write() and read() then report no
		// stream.
		outputStream = null;
		inputStream = null;
		socket = null;
	}

	@Override
	public int discardInput() 
	{ 
		int len=0;
		int size=0;
		
		if (inputStream!=null)
		{	
			try
			{
				size=inputStream.available();
				
				if (size>0)
				{
					
					// Discards only the bytes currently reported available and returns how many
					// were skipped; it returns 0 with no stream or on error.
					len=(int)inputStream.skip(size);
					
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return len;
	}

	@Override
	public int isReady() 
	{
		// Ready means both streams are open and the host answers a reachability check within 500
		// ms; a failed lookup or I/O error returns -1.
		if (inputStream!=null&&outputStream!=null)
		{
			try {
				InetAddress rtipAddress = InetAddress.getByName(this.ipAddress);
				boolean rt= rtipAddress.isReachable(500);//如果ping通返回true
	            if (false==rt) 
	            {
	            	return -1;
	            }
	            else
	            {
		            return 0;
	            }
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
}
