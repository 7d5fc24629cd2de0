/*
 * A checked exception that carries a message; only this package constructs it.
 */
package com.branevia.web.upload;

public class SmartUploadException extends Exception {
	SmartUploadException(String desc) {
		super(desc);
	}
}
