/*
 * Relays bytes between a Bluetooth RFCOMM device and one local TCP client on the loopback
 * interface. A caller first opens the device socket with objConnectBluetoothUUID or
 * objConnectBluetooth, then passes it to vdStartComunication. That method starts a worker thread
 * that opens a loopback server on a free port, publishes the port through AccesoDllPro, accepts
 * one client and shuttles data both ways. Client bytes go to the device in raw chunks; device
 * bytes go back as whole DLE-framed packets assembled by byGetPacketPP. The volatile flags are
 * shared between the worker and the caller thread, which polls them and ends the session with
 * vdStop or vdForceStop.
 */
package com.braroto.tpvmobile.devices.adapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.braroto.tpvmobile.dll.AccesoDLL;
import com.braroto.tpvmobile.dll.AccesoDllPro;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class BluetoothAsynctask {
    private static final String      TAG_LOG              = "BluetoothAsynctask";
    public static final String       BLUETOOTH_STATE_IS_OFF ="isBluetoothStateOff is OFF";
    /**
     * These flags are written by the worker thread and read or set by caller threads, so they are
     * volatile to make each change visible across threads.
     */
    private        volatile boolean  bIsStartServerSocket = false;
    private        volatile boolean  bListen              = false;
    private        Thread            worker;
    private        volatile boolean  isStop               = true;
    /**
     * Used only on the worker thread; after each session it decides whether the server socket is
     * rebuilt for another round.
     */
    private        boolean           bReintentosConexion  = true;
    private        volatile boolean  bCallStop            = false;
    /**
     * Both the secure and the insecure socket in objConnectBluetoothUUID are created against this
     * one service UUID.
     */
    private static final UUID        uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Static, so the value is shared by every instance; each session resets it to 0, and
     * bReadAndWrite ends the relay when it equals 10.
     */
    private static       int         inMaxValues          = 0;

    /**
     * Returns a connected socket, or null without creating one when the adapter is disabled; a
     * failed connect closes the socket and rethrows the IOException.
     */
    public static BluetoothSocket objConnectBluetoothUUID(String strDeviceAddressMac, boolean bIsSeguro) throws IOException{

        Log.d(TAG_LOG, "objConnectBluetoothUUID - INI" + " :: "+"MSeguro:"+bIsSeguro+" Mac:"+strDeviceAddressMac);

        BluetoothSocket objSocket = null;
        boolean bIsReturn_State = false;

        BluetoothDevice objBTDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(strDeviceAddressMac);

        //usem el UUID per createRfcommSocketToServiceRecord
        if(BluetoothAdapter.getDefaultAdapter().isEnabled()){
            // bIsSeguro picks between an encrypted, authenticated RFCOMM link and an insecure one
            // on the same UUID.
            objSocket = bIsSeguro ? objBTDevice.createRfcommSocketToServiceRecord(uuid) : objBTDevice.createInsecureRfcommSocketToServiceRecord(uuid);
            Log.d(TAG_LOG,"Connecting");
            try {
                objSocket.connect();
            } catch (IOException e) {
                // The half-opened socket is closed before the exception leaves, so the caller
                // never has to release it.
                objSocket.close();
                throw e;
            }
            bIsReturn_State = true;
        }

        Log.d(TAG_LOG,"objConnectBluetoothUUID - FIN - " + bIsReturn_State );
        if (!bIsReturn_State){
            if(objSocket!=null){
                objSocket.close();
            }
        }else{
            // This call runs only after a successful connect, never on the null-return path.
            AccesoDLL.isEnabledBluetooh(false);
        }
        return bIsReturn_State ? objSocket : null;
    }

    /**
     * Unlike objConnectBluetoothUUID, it never throws: any failure, including reflection errors,
     * is logged and yields null, with any created socket closed.
     */
    public static BluetoothSocket objConnectBluetooth(String strDeviceAddressMac, boolean bIsSeguro){
        Log.d(TAG_LOG, "objConnectBluetooth - INI" + " :: "+"MSeguro:"+bIsSeguro+" Mac:"+strDeviceAddressMac);

        BluetoothSocket objSocket = null;
        boolean bIsReturn_State = false;

        BluetoothDevice objBTDevice = null;
        try {
            objBTDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(strDeviceAddressMac);

            if(BluetoothAdapter.getDefaultAdapter().isEnabled()){
                Method objMethod;
                objMethod = bIsSeguro ? objBTDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class}): objBTDevice.getClass().getMethod("createInsecureRfcommSocket", new Class[]{int.class});
                // The hidden createRfcommSocket methods are looked up by reflection and given
                // RFCOMM channel 1 directly, so no service UUID is used.
                objSocket = (BluetoothSocket)objMethod.invoke(objBTDevice,1);
                Log.d(TAG_LOG,"Connecting");
                objSocket.connect();
                bIsReturn_State = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG_LOG,"objConnectBluetooth - FIN - " + bIsReturn_State );
        if (!bIsReturn_State){
            if(objSocket!=null){
                try {
                    objSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return bIsReturn_State ? objSocket : null;
    }

    /**
     * Runs on the worker thread and returns only when the session ends. Each round of the do-while
     * closes the previous client and server sockets, opens a new loopback server on an ephemeral
     * port (port 0) and hands that port over. It then blocks in accept until a client connects and
     * relays data until a flag or error ends the loop.
     */
    private void vdStartServerSocket(BluetoothSocket objBluetoothSocket){
        Log.d(TAG_LOG,"vdStartServerSocket - INI");
        bListen=false;
        isStop=false;
        Socket               objServidorSocket= null;
        ServerSocket         objServerSocket= null;
        OutputStream         objClientOutput= null;
        InputStream          objClientInput   = null;
        OutputStream         objBluetoothOutputStream                     = null;
        InputStream          objBluetoothInputStream       = null;


        boolean              bLineaOK                 = true;
        do{
            try {
                if(objServidorSocket!=null){
                    objServidorSocket.close();
                    objServidorSocket = null;
                }
                if(objServerSocket!=null){
                    objServerSocket.close();
                    objServerSocket=null;
                }
                //- Servidor socket
                objServerSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                // Server socket port
                AccesoDllPro.vdSetConnectPort(objServerSocket.getLocalPort());

                Thread.sleep(100);

                // Set only after the port has been handed to AccesoDllPro, so a caller polling
                // isStartServer knows the port is published. Nothing clears it afterwards.
                bIsStartServerSocket=true;

                // Blocks until a client connects; vdStop cannot wake this call, because the flags
                // are checked only in the relay loop.
                objServidorSocket = objServerSocket.accept();
                objClientInput = objServidorSocket.getInputStream();
                objClientOutput = objServidorSocket.getOutputStream();

                objBluetoothOutputStream = objBluetoothSocket.getOutputStream();
                objBluetoothInputStream = objBluetoothSocket.getInputStream();

                bListen=true;
                // Resets the shared counter so this session starts at 0.
                inMaxValues=0;
                // Each pass moves one batch each way; the 10 ms sleep keeps the loop from spinning
                // while no data is pending.
                while(bListen && objServidorSocket.isConnected() && bLineaOK && !bCallStop ){
                    bLineaOK = bReadAndWrite(objClientInput,objBluetoothInputStream,objClientOutput,objBluetoothOutputStream);
                    Thread.sleep(10);
                }
            } catch (Exception e) {
                Log.e(TAG_LOG, "Listening - Exception, " + e.getMessage());
                // Any exception, including an InterruptedException from vdForceStop waking a
                // sleep, clears bListen and bLineaOK, so no further round is attempted.
                AccesoDLL.isEnabledBluetooh(false);
                bListen=false;
                e.printStackTrace();
                bLineaOK=false;
            }
            // A new round starts only if the relay ended with bListen still true, the line OK and
            // no stop requested.
            bReintentosConexion=bListen;
            if(!bLineaOK){
                bReintentosConexion=false;
            }
            if(bCallStop){
                bReintentosConexion=false;
            }
        }while(bReintentosConexion);
        // Only the loopback side is closed here; the Bluetooth socket passed in stays open and
        // remains the caller's to close.
        try {
            if (objClientInput != null) {
                objClientInput.close();
            }
            if (objClientOutput != null) {
                objClientOutput.close();
            }
            if (objServidorSocket != null) {
                objServidorSocket.close();
            }
            if(objServerSocket!=null){
                objServerSocket.close();
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        // Set last, so bIsRunning reports false only after cleanup has finished.
        isStop=true;
        Log.d(TAG_LOG,"vdStartServerSocket - FIN");
    }


    /**
     * Makes one relay pass. It drains the client's available bytes to the device, then forwards at
     * most one device packet back to the client.
     */
    private boolean bReadAndWrite(InputStream objClientInput, InputStream objLocalInput, OutputStream objClientOutput, OutputStream objLocalOutput) throws InterruptedException, IOException {
        boolean 	bIsReturn 				= true;
        int 		inCount 				= 0;
        int         len                     = 0;
        byte[] buffer = new byte[2048];

        // Reads up to 2047 bytes, keeping one slot for the terminating zero. For example, with
        // 3000 bytes available, the first read takes min(3000, 2047) = 2047, len reaches 2047 and
        // the loop stops; the remaining 953 bytes wait for the next pass.
        while(len < buffer.length - 1 && (inCount = objClientInput.available())>0){
            Log.d(TAG_LOG,"Dll data to PP:" + inCount + " bytes");
            inCount = objClientInput.read(buffer, len, Math.min(inCount, buffer.length - 1 - len));
            len += inCount;
            Thread.sleep(5);
        }

        if (len > 0) {
            objLocalOutput.write(buffer, 0, len);
            objLocalOutput.flush();
            // The zero after the data only bounds the logged text; the device has already received
            // exactly len bytes.
            buffer[len] = 0;

            Log.d(TAG_LOG,"PP Write: " + new String(buffer, StandardCharsets.UTF_8).substring(0, len));
        }

        if (inMaxValues == 10)
            bIsReturn = false;

        // available() does not block, so byGetPacketPP is entered only when the device has started
        // sending; it then blocks until a full packet arrives.
        if(objLocalInput.available()>0){
            objClientOutput.write(byGetPacketPP(objLocalInput));
            objClientOutput.flush();
        }

        return bIsReturn;

    }

    public static boolean bVerifyConnection(BluetoothSocket objBTSocket){
        boolean bIsReturn_State = objBTSocket.isConnected();
        Log.d(TAG_LOG,"bVerifyConnection - isConnected "+bIsReturn_State);
        return bIsReturn_State;
    }

    /**
     * Reads one DLE-framed packet byte by byte. For example, the input 10 02 41 42 10 03 C1 C2
     * gives the header 10 02 at slots 0 and 1 and the body 41 42 10 03 at slots 2 to 5. The DLE
     * ETX pair ends the body, and the two trailing bytes fill slots 6 and 7, so 8 bytes are
     * returned.
     */
    private byte[] byGetPacketPP(InputStream objInputData) throws IOException {
        byte[] 		    	rgbyData 				= new byte[4096];
        short 				shIndicePaquete 		= 0;
        boolean 			bCaracterEncontrado 	= false;
        boolean 			bTerminatorFound 		= false;
    /* Mentre no trobem <DLE> seguit d'un caracter de control */
        while (!bCaracterEncontrado) {

            // Until the first DLE arrives, each byte is written into the same slot and overwritten
            // by the next one, so leading noise is discarded.
            if (objInputData.read( rgbyData, shIndicePaquete, 1) < 0)
            /* Error en la lectura */
                throw new EOFException();

            if (rgbyData[shIndicePaquete] == MessageApp.DLE) {
                shIndicePaquete++;
                if (objInputData.read(rgbyData, shIndicePaquete, 1) < 0)
                /* Error en la lectura */
                    throw new EOFException();

                // A DLE followed by any other byte keeps both bytes and the search continues; only
                // DLE plus STX, EOT, ACK or NAK ends the header.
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
                // This gives the device 50 ms to send more data before the code decides whether a
                // packet body follows.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /* Nomes es llegeix la resta del paquet i el checksum si es un <STX> o hi ha dades pendents */
        boolean bCheckSum = true;
        // A short reply such as DLE ACK, with nothing pending after the wait, is returned as just
        // its 2 header bytes, with no body and no checksum.
        if(rgbyData[1] == MessageApp.STX || objInputData.available()>0){
            bCheckSum = true;
        }else{
            bCheckSum = false;
            bTerminatorFound = true;
        }

        // In the body, a bare EOT byte or a DLE followed by ETX ends the packet. Other DLE pairs
        // are stored whole and reading continues.
        while (!bTerminatorFound) {

            if (objInputData.read(rgbyData, shIndicePaquete, 1) < 0) {
                throw new EOFException();
            }

            if (rgbyData[shIndicePaquete] == MessageApp.EOT) {
                    /* Fi de transmissió */
                bTerminatorFound = true;
            } else if(rgbyData[shIndicePaquete] == MessageApp.DLE){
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
        // Packets that have a body are followed by two trailing bytes, which are copied unchecked
        // into the result.
        int i=0;
        if(bCheckSum){
            i=2;
        }
        while(i>0){
            objInputData.read(rgbyData,shIndicePaquete,1);
            shIndicePaquete++;
            i--;
        }

        Log.d(TAG_LOG,"PP data to Dll:" + shIndicePaquete + " bytes\nDLL Read: " + new String(rgbyData, StandardCharsets.UTF_8).substring(0, shIndicePaquete+1));
        /* Retornem el paquet llegit */
        return Arrays.copyOf(rgbyData, shIndicePaquete);
    }


    /**
     * Returns at once; the whole session runs on a new thread. The worker field it sets is needed
     * by vdForceStop.
     */
    public void vdStartComunication (BluetoothSocket objSocket){
        worker= new Thread(()->{
                vdStartServerSocket(objSocket);
        });
        worker.start();

    }

    /**
     * Only raises flags. The relay loop sees them on its next pass, but a thread blocked in accept
     * or in a packet read keeps waiting.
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
     * Interrupting the worker wakes any sleep it is in and ends the session; this requires
     * vdStartComunication to have set worker first.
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
