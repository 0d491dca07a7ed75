/*
 * Bridges an already-connected TCP socket to one client on a local loopback port, relaying in both
 * directions. vdStartComunication starts a worker thread that opens an ephemeral loopback server,
 * reports its port through AccesoDllPro.vdSetConnectPort and accepts a single client. Client bytes
 * are forwarded to the remote socket in batches of up to 15359 bytes. Remote bytes are returned to
 * the client as complete DLE-framed packets. Callers watch the volatile flags through
 * isStartServer, isStartComunication and bIsRunning, and end the session with vdStop or
 * vdForceStop.
 */
package com.braroto.tpvmobile.devices.adapter;

import android.util.Log;

import com.braroto.tpvmobile.dll.AccesoDllPro;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class TcpIpAsynctask {
    private static final String      TAG_LOG              = "TcpIpAsynctask";
    /**
     * Shared between the worker thread and the callers that poll or stop it, so these flags are
     * volatile.
     */
    private        volatile boolean  bIsStartServerSocket = false;
    private        volatile boolean  bListen              = false;
    private        Thread            worker;
    private        volatile boolean  isStop               = true;
    private        boolean           bReintentosConexion  = true;
    private        volatile boolean  bCallStop            = false;
    /**
     * Static, so it is shared by all instances; it is reset to 0 at the start of each relay
     * session.
     */
    private static       int         inMaxValues          = 0;



    /**
     * The do-while rebuilds the loopback server on a fresh port for each round. It continues only
     * while bListen is true, the last pass reported the line OK and vdStop has not been called.
     * Any exception ends all rounds.
     */
    private void vdStartServerSocket(Socket objSocket){
        Log.d(TAG_LOG,"vdStartServerSocket - INI");
        bListen=false;
        isStop=false;
        Socket               objServidorSocket= null;
        ServerSocket         objServerSocket= null;
        OutputStream         objClientOutput= null;
        InputStream          objClientInput   = null;
        OutputStream         objTcpOutputStream                     = null;
        InputStream          objTcpInputStream       = null;


        boolean              bLineaOK                 = true;
        do{
            try {
                if(objServidorSocket!=null){
                    Log.d(TAG_LOG,"Libera cliente socket");
                    objServidorSocket.close();
                    objServidorSocket = null;
                }
                if(objServerSocket!=null){
                    Log.d(TAG_LOG,"Libera servidor socket");
                    objServerSocket.close();
                    objServerSocket=null;
                }
                //- Servidor socket
                Log.d(TAG_LOG,"Crear cliente y servidor socket");
                // Port 0 asks the system for any free port, and binding to the loopback address
                // keeps the server reachable only from the same device.
                objServerSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                // Server socket port
                int port = objServerSocket.getLocalPort();
                Log.i(TAG_LOG,"Server socket port: "+port);
                AccesoDllPro.vdSetConnectPort(port);

                Thread.sleep(100);
                // Raised after the port is reported, so a caller polling isStartServer can then
                // connect to it.
                bIsStartServerSocket=true;

                // Waits for the single client; the stop flags are not checked until this returns.
                objServidorSocket = objServerSocket.accept();
                Log.d(TAG_LOG,"conexion establecida con la dll");
                objClientInput = objServidorSocket.getInputStream();
                objClientOutput = objServidorSocket.getOutputStream();

                objTcpOutputStream = objSocket.getOutputStream();
                objTcpInputStream = objSocket.getInputStream();

                Log.d(TAG_LOG,"get input and output completed");
                bListen=true;
                Log.d(TAG_LOG,"Listening - ini");

                inMaxValues=0;
                // The 10 ms pause between passes stops the loop from busy-waiting while neither
                // side has data.
                while(bListen && objServidorSocket.isConnected() && bLineaOK && !bCallStop ){
                    bLineaOK = bReadAndWrite(objClientInput,objTcpInputStream,objClientOutput,objTcpOutputStream);
                    Thread.sleep(10);
                }
                Log.d(TAG_LOG, "Listening - end, "+bListen+","+objServidorSocket.isConnected()+","+bLineaOK+","+bCallStop );
            } catch (Exception e) {
                // Covers I/O failures and interrupts from vdForceStop; clearing bLineaOK prevents
                // another round.
                bListen=false;
                e.printStackTrace();
                bLineaOK=false;
            }
            bReintentosConexion=bListen;
            if(!bLineaOK){
                bReintentosConexion=false;
            }
            if(bCallStop){
                bReintentosConexion=false;
            }
        }while(bReintentosConexion);
        // Only the loopback streams and sockets are closed; the remote Socket passed in is left
        // open for its owner.
        try {
            Log.d(TAG_LOG,"Desconexion input");
            if (objClientInput != null) {
                objClientInput.close();
            }
            Log.d(TAG_LOG,"Desconexion output");
            if (objClientOutput != null) {
                objClientOutput.close();
            }
            Log.d(TAG_LOG,"Desconexion client socket");
            if (objServidorSocket != null) {
                objServidorSocket.close();
            }
            Log.d(TAG_LOG,"Desconexion servidor socket");
            if(objServerSocket!=null){
                objServerSocket.close();
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        // Cleared only after the cleanup above, so bIsRunning stays true until the sockets are
        // released.
        isStop=true;
        Log.d(TAG_LOG,"vdStartServerSocket - FIN");
    }


    /**
     * Moves client bytes to the remote side first, then at most one remote packet back to the
     * client. It returns false when the shared counter equals 10, which ends the relay loop.
     */
    private boolean bReadAndWrite(InputStream objClientInput, InputStream objLocalInput, OutputStream objClientOutput, OutputStream objLocalOutput) throws InterruptedException, IOException {
        boolean 	bIsReturn 				= true;
        int 		inCount 				= 0;
        int         len                     = 0;
        byte[]      buffer                   = new byte[15*1024];

        // With 20000 bytes available, one read takes min(20000, 15359) = 15359 bytes and the loop
        // stops. The buffer's last slot stays free for the zero written after the data.
        while(len < buffer.length - 1 && (inCount = objClientInput.available())>0){
            Log.d(TAG_LOG,"Dll data to PP:" + inCount + " bytes");
            inCount = objClientInput.read(buffer, len, Math.min(inCount, buffer.length - 1 - len));
            len += inCount;
            Thread.sleep(5);
        }

        if (len > 0) {
            objLocalOutput.write(buffer, 0, len);
            objLocalOutput.flush();
            buffer[len] = 0;

            Log.d(TAG_LOG,"PP Write: " + new String(buffer, StandardCharsets.UTF_8).substring(0, len));
        }

        if (inMaxValues == 10)
            bIsReturn = false;

        // Enters the blocking packet reader only when the remote side has bytes ready.
        if(objLocalInput.available()>0){
            objClientOutput.write(byGetPacketPP(objLocalInput));
            objClientOutput.flush();
        }

        return bIsReturn;

    }


    /**
     * Assembles one packet. The header is the first DLE followed by STX, EOT, ACK or NAK. The body
     * runs until a bare EOT or DLE ETX, followed by two trailing bytes. A lone DLE ACK with no
     * further data after a 50 ms wait returns as 2 bytes.
     */
    private byte[] byGetPacketPP(InputStream objInputData) throws IOException {
        Log.d(TAG_LOG,"GetPacketPP");
        byte[] 		    	rgbyData 				= new byte[4096];
        short 				shIndicePaquete 		= 0;
        boolean 			bCaracterEncontrado 	= false;
        boolean 			bTerminatorFound 		= false;
        /* Mentre no trobem <DLE> seguit d'un caracter de control */
        while (!bCaracterEncontrado) {

            // Bytes that precede a DLE keep landing in the same slot, so only the framing from the
            // first DLE onward is kept.
            if (objInputData.read( rgbyData, shIndicePaquete, 1) < 0)
                /* Error en la lectura */
                throw new EOFException();

            if (rgbyData[shIndicePaquete] == MessageApp.DLE) {
                shIndicePaquete++;
                if (objInputData.read(rgbyData, shIndicePaquete, 1) < 0)
                    /* Error en la lectura */
                    throw new EOFException();

                if (rgbyData[shIndicePaquete] == MessageApp.STX
                        || rgbyData[shIndicePaquete] == MessageApp.EOT
                        || rgbyData[shIndicePaquete] == MessageApp.ACK
                        || rgbyData[shIndicePaquete] == MessageApp.NAK)
                    /* Bytes de control */
                    bCaracterEncontrado = true;
                shIndicePaquete++;
            }
        }

        /* Si no hi ha dades pendents, esperem 50 ms. */
        if (objInputData.available() < 1) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /* Nomes es llegeix la resta del paquet i el checksum si es un <STX> o hi ha dades pendents */
        boolean bCheckSum = true;
        // Slot 1 holds the control byte only when the first DLE was immediately followed by one.
        // The body and trailing bytes are read if that byte is STX or more data is already
        // waiting.
        if(rgbyData[1] == MessageApp.STX || objInputData.available()>0){
            bCheckSum = true;
        }else{
            bCheckSum = false;
            bTerminatorFound = true;
        }

        while (!bTerminatorFound) {

            if (objInputData.read(rgbyData, shIndicePaquete, 1) < 0) {
                throw new EOFException();
            }

            if (rgbyData[shIndicePaquete] == MessageApp.EOT) {
                    /* Fi de transmissió */
                bTerminatorFound = true;
            } else if(rgbyData[shIndicePaquete] == MessageApp.DLE){
                // The byte after an embedded DLE is stored too. Only ETX there ends the body; any
                // other value continues it.
                if (objInputData.read(rgbyData, ++shIndicePaquete, 1) < 0){
                    throw new EOFException();
                }
                if (rgbyData[shIndicePaquete] == MessageApp.ETX) {
                    bTerminatorFound = true;
                }
                shIndicePaquete++;
            }else{
                shIndicePaquete++;
            }
        }
        int i=0;
        if(bCheckSum){
            i=2;
        }
        // Copies the two trailing bytes after the body without checking them; they are part of the
        // returned packet.
        while(i>0){
            objInputData.read(rgbyData,shIndicePaquete,1);
            shIndicePaquete++;
            i--;
        }


        Log.d(TAG_LOG,"PP data to Dll:" + shIndicePaquete + " bytes");
        Log.d(TAG_LOG,"DLL Read: " + new String(rgbyData, StandardCharsets.UTF_8).substring(0, shIndicePaquete+1));
        /* Retornem el paquet llegit */
        return Arrays.copyOf(rgbyData, shIndicePaquete);
    }


    /**
     * Starts the session on a new thread and returns immediately; the worker field it sets is what
     * vdForceStop interrupts.
     */
    public void vdStartComunication (Socket objSocket){
        worker= new Thread(()->{
            Log.d(TAG_LOG,"Thread run()");
            vdStartServerSocket(objSocket);
        });
        worker.start();

    }

    /**
     * Sets the stop flags only; the worker notices them on its next relay pass, not while blocked
     * in accept or a read.
     */
    public void vdStop(){
        Log.d(TAG_LOG,"vdStop");
        bListen=false;
        bCallStop=true;

    }
    public boolean bIsRunning(){
        return !isStop;
    }

    /**
     * Interrupting wakes the worker from a sleep, which is caught as an exception and ends the
     * session; calling this before vdStartComunication fails, because worker is still null.
     */
    public void vdForceStop(){
        worker.interrupt();
    }

    public boolean isStartServer (){
        return bIsStartServerSocket;
    }

    public boolean isStartComunication (){
        return bListen;
    }

}
