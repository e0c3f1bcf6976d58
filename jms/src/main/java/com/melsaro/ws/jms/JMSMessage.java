/*
 * Wraps a JMS Message so that callers can read its headers, properties and body as plain strings
 * and numbers. Most getters pass straight through to the wrapped message, except that a missing
 * destination or reply-to becomes an empty string. getMessageBody reads a text or bytes body and
 * throws for any other type. toString joins a headers block and a body block, turning read
 * failures into text instead of throwing.
 */
package com.melsaro.ws.jms;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Enumeration;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

public class JMSMessage {

    public JMSMessage(Message message) {
        this.message = message;
    }

    /**
     * Returns the actual message object.
     */
    public Message getMessage() {
        return message;
    }

    public String getJMSCorrelationID() throws JMSException {
        return message.getJMSCorrelationID();
    }

    public int getJMSDeliveryMode() throws JMSException {
        return message.getJMSDeliveryMode();
    }

    public String getJMSDestination() throws JMSException {
        // The destination is fetched twice, once for the null check and once for toString, so a
        // null header gives "" rather than null.
        return (message.getJMSDestination() != null) ? message.getJMSDestination().toString() : "";
    }

    public long getJMSExpiration() throws JMSException {
        return message.getJMSExpiration();
    }

    public String getJMSMessageID() throws JMSException {
        return message.getJMSMessageID();
    }

    public int getJMSPriority() throws JMSException {
        return message.getJMSPriority();
    }

    public boolean getJMSRedelivered() throws JMSException {
        return message.getJMSRedelivered();
    }

    public String getJMSReplyTo() throws JMSException {
        return (message.getJMSReplyTo() != null) ? message.getJMSReplyTo().toString() : "";
    }

    public long getJMSTimestamp() throws JMSException {
        return message.getJMSTimestamp();
    }

    public String getJMSType() throws JMSException {
        return message.getJMSType();
    }

    public Enumeration getPropertyNames() throws JMSException {
        return message.getPropertyNames();
    }

    public String getStringProperty(String name) throws JMSException {
        return message.getStringProperty(name);
    }

    // hold the message instance
    private Message message;

