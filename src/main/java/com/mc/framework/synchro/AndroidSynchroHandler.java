package com.mc.framework.synchro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.PowerManager;

import com.mc.framework.McApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import moco.p2s.client.CurrentSynchro;
import moco.p2s.client.I18N;
import moco.p2s.client.SynchroHandler;
import moco.p2s.client.communication.SynchroClient;
import moco.p2s.client.communication.SynchroRequest;
import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.events.ErrorEvent;
import moco.p2s.client.events.ErrorMessageEvent;
import moco.p2s.client.events.Fifo;
import moco.p2s.client.events.SynchroEndEvent;
import moco.p2s.client.events.SynchroEvent;
import moco.p2s.client.events.SynchroStartEvent;
import moco.p2s.client.events.SynchroStatusEvent;
import moco.p2s.client.exceptions.ExceptionHelper;
import moco.p2s.client.exceptions.HandledException;
import moco.p2s.client.protocol.TodoRequest;
import moco.p2s.client.protocol.interfaces.Protocol;

/**
 * The one synchro handler of the app (a singleton): runs the todos of a synchro on its own thread, keeps the
 * events of the last run and hands them to the listeners. The app's handler extends it and keeps its object in
 * {@link #instance}, so every "is a synchro running?" check sees the same run.
 */
@SuppressWarnings("deprecation")
public class AndroidSynchroHandler extends SynchroHandler
{
    private static final String LAST_SUCCESSFUL_SYNCHRO_KEY = "com.mc.framework.synchro.lastSuccessful";

    protected static AndroidSynchroHandler instance;

    protected Set<OnSynchroEventListener> listeners = Collections.synchronizedSet(new HashSet<OnSynchroEventListener>());

    protected List<SynchroEvent> events = Collections.synchronizedList(new ArrayList<SynchroEvent>());

    protected TodoRequest defaultTodoRequest;

    protected AndroidSynchroHandler()
    {

        super(McApplication.getSynchroConfiguration());
        defaultTodoRequest = configuration.getStartRequest();
    }

    @SuppressWarnings("SynchronizeOnNonFinalField")
    public static synchronized AndroidSynchroHandler getInstance()
    {
        if(instance == null)
            instance = new AndroidSynchroHandler();
        return instance;
    }

    @Override
    public void fireEvent(SynchroEvent event)
    {
        // Events are recorded before listeners are told, so a listener calling isError() already
        // sees the current event.
        events.add(event);

        // Iteration over a synchronized set must hold its lock, or a concurrent add or remove
        // could throw ConcurrentModificationException.
        synchronized (listeners)
        {
            for(OnSynchroEventListener listener : listeners)
                listener.onSynchroEvent(event);
        }
    }

    /**
     * Returns a copy of all events that occurre during the last synchro.
     *
     * @return a list of events
     */
    public List<SynchroEvent> getEvents()
    {
        return new ArrayList<SynchroEvent>(events);
    }

    public List<ErrorMessageEvent> getErrorEvents()
    {
        List<ErrorMessageEvent> errors = new ArrayList<ErrorMessageEvent>();
        // The cast assumes every ErrorEvent is also an ErrorMessageEvent; otherwise this throws
        // ClassCastException.
        for(SynchroEvent event : events)
            if(event instanceof ErrorEvent || event instanceof ErrorMessageEvent)
                errors.add((ErrorMessageEvent) event);
        return errors;
    }

    /**
     * Returns true if there was an error message during the last synchro.
     * @return boolean true, if an error message was fired during the synchro
     */
    public boolean isError()
    {
        synchronized (events)
        {
            for(SynchroEvent event : events)
                if(event instanceof ErrorEvent || event instanceof ErrorMessageEvent)
                    return true;
        }
        return false;
    }

    protected static void setLastSuccessfulSynchro(long value)
    {
        SharedPreferences.Editor editor = McApplication.getApplicationPreferences().edit();
        editor.putLong(LAST_SUCCESSFUL_SYNCHRO_KEY, value);
        // commit() writes synchronously, so the timestamp is stored before run() returns.
        editor.commit();
    }

    public static long getLastSuccessfulSynchro()
    {
        // Returns 0 when no synchro has ever succeeded, which makes the background check treat it
        // as overdue.
        return McApplication.getApplicationPreferences().getLong(LAST_SUCCESSFUL_SYNCHRO_KEY, 0);
    }

    public void addOnSynchroEventListener(OnSynchroEventListener listener)
    {
        listeners.add(listener);
    }

    public boolean removeOnSynchroEventListener(OnSynchroEventListener listener)
    {
        return listeners.remove(listener);
    }

    @Override
    @Deprecated
    public synchronized void start()
    {
        start(null, new OnSynchroEventListener[0]);
    }

    public synchronized void start(OnSynchroEventListener... listeners) {
        start(null, listeners);
    }

    public synchronized void start(TodoRequest todoRequest, OnSynchroEventListener... listeners)
    {
        // Clears a stop request left over from an earlier run, so the new run does not end at
        // once.
        isSynchroStopped = false;

        // A null request falls back to the start request captured at construction, so a custom
        // request does not carry over into the next plain start.
        if(todoRequest != null)
            configuration.setStartRequest(todoRequest);
        else
            configuration.setStartRequest(defaultTodoRequest);

        // Listeners from the previous run are dropped; only the ones passed here receive this
        // run's events.
        this.listeners.clear();
        for(OnSynchroEventListener listener : listeners)
            this.listeners.add(listener);

        super.start();
    }

