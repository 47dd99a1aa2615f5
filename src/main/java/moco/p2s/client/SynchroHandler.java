package moco.p2s.client;

import java.util.LinkedList;
import java.util.List;

import moco.p2s.client.communication.SynchroClient;
import moco.p2s.client.configuration.Configuration;
import moco.p2s.client.events.Fifo;
import moco.p2s.client.events.SynchroEvent;
import moco.p2s.client.events.SynchroStatusEvent;
import moco.p2s.client.protocol.TodoRequest;

/**
 * Base of a synchro: start() runs the subclass's run() in a new thread, which works off the todo
 * list with the client. Protocols add todos and fire events through CurrentSynchro.
 */
public abstract class SynchroHandler implements Runnable {

	protected Configuration configuration;
	protected SynchroClient client;
	protected LinkedList<TodoRequest> todoList = new LinkedList<TodoRequest>();
	protected int totalTodoCount;
	protected volatile boolean running;
	protected Thread thread;
	private Fifo<SynchroEvent> eventQueue = new Fifo<SynchroEvent>();

	public SynchroHandler(Configuration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Marks the synchro as running before the thread starts, so a second start right after does
	 * nothing.
	 */
	public synchronized void start() {
		if (this.running) {
			return;
		}
		this.running = true;
		this.thread = new Thread(this);
		this.thread.start();
	}

	/**
	 * Empties the todo list.
	 */
	public synchronized void reset() {
		this.todoList.clear();
		this.totalTodoCount = 0;
	}

	public boolean isRunning() {
		return this.running;
	}

	public void fireEvent(SynchroEvent event) {
		this.eventQueue.put(event);
	}

	public Fifo<SynchroEvent> getEventQueue() {
		return this.eventQueue;
	}

	/**
	 * Appends the todos a server answer asked for.
	 */
	public synchronized void addTodos(List<TodoRequest> todos) {
		this.todoList.addAll(todos);
		this.totalTodoCount += todos.size();
	}

	/**
	 * Fires the progress of the running protocol (done of total; -1 when unknown) together with
	 * the todos finished so far.
	 */
	public void fireStatusEvent(int done, int total) {
		fireEvent(new SynchroStatusEvent(this.totalTodoCount - this.todoList.size() - 1, this.totalTodoCount, done, total));
	}
}
