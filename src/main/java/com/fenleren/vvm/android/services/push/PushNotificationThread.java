/*
 * Runs a background connection to a push server and turns what it receives into callbacks on
 * registered listeners. run() repeatedly calls connectivityLoop(), which waits for connectivity,
 * opens a socket channel and sends a subscribe request with the token. After a successful
 * subscription, notificationLoop() waits on a selector for incoming packets and sends a NOOP
 * whenever m_noopTimeout passes with nothing to read. Progress is tracked in m_state under
 * m_stateLock, and setState() notifies listeners on every change. Once cancel() or an error has
 * set CANCELLING or ERROR, setState() throws an unchecked exception that unwinds the worker back
 * to run(). cancel() may be called from any thread and closes the shared socket and selector to
 * break out of blocking calls.
 */
package com.fenleren.vvm.android.services.push;

import android.content.Context;
import android.util.Log;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.services.connectivity.ConnectivityHistory;
import com.fenleren.vvm.android.services.connectivity.ConnectivityTracker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.http.auth.AuthenticationException;

public class PushNotificationThread extends Thread {
    private final static String TAG = Tags.getTag(PushNotificationThread.class);

    /**
     * processNetworkException polls every 200 ms for at most 3000 ms, which gives roughly 15
     * checks before it gives up waiting for a connectivity event.
     */
    private final static long WORKAROUND_CONNECTIVITY_WAIT_STEP = 200;
    private final static long WORKAROUND_CONNECTIVITY_WAIT_TIMEOUT = 3000;

    /**
     * CANCELLING and ERROR are sticky. setState only lets CANCELLING move to IDLE, ERROR or
     * CANCELLING, and only lets ERROR move to IDLE or ERROR.
     */
    public static enum PushNotificationState {
        IDLE,
        WAITING_FOR_CONNECTIVITY,
        SUBSCRIBING,
        WAITING_FOR_NOTIFICATION,
        PROCESSING_NOTIFICATION,
        CANCELLING,
        ERROR
    }

    /**
     * Sent in every subscribe request; the server replies with its own version or with a
     * compatibility error.
     */
    private static final byte PROTOCOL_VERSION_MAJOR = 1;
    private static final byte PROTOCOL_VERSION_MINOR = 0;

    /**
     * Guards m_state and m_error, and guards the handoff of m_socket and m_selector to cancel().
     * Listener callbacks fired by setState run while this lock is held.
     */
    Object m_stateLock = new Object();
    PushNotificationState m_state = PushNotificationState.IDLE;

    /**
     * Set by setError, passed to listeners through onError, and returned and cleared by
     * clearError.
     */
    Throwable m_error = null;

    final Context m_context;

    final ConnectivityTracker m_connectivityTracker;
    final ConnectivityHistory m_connectivityHistory;

    /**
     * Read at the start of each connection attempt, so new values from reconfigure() apply once
     * the current connection has been cancelled.
     */
    SocketAddress m_address;
    long m_token;
    /**
     * Created by the worker thread while it holds m_stateLock, so that cancel() can see and close
     * them. connectivityLoop closes them in its finally block.
     */
    SocketChannel m_socket = null;
    Selector m_selector = null;
    /**
     * 15 * 60 * 1000 = 900000 ms, which is 15 minutes. This is the select timeout: if nothing
     * becomes readable within it, a NOOP packet is sent.
     */
    long m_noopTimeout = 15 * 60 * 1000;

    /**
     * Used as a concurrent set; the Boolean values are never read. Adding the same listener twice
     * keeps only one entry, and listeners can be added or removed while callbacks are iterating.
     */
    final Map<PushNotificationListener, Boolean> m_listeners = new ConcurrentHashMap<PushNotificationListener, Boolean>();

    public PushNotificationThread(Context context, SocketAddress address, long token) {
        super("PushNotification");

        m_context = context;

        m_connectivityTracker = new ConnectivityTracker(m_context);
        m_connectivityHistory = new ConnectivityHistory(m_context);

        m_address = address;
        m_token = token;

        Log.d(TAG, "New push notification thread created for address " + address + " with token " + Long.toHexString(token));
    }

    /**
     * Does nothing when both the address and the token are unchanged. Otherwise it stores the new
     * values and cancels the current connection, so the run loop reconnects with them. The address
     * must be non-null, because equals is called on it.
     */
    public void reconfigure(SocketAddress address, long token) {
        if (!address.equals(m_address) || m_token != token) {
            Log.d(TAG, "Reconfiguring...");

            m_address = address;
            m_token = token;

            cancel();

            Log.d(TAG, "Reconfigured.");
        }
    }

