package com.rallavio.pen;

/**
 * One StateMachineThread entry: action picks the resolver, state is the proposed next state,
 * reason goes to reportState.
 */
class QueuedAction
{
	PenManager manager;
	PenAction action;
	ManagerState state;
	ConnectionReason reason;
	public QueuedAction(PenManager penManager, PenAction paramAction, ManagerState paramManagerState, ConnectionReason paramConnectionReason)
	{
		manager=penManager;
		this.action = paramAction;
		this.state = paramManagerState;
		this.reason = paramConnectionReason;
	}
}
