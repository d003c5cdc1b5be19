/*
 * Handles one decoded message for a session and returns the replies to send back, as a list.
 */
package com.qualazo.mpn.nio.handle;

import com.qualazo.mpn.nio.mutual.MinaMessage;

import java.util.List;

import org.apache.mina.core.session.IoSession;

public interface RequestHandler{

    public List<MinaMessage> process(IoSession session, MinaMessage message);

}