    /**
     * Takes milliseconds and takes effect at the next select call. Selector.select treats 0 as
     * "wait indefinitely" and rejects negative values.
     */
    public void setNoopTimeout(long timeout) {
        m_noopTimeout = timeout;
    }

    public void setNoopTimeout(long timeout, TimeUnit units) {
        setNoopTimeout(units.toMillis(timeout));
    }

    public long getNoopTimeout() {
        return m_noopTimeout;
    }

    public long getNoopTimeout(TimeUnit units) {
        return units.convert(m_noopTimeout, TimeUnit.MILLISECONDS);
    }

    /**
     * Enforces the sticky CANCELLING and ERROR rules by throwing an exception. For example, after
     * cancel() the worker's next call setState(WAITING_FOR_NOTIFICATION) throws
     * CancellingException, which unwinds connectivityLoop back to run(). Listeners are notified
     * only when the state actually changes, and they run in the caller's thread while m_stateLock
     * is held.
     */
    private void setState(PushNotificationState newState) {
        synchronized (m_stateLock) {
            Log.d(TAG, String.format("Changing state from %s to %s.", m_state.name(), newState.name()));

            if (m_state.equals(PushNotificationState.CANCELLING)) {
                if (!newState.equals(PushNotificationState.IDLE) &&
                    !newState.equals(PushNotificationState.ERROR) &&
                    !newState.equals(PushNotificationState.CANCELLING))
                {
                    Log.d(TAG, "Thread cancelled. Throwing CancellingException...");
                    throw new CancellingException();
                }
            } else if (m_state.equals(PushNotificationState.ERROR)) {
                if (!newState.equals(PushNotificationState.IDLE) &&
                    !newState.equals(PushNotificationState.ERROR))
                {
                    Log.d(TAG, "Thread is in error state. Throwing ErrorStateException...");
                    throw new ErrorStateException();
                }
            }

            if (!m_state.equals(newState)) {
                PushNotificationState oldState = m_state;
                m_state = newState;
                onStateChanged(oldState, newState);
                Log.d(TAG, String.format("Changed state from %s to %s.", oldState.name(), newState.name()));
            }
        }
    }

    private boolean isCancelling() {
        synchronized (m_stateLock) {
            return m_state.equals(PushNotificationState.CANCELLING);
        }
    }

    private boolean isFailed() {
        synchronized (m_stateLock) {
            return m_state.equals(PushNotificationState.ERROR);
        }
    }

    /**
     * Because the lock is reentrant, the nested setState call is fine. ERROR is allowed even while
     * CANCELLING, so a failure during cancellation is still recorded.
     */
    private void setError(Throwable error) {
        synchronized (m_stateLock) {
            Log.w(TAG, "Setting error state: ", error);

            m_error = error;
            setState(PushNotificationState.ERROR);
        }
    }

    public Throwable getError() {
        synchronized (m_stateLock) {
            return m_error;
        }
    }

    /**
     * Returns and clears the error only in the ERROR state, and then moves to IDLE. In any other
     * state it returns null and leaves the state unchanged.
     */
    public Throwable clearError() {
        synchronized (m_stateLock) {
            Throwable result = null;

            Log.d(TAG, "Clearing error state.");

            if (m_state.equals(PushNotificationState.ERROR)) {
                result = m_error;
                m_error = null;
                setState(PushNotificationState.IDLE);
            }

            return result;
        }
    }

    /**
     * Sets the interrupt flag so the run loop stops at its next check, cancels to break out of any
     * blocking socket or selector call, and then notifies listeners.
     */
    @Override
    public void interrupt() {
        Log.i(TAG, "Interrupting thread.");

        super.interrupt();

        cancel();

        onThreadInterrupted();
    }

