/*
 * Runs a single consumer loop that turns queued actions into reported pen states. enqueue and
 * dequeue synchronize on this object, while run sleeps on manager.workerLock; enqueue does not
 * notify that lock, so a sleeping run resumes when something notifies workerLock. Each dequeued
 * action goes to a PenManager method chosen by its action, which returns the state to report, and
 * reportState is called only when that state differs from getPenState or is STATE_NEW_SESSION. The
 * loop ends once manager.workerSignaled is true.
 */
package com.rallavio.pen;

import java.util.LinkedList;

import com.rallavio.lib.log.AppLog;

public class StateMachineThread implements Runnable
{
	PenManager manager;
	/**
	 * A plain LinkedList, guarded by enqueue and dequeue. The queue is checked again inside
	 * workerLock before the wait, so an action posted just before it is not slept through.
	 */
	LinkedList queue;
	public StateMachineThread(PenManager penManager)
	{
		manager=penManager;
		queue = new LinkedList();
	}
	public synchronized QueuedAction dequeue()
	{
		return (QueuedAction) queue.poll();
	}
	public synchronized void enqueue(QueuedAction paramQueuedAction)
	{
		AppLog.verbose("PenManager", "PEN:CONNECT:ACTION:ENQUEUE - A [" + paramQueuedAction.action + "] C [" + manager.getPenState() + "] N [" + paramQueuedAction.state + "] R [" + paramQueuedAction.reason + "]");
		queue.add(paramQueuedAction);
	}
	public void run()
	{
			ManagerState currentState = ManagerState.STATE_NONE;
			ManagerState newState = ManagerState.STATE_NONE;
			PenAction currentAction = PenAction.NONE;
			ConnectionReason reason = ConnectionReason.REASON_NONE;
			
			AppLog.info("PenManager", "PEN:STATE - -----------------------------------------------");
			AppLog.info("PenManager", "PEN:STATE - START STATE MACHINE ");
			AppLog.info("PenManager", "PEN:STATE - -----------------------------------------------");
			
			while (!manager.workerSignaled)
			{
				// Polled first without workerLock; the lock is taken only when this finds nothing.
				QueuedAction localQueuedAction=dequeue();
				
				if (localQueuedAction == null)
				{
					try
					{
						AppLog.verbose("PenManager", "PEN:STATE - -----------------------------------------------");
						AppLog.verbose("PenManager", "PEN:STATE - Wait Pen State Change SIGNAL");
						AppLog.verbose("PenManager", "PEN:STATE - -----------------------------------------------");
						
						synchronized (manager.workerLock)
						{
							if (queue.isEmpty())
								manager.workerLock.wait();
							localQueuedAction = dequeue();
						}
					}
					catch (InterruptedException localInterruptedException1)
					{
						localInterruptedException1.printStackTrace();
					}
				}
				// Stays null when the wait is interrupted or woken with nothing queued; it is
				// logged and control returns to the workerSignaled check.
				if (localQueuedAction == null)
				{
					AppLog.info("PenManager", "PEN:CONNECT:ACTION:DEQUEUE - action is none");
				}
				else
				{
					currentAction = localQueuedAction.action;
					
					reason = localQueuedAction.reason;
					newState = localQueuedAction.state;
					// Checked again after dequeuing, so an action taken once shutdown is signaled
					// is dropped and run returns without reporting it.
					if (manager.workerSignaled)
					{
						AppLog.info("PenManager", "PEN:STATE - -----------------------------------------------");
						AppLog.info("PenManager", "PEN:STATE - EXIT STATE MACHINE -- 1 ");
						AppLog.info("PenManager", "PEN:STATE - -----------------------------------------------");
						
						return;
					}
					// DEVICE_FOUND actions skip these two log lines.
					if (currentAction != PenAction.DEVICE_FOUND)
					{
						AppLog.info("PenManager", "PEN:CONNECT:ACTION:DEQUEUE - A [" + currentAction + "] C [" + manager.getPenState() + "] N [" + newState + "] R [" + reason + "]");
						AppLog.info("PenManager", "PEN:CONNECT:ACTION:DEQUEUE - -------------------------------------------------------------------------------------");
						
					}
					// Each resolver receives the queued state and returns the one to report; NONE
					// and UPDATE_STATE fall to default and keep the queued state. Example:
					// UPDATE_STATE with STATE_BOND_FAILED from BondingTask stays
					// STATE_BOND_FAILED.
					switch (currentAction)
					{
						case ACL_CONNECTED:
							newState = manager.passThroughState(newState);
							break;
						case ACL_DISCONNECTED:
							newState = manager.handleAclDisconnected(newState, reason);
							break;
						case SCAN_START:
							newState = manager.resolveScanningState(newState);
							break;
						case SCAN_STOP:
							AppLog.info("PenManager", "PEN:CONNECT:SCAN - Got SCAN_STOP");
							newState = manager.resolveCancelState(newState);
							break;
						case DEVICE_FOUND:
							newState = manager.reportFoundDevice(newState);
							break;
						case BOND:
							newState = manager.resolveBondFailure(newState);
							break;
						case CONNECT:
							newState = manager.resolveBondingStart(newState);
							break;
						case DISCONNECT:
							newState = manager.resolveDisconnectState(newState);
							break;
						case CANCEL:
							newState = manager.resolveBondingState(newState);
							break;
						default:
							break;
					}
					
					AppLog.info("PenManager", "PEN:STATE:X - After: Current State: " + manager.getPenState().toString() + " -- New State: " + newState);
					AppLog.warn("PenManager", "PEN:STATE:X - -----------------------------------------------");
					
					// STATE_NEW_SESSION is reported even when it equals the current state; any
					// other state only on a change, so queuing STATE_BONDED while already bonded
					// reports nothing.
					if (newState == ManagerState.STATE_NEW_SESSION)
					{
						manager.reportState(newState, reason);
					}
					else if (newState != manager.getPenState())
					{
						manager.reportState(newState, reason);
					}
				}
			}
			
			AppLog.info("PenManager", "PEN:STATE - -----------------------------------------------");
			AppLog.info("PenManager", "PEN:STATE - EXIT STATE MACHINE -- 2");
			AppLog.info("PenManager", "PEN:STATE - -----------------------------------------------");
			
		
	}
}
