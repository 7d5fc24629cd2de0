/*
 * Sends mail over SMTP through one transport that is connected in the constructor and reused by
 * every send until close is called. Each send builds a MIME message from a Mail object. With an
 * attachment list, the message becomes a multipart whose first part is the body and whose later
 * parts are the files. Otherwise the body is set directly. setHtmlType chooses between HTML with a
 * GB2312 meta tag and plain text.
 */
package com.branevia.mail;

import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class SendMail {

  private boolean htmlType;
  private String SMTPHost = "localhost";
  private String username;
  private String password;
  private Session session;
  private Transport transport;

  public SendMail(String SMTPHost)
    throws Exception
  {
    this.SMTPHost = SMTPHost;
    initTransport();
  }
  public SendMail(String SMTPHost, String username, String password)
    throws Exception
  {
    this.SMTPHost = SMTPHost;
    this.username = username;
    this.password = password;
    initTransport();
  }
  private void initTransport() throws Exception
  {
    // This edits the JVM-wide system properties, so the host and auth flag set here are also seen
    // by any other code that reads System.getProperties().
    Properties props = System.getProperties();
    props.put("mail.smtp.host", SMTPHost);
    // Authentication is requested only when a username was given; the single-argument constructor
    // leaves it null and connects without auth.
    if (username!=null)
      props.put("mail.smtp.auth", "true");
    else
      props.put("mail.smtp.auth", "false");
    session = Session.getInstance(props, null);
    session.setDebug(true);
    transport = session.getTransport("smtp");
    // The connection is made right away, so construction throws if the server is unreachable or
    // rejects the login.
    transport.connect(SMTPHost, username, password);

  }
  /**
   * 发送信件
   * @param mail Mail
   */
  public void send(Mail mail) throws Exception
  {
    Message message = new MimeMessage(session);
    message.setFrom(new InternetAddress(mail.getFrom()));
    // With strict parsing off, the To value may hold a comma-separated list of addresses.
    message.setRecipients(Message.RecipientType.TO,
                          InternetAddress.parse(mail.getTo(), false));
    message.setSubject(mail.getSubject());
    message.setSentDate(new Date());
    if(mail.getAttachment()!=null){
      Multipart mpart = new MimeMultipart();
      BodyPart bpart = new MimeBodyPart();
      if(htmlType){
      bpart.setContent("<meta http-equiv=Content-Type content=text/html; charset=gb2312>" + mail.getBody(),
                        "text/html;charset=GB2312");
      }
      else
      {
        bpart.setText(mail.getBody());
      }
      mpart.addBodyPart(bpart);
      Iterator ite = mail.getAttachment().iterator();
      while(ite.hasNext())
      {
        String file = (String)ite.next();
        bpart = new MimeBodyPart();
        // Null or empty paths are skipped, so a list holding only such entries still sends a
        // multipart with just the body part.
        if(file!=null&&file.length()>0){
          DataSource source = new FileDataSource(file);
          bpart.setDataHandler(new DataHandler(source));
          // encodeText MIME-encodes a file name that has non-ASCII characters so it can be carried
          // in the header.
          bpart.setFileName(MimeUtility.encodeText(source.getName()));
          mpart.addBodyPart(bpart);
        }
      }
      message.setContent(mpart);
    }
    else
    {
      if(htmlType)
      message.setContent("<meta http-equiv=Content-Type content=text/html; charset=gb2312>" + mail.getBody(),
        "text/html;charset=GB2312");
      else
     message.setText(mail.getBody());
    }
    // saveChanges updates the message headers from the content before the message is handed to the
    // transport.
    message.saveChanges();

    transport.sendMessage(message, message.getAllRecipients());
  }
  public void close() throws Exception{
    transport.close();
  }

  public void setHtmlType(boolean htmlType) {
    this.htmlType = htmlType;
  }
}