    /**
     * Get the message body.
     * 
     * @return message body.
     */
    public String getMessageBody() throws Exception {
        // Only text and bytes bodies are handled; map, object and stream messages fall through to
        // the exception below.
        if (TextMessage.class.isInstance(message)) {
            TextMessage t_message = (TextMessage) message;
            // The text as it is; a message with no text gives null.
            return t_message.getText();
        }

        else if (BytesMessage.class.isInstance(message)) {
            BytesMessage b_message = (BytesMessage) message;
            // reset puts the body into read-only mode and moves the read position back to the
            // start, so the body can be read again after an earlier read, such as one made by
            // toString.
            b_message.reset();

            // The body is copied in chunks of BUFFERSIZE (5000) bytes. A 12000-byte body is read
            // as 5000, 5000 and 2000 bytes, and the next readBytes returns -1 to end the loop.
            byte[] buffer = new byte[JMSConstants.BUFFERSIZE];
            int byteread = 0;
            ByteArrayOutputStream bout = new ByteArrayOutputStream();

            while ((byteread = b_message.readBytes(buffer)) != -1) {
                bout.write(buffer, 0, byteread);
            }
            bout.flush();

            // The bytes are decoded with the platform default charset, so non-ASCII bodies depend
            // on where this runs.
            return new String(bout.toByteArray());
        }

        else {
            // This exception carries no error code, so its getErrorCode reports "[No Error Code]".
            throw new MercJMSException("Unsupported message type " + message.getJMSType());
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append(toStringHeaders());
        builder.append(toStringBody());

        return builder.toString();
    }

    private String toStringHeaders() {
        StringBuilder builder = new StringBuilder();

        try {
            // The first matching JMS subtype wins, and a message of none of these kinds is
            // labelled "Unknown".
            String msg_type = "Unknown";
            if (message instanceof BytesMessage)
                msg_type = "BytesMessage";
            else if (message instanceof MapMessage)
                msg_type = "MapMessage";
            else if (message instanceof ObjectMessage)
                msg_type = "ObjectMessage";
            else if (message instanceof StreamMessage)
                msg_type = "StreamMessage";
            else if (message instanceof TextMessage)
                msg_type = "TextMessage";

            // Both headers are shown as raw milliseconds. An expiration of 0, which JMS uses for
            // never expires, prints as 0.
            Date timestamp = new Date(message.getJMSTimestamp());
            Date expiration = new Date(message.getJMSExpiration());

            builder.append("Message type:     " + msg_type + "\n");
            builder.append("Message class:    " + message.getClass().getName() + "\n");
            builder.append("JMSMessageID:     " + message.getJMSMessageID() + "\n");
            builder.append("JMSTimestamp:     " + timestamp.getTime() + " (" + timestamp.toString() + ")\n");
            builder.append("JMSCorrelationID: " + message.getJMSCorrelationID() + "\n");
            // Unlike the getters above, string concatenation prints a null reply-to or destination
            // as "null".
            builder.append("JMSReplyTo:       " + message.getJMSReplyTo() + "\n");
            builder.append("JMSDestination:   " + message.getJMSDestination() + "\n");
            builder.append("JMSDeliveryMode:  " + message.getJMSDeliveryMode() + "\n");
            builder.append("JMSRedelivered:   " + message.getJMSRedelivered() + "\n");
            builder.append("JMSType:          " + message.getJMSType() + "\n");
            builder.append("JMSExpiration:    " + expiration.getTime() + "\n");
            builder.append("JMSPriority:      " + message.getJMSPriority() + "\n");

            builder.append("Properties:\n");
            builder.append("[\n");

            Enumeration<?> e = message.getPropertyNames();

            // A message with no properties still gets a bracketed block, marked <empty>.
            if (!e.hasMoreElements()) {
                builder.append("\t<empty>\n");
            }

            while (e.hasMoreElements()) {
                String name = e.nextElement().toString();
                Object value = message.getObjectProperty(name);
                String value_str = "null";
                if (value != null) {
                    // Each value is printed with its runtime class, for example an int property 5
                    // appears as "5 (java.lang.Integer)".
                    value_str = value.toString() + " (" + value.getClass().getName() + ")";
                }
                builder.append("\t" + name + ": " + value_str + "\n");
            }

            builder.append("]\n");
        }

        catch (JMSException e) {
            // Only JMSException is caught here. Whatever was built before the failure is kept, and
            // this line is added after it.
            builder.append("Headers are unavailable: " + e.getMessage() + "\n");
        }

        return builder.toString();
    }

    /**
     * Mirrors getMessageBody, but returns error text instead of throwing, so toString never fails
     * because of the body. A text message with null text returns null, which the caller's
     * StringBuilder appends as "null".
     */
    private String toStringBody() {
        try {
            if (TextMessage.class.isInstance(message)) {
                TextMessage t_message = (TextMessage) message;
                return t_message.getText();
            }

            else if (BytesMessage.class.isInstance(message)) {
                BytesMessage b_message = (BytesMessage) message;
                // Resetting here means that calling toString leaves the body readable again by
                // getMessageBody.
                b_message.reset();

                byte[] buffer = new byte[JMSConstants.BUFFERSIZE];
                int byteread = 0;
                ByteArrayOutputStream bout = new ByteArrayOutputStream();

                while ((byteread = b_message.readBytes(buffer)) != -1) {
                    bout.write(buffer, 0, byteread);
                }
                bout.flush();

                return new String(bout.toByteArray());
            }

            else {
                return "Unsupported message type " + message.getJMSType();
            }
        }

        catch (Exception e) {
            return "Message body is unavailable: " + e.getMessage();
        }
    }
}
