package com.belvevan.groupkit;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of PubNub-based services for messaging between peers. This class should never
 * be directly accessed. It is used internally to support messaging between peers.
 */
public class PubNubService implements Request.Delegate {
	// Handler for the given looper's thread
	private final Handler handler;

	// Mapping for message IDs to requests that have been sent
	private Map<String, Request> requestsInFlight = new HashMap<>();

	// Requests that failed to publish
	private List<Request> requestQueue = new ArrayList<>();

	// Delegate to handle messages
	private WeakReference<PubNubServiceDelegate> delegate = new WeakReference<>(null);

	// Own channel and PubNub connection
	private String channel;
	private PubNub pubNub;

	// Expose delegate as read/write property
	PubNubServiceDelegate getDelegate() { return delegate.get(); }
	void setDelegate(PubNubServiceDelegate delegate) { this.delegate = new WeakReference<>(delegate); }

	// Constructor
	public PubNubService(PNConfiguration config, String channel, Looper looper) {
		// Set the timeout
		config.setSubscribeTimeout(60);

		// Start the instance using the configuration options we have obtained
		pubNub = new PubNub(config);
		this.channel = channel;

		// Create the handler for messages on the looper's thread
		handler = new Handler(looper);

		// Register for PubNub events
		pubNub.addListener(new SubscribeCallback() {
			@Override
			public void status(PubNub pubnub, PNStatus status) {
				// Status events are handled on the looper thread given to the constructor, not on
				// PubNub's callback thread.
				handler.post(new Runnable() { @Override public void run() {
					pubNubDidReceiveStatus(pubnub, status);
				}});
			}

			@Override
			public void message(PubNub pubnub, PNMessageResult result) {
				// Incoming messages are handled on the looper thread as well.
				handler.post(new Runnable() { @Override public void run() {
					pubNubDidReceiveMessage(pubnub, result);
				}});
			}

			@Override
			public void presence(PubNub pubnub, PNPresenceEventResult pnPresenceEventResult) { }
		});
	}

	public void connect() {
		pubNub.subscribe().channels(Collections.singletonList(channel)).execute();
	}

	public void disconnect() {
		pubNub.unsubscribe().channels(Collections.singletonList(channel)).execute();
	}

	// Publish the request's message on the channel of the request's peer. Failed requests are
	// queued and sent again once we reconnect.
	public void sendRequest(final Request request) {
		// Serialize this message
		final Message message = request.getMessage();

		Log.v("GroupKit", "Sending message " + message.toString());

		// Each peer subscribes to its own channel in connect, so publishing to the peer's ID
		// reaches that peer. shouldStore(false) keeps the message out of PubNub history.
		pubNub.publish().channel(request.getPeerId()).message(message.getJSONObject()).shouldStore(false).async(new PNCallback<PNPublishResult>() {
			@Override
			public void onResponse(PNPublishResult result, PNStatus status) {
				handler.post(new Runnable() { @Override public void run() {
				// On a publish failure enqueue the request for sending later
				if (status.isError()) {
					// The request waits here until the next connected or reconnected status
					// resends it.
					requestQueue.add(request);
					Log.e("GroupKit", "Failed to publish message on PubNub: " + status.getErrorData().getInformation());
				} else {
					// Add it to the run mapping so that we can deliver the result to the object
					String messageId = message.getMessageId();
					// Only successfully published requests are registered to receive a response.
					requestsInFlight.put(messageId, request);
				}
				}});
			}
		});

		// Start the request
		request.start();
	}

	// Called once we have received a request message from another peer.
	private void didReceiveRequestMessage(Message message) {
		// With no delegate, incoming requests are dropped without any response.
		if (getDelegate() == null)
			return;

		// Send the message off to the delegate, which returns the error to respond with
		SessionError error = getDelegate().pubNubServiceDidReceiveMessage(this, message);

		// Do not respond to duplicate messages
		if (error == SessionError.DuplicateMessage)
			return;

		// Respond to the request message
		Message response = Message.responseToMessage(message, error, channel);

		pubNub.publish().message(response.getJSONObject()).channel(message.getFromPeerId()).shouldStore(false).async(new PNCallback<PNPublishResult>() {
			@Override
			public void onResponse(PNPublishResult result, PNStatus status) {
				if (status.isError()) {
					// A failed response publish is only logged. It is never queued for retry.
					Log.e("GroupKit", "Failed to publish message on PubNub: " + status.getErrorData().getInformation());
				}
			}
		});
	}

	// Called when we received a response message from another peer
	private void didReceiveResponseMessage(Message message) {
		// See if we have a request that is waiting for this response
		String messageId = message.getResponseTo();
		// A decoded message has "" rather than null when responseTo is absent, so the lookup
		// simply misses. Responses with no pending request are ignored.
		if (messageId != null) {
			Request request = requestsInFlight.get(messageId);
			if (request != null) {
				// This request is complete, let it know
				request.finishWithReponse(message);
			}
		}
	}

	// Delegate for requests created by this service providing completion method
	@Override
	public void requestDidFinish(Request request) {
		// Remove the request from our mapping
		String messageId = request.getMessage().getMessageId();
		// The request is removed from both collections, because it sits in one or the other
		// depending on whether its publish succeeded.
		requestsInFlight.remove(messageId);

		// Remove it from our request queue (may be there if there was a failure)
		requestQueue.remove(request);
	}

	// Called when we have received a PubNub message
	private void pubNubDidReceiveMessage(PubNub pubnub, PNMessageResult result) {
		// Decode the message into a message object
		JsonNode node = result.getMessage();
		// A Response goes to its pending request. Every other type is treated as an incoming
		// request to answer.
		Message message = new Message(node);

		// If this is a response message, map it to the corresponding request
		if (message.getType() == Message.Type.Response)
			didReceiveResponseMessage(message);
		else
			didReceiveRequestMessage(message);
	}

	// Called to relate overall state of PubNub
	private void pubNubDidReceiveStatus(PubNub pubnub, PNStatus status) {
		PNStatusCategory currentState = status.getCategory();

		// If we have just connected or reconnected, then send any pending requests
		if (currentState == PNStatusCategory.PNConnectedCategory || currentState == PNStatusCategory.PNReconnectedCategory) {
			// Take the pending requests and clear the queue before sending them again
			List<Request> pending = new ArrayList<>(requestQueue);
			requestQueue.clear();
			for (Request request : pending) {
				// Resends go through sendRequest, so a successful resend is registered in
				// requestsInFlight as usual.
				sendRequest(request);
			}
		}
	}
}
