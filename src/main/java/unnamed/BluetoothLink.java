/*
 * Wraps a Bluetooth socket's input and output streams as a stream link whose reads time out. The
 * constructor takes both streams from the socket and marks the link open. Each read hands the
 * stream to a ReadLinkThread on a single-thread executor, then blocks until that thread interrupts
 * the caller or ten seconds pass. close tears down the streams and socket, while shutdown
 * separately stops the executor.
 */
package unnamed;

import android.bluetooth.BluetoothSocket;

import com.philips.dreammapper.link.LinkException;
import com.philips.dreammapper.link.ReadLinkThread;
import com.philips.dreammapper.link.StreamLink;
import com.philips.dreammapper.utils.Logger;

import org.apache.commons.lang3.exception.ExceptionUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BluetoothLink extends StreamLink {

    private BluetoothSocket socket;
    /**
     * Runs one read task at a time; read submits to it and later cancels the task it submitted.
     */
    private ExecutorService executor;

    public BluetoothLink(BluetoothSocket socket) throws IOException {
        executor = Executors.newSingleThreadExecutor();
        this.socket = socket;
        // With a null socket the streams are not set from it, but the link is still marked open
        // below.
        if (socket != null) {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        }
        open();
    }

    @Override
    public void write(byte[] data) throws LinkException {
        super.write(data);
    }

    /**
     * Closes input, then output, then the socket, each on its own so one failure does not skip the
     * rest. Failures are only logged, and each reference is nulled, so a second close just logs
     * "was null". The executor is not stopped here.
     */
    public synchronized void close() {
        open = false;
        if (inputStream != null) {
            Logger.logDebug("SM-Detail", "Attemping to close inputstream on BTLink");
            try {
                inputStream.close();
                Logger.logDebug("SM-Detail", "Inputstream close completed");
            }
            catch (Exception e) {
                Logger.logDebug("SM-Detail", "InputStream close failed with: " + ExceptionUtils.getStackTrace(e));
            }
            inputStream = null;
        }
        else {
            Logger.logDebug("SM-Detail", "Inputstream on BTLink was null");
        }
        if (outputStream != null) {
            Logger.logDebug("SM-Detail", "Attemping to close outputstream on BTLink");
            try {
                outputStream.close();
                Logger.logDebug("SM-Detail", "OutputStream close completed");
            }
            catch (Exception e) {
                Logger.logDebug("SM-Detail", "OutputStream close failed with: " + ExceptionUtils.getStackTrace(e));
            }
            outputStream = null;
        }
        else {
            Logger.logDebug("SM-Detail", "OutputStream on BTLink was null");
        }
        if (socket != null) {
            Logger.logDebug("SM-Detail", "Attemping to close BluetoothSocket on BTLink");
            try {
                socket.close();
                Logger.logDebug("SM-Detail", "BluetoothSocket close completed");
            }
            catch (Exception e) {
                Logger.logDebug("SM-Detail", "BluetoothSocket close failed with: " + ExceptionUtils.getStackTrace(e));
            }
            socket = null;
        }
        else {
            Logger.logDebug("SM-Detail", "BluetoothSocket on BTLink was null");
        }
    }

    public void open() {
        open = true;
    }

    /**
     * shutdownNow interrupts a read task still running on the executor.
     */
    public void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    @Override
    public byte[] read() throws LinkException {
        // An open flag alone is not enough; a closed link has a null input stream.
        if (!open || (inputStream == null)) {
            throw new LinkException("Connection not open");
        }
        // The read thread interrupts this thread when it finishes; the sleep acts as a 10 second timeout.
        ReadLinkThread rlt = new ReadLinkThread(Thread.currentThread(), readBuffer, inputStream);
        Logger.logDebug("SM-Detail", "Starting a read");
        Future<?> readTask = executor.submit(rlt);
        try {
            Logger.logDebug("SM-Detail", "Waiting for response");
            Thread.sleep(10000);
            Logger.logDebug("SM-BTooth", "10 seconds with no response from");
        }
        catch (InterruptedException ie) {
            // An interrupt with no stored error falls through to cancel and return the result.
            if (rlt.getError() != null) {
                throw rlt.getError();
            }
        }
        // On timeout this interrupts the still-running read task; if the read already finished,
        // cancelling does nothing.
        readTask.cancel(true);
        Logger.logDebug("SM-Detail", "Returning from read");
        return rlt.getResult();
    }
}
