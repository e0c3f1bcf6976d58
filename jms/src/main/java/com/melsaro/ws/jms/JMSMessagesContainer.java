/*
 * Holds the result of browsing a queue, which is the message selector used plus the messages
 * found. toString lists each message's own rendering inside one bracketed block.
 */
package com.melsaro.ws.jms;

public class JMSMessagesContainer {

    private JMSMessage[] messages;

    private String messageSelector;

    public JMSMessagesContainer(String messageSelector, JMSMessage[] messageArray) {
        this.messageSelector = messageSelector;
        this.messages = messageArray;
    }

    public String getJMSMessageSelector() {
        return this.messageSelector;
    }

    public JMSMessage[] getMessages() {
        return this.messages;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        JMSMessage[] messages = getMessages();

        builder.append("Messages:\n");
        builder.append("[\n");

        // The array must not be null, because its length is read directly. An empty array prints
        // <empty>.
        if (messages.length == 0) {
            builder.append("\t<empty>\n");
        }

        for (JMSMessage m : messages) {
            builder.append(m.toString() + "\n");
        }

        builder.append("]\n");

        return builder.toString();
    }
}
