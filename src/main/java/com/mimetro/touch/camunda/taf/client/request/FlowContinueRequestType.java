package com.mimetro.touch.camunda.taf.client.request;

/**
 * Defines type of the request that is used to continue the Flow. Here are
 * defined possible options of various request types.
 * 
 *
 */
public enum FlowContinueRequestType {

	/**
	 * This type will implicitly push the message to the Flow. The {@link String}
	 * message name can be passed through <code>continuationItem</code>
	 * attribute of the request. The message <code>name</code> is mandatory and
	 * can't be <code>null</code> if <code>MESSAGE</code> type is used.
	 * 
	 * Message type is behaving exceptionally, because it can be also used for
	 * start operations. If this is the case, then if process instance Id is not
	 * passed, new instance is created of the process definition specified by
	 * <code>businessKey</code>.
	 * 
	 */
	MESSAGE,

	/**
	 * This type will be used to spread the signal across the whole system. This
	 * is useful in case you want to pass some information asynchronously to
	 * various process instances. The {@link String} signal name must be passed
	 * through <code>continuationItem</code> attribute of the request. The signal
	 * <code>name</code> is mandatory and can't be <code>null</code> for
	 * <code>SIGNAL</code> type request.
	 */
	SIGNAL,

	/**
	 * Continue the current flow `flowId()` by completing the task
	 * `task.instanceId`. Returned result is same as in the `MESSAGE` type.
	 * <code>continuationItem</code> attribute of the request must contain the
	 * task instance Id. Variables of the request can be passed to the task as
	 * well.
	 */
	TASK
}
