/*
 * Plain data holder for one outgoing message, filled through setters and read back by the sender.
 * Any field may stay null.
 */
package com.branevia.mail;

import java.util.Collection;

/**
 * 信件: to is a comma-separated list of addresses; attachment holds file paths.
 */
public class Mail {

	private String from;
	private String to;
	private String subject;
	private String body;
	/**
	 * Raw collection of path strings. SendMailTest expects an empty string in it to add no part.
	 */
	private Collection attachment;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Collection getAttachment() {
		return attachment;
	}

	public void setAttachment(Collection attachment) {
		this.attachment = attachment;
	}
}
