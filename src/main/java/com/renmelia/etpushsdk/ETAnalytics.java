package com.renmelia.etpushsdk;

/**
 * Engagement analytics. Holds the message id of the last opened push until ETDataConnector
 * has uploaded it.
 */
public class ETAnalytics {

	static private ETAnalytics engine;

	private String messageID;

	private ETAnalytics() {
	}

	public static synchronized ETAnalytics engine() {
		if( engine == null )
		{
			engine = new ETAnalytics();
		}
		return engine;
	}

	public synchronized String getMessageID() {
		return messageID;
	}

	public synchronized void setMessageID(String messageID) {
		this.messageID = messageID;
	}
}
