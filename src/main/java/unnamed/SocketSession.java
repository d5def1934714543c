/*
 * Opens a socket connection on its own thread. The connection is wrapped in an AsyncWriter for
 * outgoing packets and a PacketReader for incoming ones, and both receive the session. open starts
 * run, which connects and then sets flag 1. Flag 2 marks a requested disconnect, and run closes
 * what it opened if that flag is set once connecting ends. sendPacket queues bytes on the writer,
 * and isReady reports whether both stream workers are running.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

public final class SocketSession implements Runnable
{
    public String url;
    private SocketConnection connection;
    private AsyncWriter outStream;
    private PacketReader inStream;
    /**
     * Bit 1 means the connect attempt has ended, whether it succeeded or failed. Bit 2 means a
     * disconnect was requested.
     */
    private byte flags;
    public Thread thread;

    public final boolean hasFlag(byte mask)
    {
        if((this.flags & mask) != 0) {
            return true;
        }

        return false;
    }

    public final void setFlag(boolean enabled, byte mask)
    {
        this.flags = ((byte) Util.setBit(true, mask, this.flags));
    }

    private SocketSession(String URL)
    {
        this.outStream = null;
        this.inStream = null;
        this.connection = null;
        this.url = "";
        this.url = URL;
    }

    public final boolean isReady()
    {
        if((this.outStream != null) && this.outStream.isRunning() && ((this.inStream != null) && this.inStream.isRunning())) {
            return true;
        }

        return false;
    }

    public static SocketSession open(String url)
    {
        SocketSession socketSession;
        (socketSession = new SocketSession(url)).thread = new Thread(socketSession);
        socketSession.thread.start();
        return socketSession;
    }

    /**
     * Bit 2 is set before closing, so a run that is still connecting closes its new connection
     * when it finishes. Bit 1 is set even if closing throws.
     */
    public final void disconnect()
    {
        try {
            this.setFlag(true, ((byte) 2));
            this.closeStreams();
        }
        catch(Exception exception) {
            ;
        }

        this.setFlag(true, ((byte) 1));
    }

    public final void run()
    {
        try {
            String url = this.url;
            SocketSession socketSession = this;
            this.url = url;
            socketSession.connection = ((SocketConnection) Connector.open(url));
            socketSession.outStream = new AsyncWriter(((OutputConnection) socketSession.connection).openDataOutputStream(), socketSession);
            socketSession.inStream = new PacketReader(((InputConnection) socketSession.connection).openDataInputStream(), socketSession);
        }
        catch(Exception exception) {
            // A failed connect closes any stream opened so far. Bit 1 is still set afterwards.
            this.closeStreams();
        }

        this.setFlag(true, ((byte) 1));
        // a disconnect requested while connecting closes the new connection
        if(this.hasFlag((byte) 2)) {
            try {
                this.closeStreams();
            }
            catch(Exception e) {
                ;
            }
        }
    }

    public final boolean sendPacket(PacketBuffer packet)
    {
        // Returns false only when no writer exists: before connecting, after a failure or after
        // closing. A packet whose bytes are null counts as sent without queuing anything.
        if(this.outStream == null) {
            return false;
        }

        byte[] outBuffer;
        if(((outBuffer = packet.toPacket()) == null)) {
            return true;
        }

        this.outStream.enqueue(outBuffer);
        return true;
    }

    /**
     * Each part is stopped and set to null, so a second call does nothing and isReady turns false.
     * Errors while closing the connection are ignored.
     */
    public final void closeStreams()
    {
        if(this.outStream != null) {
            this.outStream.stop();
            this.outStream = null;
        }

        if(this.inStream != null) {
            this.inStream.stop();
            this.inStream = null;
        }

        if(this.connection != null) {
            try {
                this.connection.close();
            }
            catch(IOException e) {
                ;
            }

            this.connection = null;
        }
    }
}
