/*
 * Answers a heartbeat by building an ActiveResMessage stamped with the current time in
 * milliseconds. It records the same time on the session under LAST_ACTION and returns the reply as
 * a one-element list. Only the session is used; the incoming message's fields are not read.
 */
package com.qualazo.mpn.nio.handle;

import com.qualazo.mpn.nio.constant.MpnConstant;
import com.qualazo.mpn.nio.mutual.ActiveResMessage;
import com.qualazo.mpn.nio.mutual.MinaMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.mina.core.session.IoSession;

/*
客户端心跳消息请求处理
*/
public class ActiveHandler implements RequestHandler {
    protected final Logger logger = Logger.getLogger(ActiveHandler.class);

    @Override
    public List<MinaMessage> process(IoSession session, MinaMessage message) {
        logger.warn("heartbeat... from " + session.getRemoteAddress().toString());
        MinaMessage reponseMsg = new ActiveResMessage();
        long timestamp = System.currentTimeMillis();
        reponseMsg.setTimestamp(timestamp);
        session.setAttribute(MpnConstant.IoSessionAttributeName.LAST_ACTION, timestamp);
        List<MinaMessage> responses = new ArrayList<MinaMessage>();
        responses.add(reponseMsg);
        return responses;
    }
}