    /**
     * Captures the socket and selector under the lock but closes them outside it. Closing the
     * socket makes a blocked connect or read in the worker fail with an IOException, which
     * processNetworkException ignores because the state is now CANCELLING. In the IDLE or ERROR
     * state there is nothing to cancel.
     */
    public void cancel() {
        SocketChannel socket;
        Selector selector;

        synchronized (m_stateLock) {
            Log.i(TAG, "Cancel is requested...");

            if (m_state.equals(PushNotificationState.IDLE) ||
                m_state.equals(PushNotificationState.ERROR))
            {
                Log.i(TAG, String.format("Nothing to do. Thread is in %s state.", m_state));
                return;
            }

            setState(PushNotificationState.CANCELLING);
            m_connectivityTracker.setCancelling();
            socket = m_socket;
            selector = m_selector;
        }

        try {
            if (socket != null) {
                socket.close();
            }

            if (selector != null) {
                // Wakes a thread blocked in select before closing the selector, so
                // notificationLoop returns and sees that the thread is no longer runnable.
                selector.wakeup();
                selector.close();
            }
        } catch(IOException ex) {
            Log.w(TAG, "Exception was thrown when tried to close socket on cancel(). Ignoring.", ex);
        }
    }

    private boolean isRunnableState() {
        return !isInterrupted() && !isCancelling() && !isFailed();
    }

    @Override
    public void run() {
        Log.d(TAG, "Thread started...");

        onThreadStarted();

        // clearError only has an effect if the state is already ERROR. The connectivity history is
        // reset and registered once, for the whole life of the thread.
        try {
            clearError();
            m_connectivityHistory.reset();
            m_connectivityHistory.register();

            // Each pass resets the tracker's cancel flag and returns to IDLE before trying again.
            // A cancellation therefore only ends the current pass; the thread itself stops only
            // when it is interrupted, when it fails, or when it catches an InterruptedException.
            while (!isInterrupted() && !isFailed()) {
                synchronized (m_stateLock) {
                    m_connectivityTracker.clearCancelling();
                    setState(PushNotificationState.IDLE);
                }

                try {
                    connectivityLoop();
                } catch(CancellingException ex) {
                    Log.i(TAG, "CancellingException is caught. Cancellation completed.", ex);
                } catch(ErrorStateException ex) {
                    // Thrown when something tried to leave ERROR by a route other than IDLE. The
                    // state stays ERROR, so the while condition ends the thread.
                    Log.w(TAG, "ErrorStateException is caught. Somebody wanted to implictly clear ERROR state.", ex);
                } catch(InterruptedException e) {
                    setState(PushNotificationState.IDLE);
                    break;
                } catch(Exception ex) {
                    setError(ex);
                }
            }
        } finally {
            // Runs on every exit path, so the history is always unregistered and listeners always
            // hear onThreadFinished.
            m_connectivityHistory.unregister();
            onThreadFinished();

            Log.d(TAG, "Thread finished...");
        }
    }

    /**
     * One connection per iteration: wait for connectivity, open and connect, subscribe, then
     * receive notifications until a failure or a cancellation. Network failures are sorted by
     * processNetworkException, and the socket is closed each time.
     */
    public void connectivityLoop() throws InterruptedException {
        Log.d(TAG, "Connectivity loop started: server - " + m_address + ", token - " + Long.toHexString(m_token));

        while(isRunnableState()) {
            Log.d(TAG, "Waiting for connectivity...");

            setState(PushNotificationState.WAITING_FOR_CONNECTIVITY);

            // A false result restarts the iteration, which checks isRunnableState again before
            // waiting.
            if (!m_connectivityTracker.waitForConnectivity()) {
                continue;
            }

            // Clears connectivity events seen so far, so that processNetworkException counts only
            // events that happen after this connection attempt starts.
            m_connectivityHistory.reset();

            Log.d(TAG, "Connectivity is ok. Continuing...");

            // Opening the socket under the lock, after checking the state again, means cancel()
            // either sees the new socket and closes it, or has already set CANCELLING and this
            // iteration stops here.
            synchronized (m_stateLock) {
                if (!isRunnableState()) {
                    break;
                }

                try {
                    m_socket = SocketChannel.open();
                } catch (IOException ex) {
                    Log.e(TAG, "Failed to open new socket channel.", ex);
                    setError(ex);
                    break;
                }
            }

            try {
                Log.d(TAG, "Connecting to push server " + m_address);

                // The channel is still in blocking mode here, so connect returns once the
                // connection is established or fails.
                m_socket.connect(m_address);

                Log.d(TAG, "device socket info is... " +  m_socket.socket().toString());

                Log.d(TAG, "Connected to push server " + m_address);

                OutputStream out = new OutputSocketChannelStream(m_socket);
                InputStream  in = new InputSocketChannelStream(m_socket);

                DataOutputStream dataOut = new DataOutputStream(out);
                DataInputStream dataIn = new DataInputStream(in);

                setState(PushNotificationState.SUBSCRIBING);
                // A false result means subscribe has already set ERROR. Breaking out of the loop
                // lets run() see isFailed and end the thread.
                if (subscribe(dataIn, dataOut)) {
                    onFullSync();
                    notificationLoop(dataOut, dataIn);
                } else {
                    Log.e(TAG, "Subscription failed.", getError());
                    break;
                }
            }  catch (SocketException ex) {
                // Listeners receive onAfterDataRead on socket failures too, even when the failure
                // happened before any read had started.
                onAfterDataRead(PushNotificationState.PROCESSING_NOTIFICATION);
                processNetworkException(ex);
            } catch (IOException ex) {
                onAfterDataRead(PushNotificationState.PROCESSING_NOTIFICATION);
                processNetworkException(ex);
            } catch (ClosedSelectorException ex) {
                // cancel() closed the selector while it was in use.
                processNetworkException(ex);
            } finally {
                // m_socket is non-null here because opening it succeeded. Closing a selector that
                // cancel() has already closed has no effect.
                try {
                    m_socket.close();
                    if (m_selector != null) {
                        m_selector.close();
                    }
                } catch (IOException ex) {
                    Log.w(TAG, "Exception was thrown when tried to close socket or selector. Ignoring.", ex);
                }
            }
        }
    }