    @Override
    public synchronized void reset()
    {
        super.reset();

        events.clear();
    }

    @Override
    public void run()
    {
        try
        {
            PowerManager powerManager = ((PowerManager) McApplication.getAppContext().getSystemService(Context.POWER_SERVICE));
            // A partial wake lock keeps the CPU running so the synchro is not suspended when the
            // screen turns off.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AndroidSynchroHandler.class.getName());
            try
            {
                wakeLock.acquire();
                doRun();
                McApplication.loadPreferences();
            }
            finally
            {
                // Released in finally so an exception from doRun() cannot leave the device held
                // awake.
                wakeLock.release();
            }
        }
        finally
        {
            // Runs even when doRun() throws; a run with no error events counts as successful.
            if(!isError())
                setLastSuccessfulSynchro(System.currentTimeMillis());
        }
    }

    private void doRun() {
        try {
            fireEvent(new SynchroStartEvent());

            running = true;

            // Events are cleared by reset() after the start event was added, so that start event
            // is not kept in the list.
            configuration.determineCompleteness();
            reset();

            try {
                CurrentSynchro.set(this);

                client = new SynchroClient(configuration);
                todoList.add(configuration.getStartRequest());
                totalTodoCount++;
                while (isSynchroStopped == false && !todoList.isEmpty()) {
                    // Done count is total minus remaining, e.g. 5 total with 2 left reports 3
                    // done.
                    fireEvent(new SynchroStatusEvent(totalTodoCount - todoList.size(), totalTodoCount, 0, 0));
                    TodoRequest todoRequest = todoList.removeFirst();
                    handleTodo(todoRequest);
                }
            } catch (HandledException e) {
                // do nothing
            } catch (Exception e) {
                if (e.getMessage() != null)
                    fireEvent(new ErrorEvent(e.getMessage()));
                if (client != null) {
                    if (!(e instanceof HandledException)) {
                        try {
                            sendClientErrorToServer(e);
                        } catch (Exception e1) {
                            fireEvent(new ErrorEvent(I18N.get("Could not send error message to server")));
                        }
                    }
                }
            } finally {
                // The server is told about the abort only while a client still exists; afterwards
                // the client is dropped and the cache closed.
                if (isSynchroStopped && client != null) {
                    sendClientStopMessageToServer("Synchro abgebrochen");
                }
                client = null;
                CurrentSynchro.set(null);
                configuration.getCache().close();
            }
        } finally
        {
            running = false;
            fireEvent(new SynchroEndEvent());
        }
    }

    private boolean isSynchroStopped;
    public void stop() {
        if (!isRunning()) {
            return;
        }
        // Works on the static instance rather than this; stop() right after the delayed task
        // cleared it would fail.
        instance.isSynchroStopped = true;
        instance.reset();
        // Fired after the reset, so the stopped run ends as an error.
        instance.fireEvent(new ErrorMessageEvent("Synchro wird abgebrochen..."));

        // If the synchro thread has not ended after 20 seconds, the end is forced: end event,
        // running flag cleared, thread interrupted, singleton dropped so getInstance() builds a
        // new one. Handler() needs a Looper on the calling thread.
        final AndroidSynchroHandler stoppedHandler = instance;
        final Thread stoppedThread = instance.thread;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                try {
                    if (instance != stoppedHandler || !stoppedHandler.running || stoppedHandler.thread != stoppedThread)
                        return;
                    instance.fireEvent(new ErrorMessageEvent("Synchro abgebrochen"));
                    instance.fireEvent(new SynchroEndEvent());
                    instance.running = false;
                    instance.thread.interrupt();
                    instance = null;

                } catch (Exception e) {
                    // do nothing
                }
            }

        }, 1000 * 20); // wait 20 seconds
    }

    private void sendClientErrorToServer(Exception e) {
        JSONObject inputJsonObject = new JSONObject();
        inputJsonObject.put("error", ExceptionHelper.getStackTrace(e));
        // Sends the full stack trace to the server through the library's Error protocol.
        client.getJsonResponse(moco.p2s.client.protocol.Error.INSTANCE, new SynchroRequest(
                inputJsonObject));
    }


    /**
     * Tells the server that the synchro was stopped; the app's handler sends it with its own protocol.
     */
    protected void sendClientStopMessageToServer(String message) {
    }

    private void handleTodo(TodoRequest todoRequest)
    {
        Protocol protocolHandler = configuration.getProtocolHandler(todoRequest.getProtocolId());

        //noinspection deprecation
        protocolHandler.setAction(todoRequest.getAction());
        //noinspection deprecation
        protocolHandler.setParams(todoRequest.getParams());
        //noinspection deprecation
        protocolHandler.setClient(client);

        protocolHandler.run();
    }

    @SuppressWarnings("DeprecatedIsStillUsed")
    @Override
    @Deprecated
    public Fifo<SynchroEvent> getEventQueue() {
        // Always null; events are given to listeners directly instead of through a queue.
        return null;
    }


    public Set<OnSynchroEventListener> getOnSynchroEventListeners()
    {
        return listeners;
    }
}
