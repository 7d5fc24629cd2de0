/*
 * Sends mail through SendMail to a GreenMail SMTP server started fresh for each test, then
 * inspects what that server received. Cases cover plain text to two recipients, HTML with file
 * attachments, and SMTP login with both a correct and a wrong password.
 */
package com.branevia.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SendMailTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	GreenMail smtp;

	@Before
	public void start() {
		// A new server per test, so messages from earlier tests do not count.
		smtp = new GreenMail(ServerSetupTest.SMTP);
		smtp.start();
		// SendMail takes the JVM's system properties as its mail settings
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
	}

	@After
	public void stop() {
		smtp.stop();
	}

	/**
	 * Two comma-separated recipients, matching Mail's to format.
	 */
	static Mail mail(String body) {
		Mail mail = new Mail();
		mail.setFrom("me@example.org");
		mail.setTo("a@example.org,b@example.org");
		mail.setSubject("report");
		mail.setBody(body);
		return mail;
	}

	@Test
	public void plainMailToTwoRecipients() throws Exception {
		SendMail sender = new SendMail("127.0.0.1");
		sender.send(mail("hello"));
		sender.close();
		MimeMessage[] got = smtp.getReceivedMessages();
		// GreenMail stores one copy per recipient, so a single send of the two-address mail yields
		// two messages.
		assertEquals(2, got.length);
		assertEquals("report", got[0].getSubject());
		assertEquals(2, got[0].getAllRecipients().length);
		assertEquals("hello", String.valueOf(got[0].getContent()).trim());
	}

	@Test
	public void htmlMailWithAttachmentsSkipsEmptyPaths() throws Exception {
		File a = tmp.newFile("a.txt");
		Files.write(a.toPath(), "AAA".getBytes());
		File b = tmp.newFile("b.txt");
		Files.write(b.toPath(), "BBB".getBytes());
		Mail mail = mail("<b>done</b>");
		// Two files with an empty path between them: the body plus two attachments gives the three
		// parts expected below.
		mail.setAttachment(Arrays.asList(a.getPath(), "", b.getPath()));
		SendMail sender = new SendMail("127.0.0.1");
		sender.setHtmlType(true);
		sender.send(mail);
		sender.close();
		Multipart parts = (Multipart) smtp.getReceivedMessages()[0].getContent();
		assertEquals(3, parts.getCount());
		assertTrue(parts.getBodyPart(0).getContentType().startsWith("text/html"));
		assertTrue(String.valueOf(parts.getBodyPart(0).getContent()).endsWith("<b>done</b>"));
		assertEquals("a.txt", parts.getBodyPart(1).getFileName());
		// Part 2 is b.txt, which confirms the empty entry was skipped rather than turned into a
		// part.
		assertEquals("BBB", String.valueOf(parts.getBodyPart(2).getContent()));
	}

	@Test
	public void mailWithSmtpLogin() throws Exception {
		// Registers a login on the test server so authentication can succeed.
		smtp.setUser("me@example.org", "me", "secret");
		SendMail sender = new SendMail("127.0.0.1", "me", "secret");
		sender.send(mail("with login"));
		sender.close();
		assertEquals(2, smtp.getReceivedMessages().length);
		try {
			// The constructor itself logs in, so a wrong password fails before anything is sent.
			new SendMail("127.0.0.1", "me", "wrong");
			fail("a wrong password is refused");
		} catch (javax.mail.AuthenticationFailedException e) {
		}
	}
}