    /**
     * Treats the failure as an error only if the thread is not cancelling or interrupted and the
     * device still reports connectivity. If a connectivity event has already been recorded, the
     * failure is put down to that change; the history is reset and the loop simply reconnects.
     */
    private void processNetworkException(Exception ex) {
        // if connectivity state has been changed, just treat this like
        // usual network issue...
        if (!isCancelling() && !isInterrupted() && m_connectivityTracker.hasConnectivity()) {

            if (m_connectivityHistory.getEventCount() <= 0) {
                // The OS may report a connectivity change later than the socket
                // fails, so wait briefly for a connectivity event before
                // treating the failure as an error.

                boolean retried = false;
                // Otherwise it waits up to 3000 ms for a late event. If one arrives, the loop
                // retries. If none arrives, or the sleep is interrupted, ERROR is set. Catching
                // InterruptedException here clears the thread's interrupt status.
                long waitUntil = System.currentTimeMillis() + WORKAROUND_CONNECTIVITY_WAIT_TIMEOUT;

                while (System.currentTimeMillis() < waitUntil) {
                    if (m_connectivityHistory.getEventCount() > 0) {
                        m_connectivityHistory.reset();
                        retried = true;
                        break;
                    } else {
                        try {
                            Thread.sleep(WORKAROUND_CONNECTIVITY_WAIT_STEP);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }

                if (!retried) {
                    setError(ex);
                }
            } else {
                m_connectivityHistory.reset();
            }
        }
    }

    /**
     * Does nothing if the thread stopped being runnable between subscribing and this point. Like
     * the socket, the selector is opened under the lock so that cancel() can close it.
     */
    private void notificationLoop(DataOutputStream dataOut, DataInputStream dataIn) throws IOException {
        Log.d(TAG, "Notification loop started...");

        synchronized (m_stateLock) {
            if (!isRunnableState()) {
                return;
            }

            m_selector = Selector.open();
        }

        // A channel must be non-blocking before it can be registered with a selector. The data
        // streams then read through this non-blocking channel.
        m_socket.configureBlocking(false);
        m_socket.register(m_selector, SelectionKey.OP_READ);

        while (isRunnableState()) {
            Log.d(TAG, "Waiting for notification...");

            setState(PushNotificationState.WAITING_FOR_NOTIFICATION);

            // Returns 0 on timeout, or after cancel() wakes the selector. The runnable check that
            // follows tells these two cases apart.
            int selectedCount = m_selector.select(m_noopTimeout);

            if (!isRunnableState()) {
                break;
            } else if (selectedCount == 0) {
                sendNoop(dataOut);
            } else {
                boolean canRead = false;

                for (SelectionKey key : m_selector.selectedKeys()) {
                    if (key.isReadable()) {
                        canRead = true;
                        break;
                    }
                }

                // Selected keys stay in the set until they are removed, so the set is cleared
                // before the next select.
                m_selector.selectedKeys().clear();

                // Reads one notification packet for each readiness event. If a key was selected
                // but none was readable, a NOOP is sent instead.
                if (canRead) {
                    setState(PushNotificationState.PROCESSING_NOTIFICATION);
                    onBeforeDataRead(PushNotificationState.PROCESSING_NOTIFICATION);
                    processNotification(dataIn);
                    onAfterDataRead(PushNotificationState.PROCESSING_NOTIFICATION);
                } else {
                    sendNoop(dataOut);
                }
            }
        }
    }

    /**
     * Sends one request packet and reads one response packet. Only a server-info response returns
     * true. Authentication, compatibility and unrecognised responses record an ERROR and return
     * false.
     */
    private boolean subscribe(DataInputStream dataIn, DataOutputStream dataOut) throws IOException {
        Log.d(TAG, "Subscribing...");

        SubscribeRequestPacket request =
                new SubscribeRequestPacket();

        request.set(PROTOCOL_VERSION_MAJOR, PROTOCOL_VERSION_MINOR, m_token);

        request.write(dataOut);

        SubscribeResponsePacket response =
                new SubscribeResponsePacket();

        response.read(dataIn);

        boolean result;
        String msg;

        switch (response.getResponseType()) {
            case SubscribeResponsePacket.RESPONSE_SERVER_INFO:
                SubscribeResponsePacket.ServerInformation serverInfo =
                        response.getServerInfo();

                msg = "Subscribed to server wich uses push protocol version %d.%d";
                msg = String.format(msg, serverInfo.getMajorVersion(), serverInfo.getMinorVersion());
                Log.d(TAG, msg);

                result = true;

                break;
            case SubscribeResponsePacket.RESPONSE_AUTHENTICATION_ERROR:
                msg = "Can not subscribe to server " + m_address + " with token " + m_token;
                setError(new AuthenticationException(msg));
                result = false;

                break;
            case SubscribeResponsePacket.RESPONSE_COMPATIBILITY_ERROR:
                msg = "Specified server " + m_address + " is not compatible with this client.";
                setError(new UnsupportedOperationException(msg));
                result = false;

                break;
            default:
                msg = "Subscription response code " + response.getResponseType() + " is not recognized!";
                setError(new UnsupportedOperationException(msg));
                result = false;

                break;
        }

        return result;
    }

    /**
     * Writes a signal packet with the NOOP code as a keep-alive. A write failure propagates to
     * connectivityLoop as an IOException.
     */
    private void sendNoop(DataOutputStream dataOut) throws IOException {
        Log.d(TAG, "Sending NOOP signal packet...");

        SignalResponsePacket signal = new SignalResponsePacket();

        signal.setNoopResponse();
        signal.write(dataOut);

        Log.d(TAG, "Sent NOOP signal packet.");
    }

    /**
     * Reads the type byte here, then reads the packet body with readPacketId set to false. A CRUD
     * packet leads to a partial sync, a signal packet leads to a full sync, and any other type is
     * only logged.
     */
    private void processNotification(DataInputStream dataIn) throws IOException {
        Log.d(TAG, "Notification arrived. Processing...");

        byte pktType = dataIn.readByte();

        Log.i(TAG, "Notification packet type: " + pktType);

        switch (pktType) {
            case Packet.PKT_TYPE_CRUD_RESPONSE:
                Log.i(TAG, "Receiving CRUD notification packet...");

                CrudNotifyResponsePacket crudResponse =
                        new CrudNotifyResponsePacket();

                crudResponse.read(dataIn, false);

                Log.i(TAG, "Received CRUD notification packet.");

                onPartialSync(crudResponse.getEntityType(), crudResponse.getEntityId(), crudResponse.getOperationType());

                break;
            case Packet.PKT_TYPE_SIGNAL_RESPONSE:
                Log.i(TAG, "Receiving SIGNAL notification packet...");

                SignalResponsePacket signalResponse =
                        new SignalResponsePacket();

                signalResponse.read(dataIn, false);

                Log.i(TAG, "Received SIGNAL notification packet.");

                onFullSync();

                break;
            default:
                Log.w(TAG, "Unknwon notification packet type, ignoring...");

                break;
        }

        Log.d(TAG, "Notification processed.");
    }

    public void addListener(PushNotificationListener listener) {
        m_listeners.put(listener, true);
    }

    public void removeListener(PushNotificationListener listener) {
        m_listeners.remove(listener);
    }

    public void clearListeners() {
        m_listeners.clear();
    }

    /**
     * Calls every listener's generic onStateChanged first, then the callback specific to the new
     * state. This runs inside setState, while m_stateLock is held.
     */
    private void onStateChanged(PushNotificationState oldState, PushNotificationState newState) {
        if (oldState.equals(newState)) {
            return;
        }

        for (PushNotificationListener listener : m_listeners.keySet()) {
            listener.onStateChanged(this, oldState, newState);
        }

        switch (newState) {
            case IDLE:
                onIdle(oldState);
                break;
            case WAITING_FOR_CONNECTIVITY:
                onWaitingForConnectivity(oldState);
                break;
            case SUBSCRIBING:
                onSubscribing(oldState);
                break;
            case WAITING_FOR_NOTIFICATION:
                onWaitingForNotification(oldState);
                break;
            case PROCESSING_NOTIFICATION:
                onProcessingNotification(oldState);
                break;
            case CANCELLING:
                onCancelling(oldState);
                break;
            case ERROR:
                onError(oldState, m_error);
                break;
        }
    }

    private void onIdle(PushNotificationState oldState) {
        for (PushNotificationListener listener : m_listeners.keySet()) {
            listener.onIdle(this, oldState);
        }
    }

    private void onWaitingForConnectivity(PushNotificationState oldState) {
        for (PushNotificationListener listener : m_listeners.keySet()) {
            listener.onWaitingForConnectivity(this, oldState);
        }
    }

    private void onSubscribing(PushNotificationState oldState) {
        for (PushNotificationListener listener : m_listeners.keySet()) {
            listener.onSubscribing(this, oldState);
        }
    }

    private void onWaitingForNotification(PushNotificationState oldState) {
        for (PushNotificationListener listener : m_listeners.keySet()) {
            listener.onWaitingForNotification(this, oldState);
        }
    }

    private void onProcessingNotification(PushNotificationState oldState) {
        for (PushNotificationListener listener : m_listeners.keySet()) {
            listener.onProcessingNotification(this, oldState);
        }
    }

    private void onCancelling(PushNotificationState oldState) {
        for (PushNotificationListener listener : m_listeners.keySet()) {
            listener.onCancelling(this, oldState);
        }
    }

    private void onError(PushNotificationState oldState, Throwable ex) {
        for (PushNotificationListener listener : m_listeners.keySet()) {
            listener.onError(this, oldState, ex);
        }
    }

    private void onThreadStarted() {
        for (PushNotificationListener listener : m_listeners.keySet()) {
            listener.onThreadStarted(this);
        }
    }

    private void onThreadFinished() {
        for (PushNotificationListener listener : m_listeners.keySet()) {
            listener.onThreadFinished(this);
        }
    }

    private void onThreadInterrupted() {
        for (PushNotificationListener listener : m_listeners.keySet()) {
            listener.onThreadInterrupted(this);
        }
    }

    private void onFullSync() {
        Log.i(TAG, "Full synchronization with server has been started.");

        for (PushNotificationListener listener : m_listeners.keySet()) {
            listener.onFullSync(this);
        }
    }

    /**
     * Any listener that returns false from onPartialSync gets onFullSync instead, as a fallback.
     */
    private void onPartialSync(int entityType, byte[] entityId, int operationId) {
        Log.i(TAG, "Full synchronization with server has been started.");

        for (PushNotificationListener listener : m_listeners.keySet()) {
            if (!listener.onPartialSync(this, entityType, entityId, operationId)) {
                listener.onFullSync(this);
            }
        }
    }

    public void onBeforeDataRead(PushNotificationState oldState) {
        for (PushNotificationListener listener : m_listeners.keySet()) {
            listener.onBeforeDataRead(oldState);
        }
    }

    public void onAfterDataRead(PushNotificationState oldState) {
        for (PushNotificationListener listener : m_listeners.keySet()) {
            listener.onAfterDataRead(oldState);
        }
    }

    /**
     * Unchecked so that it can escape setState through any caller. run() catches it and starts a
     * new pass.
     */
    static class CancellingException extends RuntimeException {
        static final long serialVersionUID = 1L;
    }

    /**
     * Also unchecked; run() catches it, and the thread then ends because the state is still ERROR.
     */
    static class ErrorStateException extends RuntimeException {
        static final long serialVersionUID = 1L;
    }
}
