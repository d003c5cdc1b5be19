/*
 * Splits the incoming byte stream into separator-terminated frames, parses each frame as UTF-8
 * JSON and turns it into the message subclass named by its type key. That message is then passed
 * on through the decoder output. Bytes of an unfinished frame are kept in the buffer field between
 * calls, so one frame may arrive over several reads. Each call decodes at most one frame and
 * relies on MINA calling it again while input remains after a true return.
 */
package com.qualazo.mpn.nio.filter;

import com.qualazo.mpn.nio.constant.MpnConstant;
import com.qualazo.mpn.nio.mutual.ActiveMessage;
import com.qualazo.mpn.nio.mutual.ActiveResMessage;
import com.qualazo.mpn.nio.mutual.DeliverChatMessage;
import com.qualazo.mpn.nio.mutual.DeliverChatResMessage;
import com.qualazo.mpn.nio.mutual.DeliverNoticeMessage;
import com.qualazo.mpn.nio.mutual.DeliverNoticeResMessage;
import com.qualazo.mpn.nio.mutual.InitMessage;
import com.qualazo.mpn.nio.mutual.InitResMessage;
import com.qualazo.mpn.nio.mutual.InternalMessage;
import com.qualazo.mpn.nio.mutual.LoginMessage;
import com.qualazo.mpn.nio.mutual.LoginResMessage;
import com.qualazo.mpn.nio.mutual.LogoutMessage;
import com.qualazo.mpn.nio.mutual.LogoutResMessage;
import com.qualazo.mpn.nio.mutual.MinaMessage;
import com.qualazo.mpn.nio.mutual.SubmitChatMessage;
import com.qualazo.mpn.nio.mutual.SubmitChatResMessage;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.json.JSONObject;

public class MessageDecoder extends CumulativeProtocolDecoder {
    private final Charset charset = Charset.forName("UTF-8");
    /**
     * Holds the bytes of the current frame across calls; it starts at 320 bytes and auto-expands,
     * so longer frames just grow it.
     */
    private IoBuffer buff = IoBuffer.allocate(320).setAutoExpand(true);

    @Override
    public boolean doDecode(IoSession iosession, IoBuffer iobuffer,
                            ProtocolDecoderOutput out) throws Exception {
        boolean decodeOk = false;
        // Every byte read is consumed from the MINA buffer, so on a false return nothing is left
        // there to cumulate; the partial frame lives only in buff.
        while (iobuffer.hasRemaining()) {
            byte b = iobuffer.get();
            // 消息分隔符(结束)
            if (b == MpnConstant.MESSAGE_SEPARATE) {
                /* 消息完整
                 */
                decodeOk = true;
                // Stopping at the first separator leaves any following bytes in iobuffer for the
                // next doDecode call.
                break;
            } else {
                /* 消息不完整
                 */
                buff.put(b);
            }
        }
        if (decodeOk) {
            // flip turns the written bytes into the readable range: after 10 bytes in one read and
            // 5 in the next, limit is 15 and all 15 are copied.
            buff.flip();
            byte[] b = new byte[buff.limit()];
            buff.get(b);
            String json = new String(b, charset);
            // Clearing before parsing means a frame that fails to parse does not leave its bytes
            // in front of the next frame.
            buff.clear();
            JSONObject jsonObj = new JSONObject(json);
            MinaMessage msg = null;
            // The type value is read as a String and compared with the MessageType constants; each
            // match builds the class whose constructor reads the remaining keys.
            String type = (String) jsonObj.get(MpnConstant.MessageParamName.TYPE);
            if (type == null) {
                decodeOk = false;
            } else {
                if (type.equals(MpnConstant.MessageType.INIT)) {
                    msg = new InitMessage(jsonObj);
                } else if (type.equals(MpnConstant.MessageType.INIT_RES)) {
                    msg = new InitResMessage(jsonObj);
                } else if (type.equals(MpnConstant.MessageType.LOGIN)) {
                    msg = new LoginMessage(jsonObj);
                } else if (type.equals(MpnConstant.MessageType.LOGIN_RES)) {
                    msg = new LoginResMessage(jsonObj);
                } else if (type.equals(MpnConstant.MessageType.LOGOUT)) {
                    msg = new LogoutMessage(jsonObj);
                } else if (type.equals(MpnConstant.MessageType.LOGOUT_RES)) {
                    msg = new LogoutResMessage(jsonObj);
                } else if (type.equals(MpnConstant.MessageType.ACTIVE)) {
                    msg = new ActiveMessage(jsonObj);
                } else if (type.equals(MpnConstant.MessageType.ACTIVE_RES)) {
                    msg = new ActiveResMessage(jsonObj);
                } else if (type.equals(MpnConstant.MessageType.DELIVER_CHAT)) {
                    msg = new DeliverChatMessage(jsonObj);
                } else if (type.equals(MpnConstant.MessageType.DELIVER_CHAT_RES)) {
                    msg = new DeliverChatResMessage(jsonObj);
                } else if (type.equals(MpnConstant.MessageType.DELIVER_NOTICE)) {
                    msg = new DeliverNoticeMessage(jsonObj);
                } else if (type.equals(MpnConstant.MessageType.DELIVER_NOTICE_RES)) {
                    msg = new DeliverNoticeResMessage(jsonObj);
                } else if (type.equals(MpnConstant.MessageType.SUBMIT_CHAT)) {
                    msg = new SubmitChatMessage(jsonObj);
                } else if (type.equals(MpnConstant.MessageType.SUBMIT_CHAT_RES)) {
                    msg = new SubmitChatResMessage(jsonObj);
                } else if (type.equals(MpnConstant.MessageType.INTERNAL)) {
                    msg = new InternalMessage(jsonObj);
                } else {
                    // a type not handled here: its frame is consumed and skipped
                    return true;
                }
                out.write(msg);
            }
        }
        // True after a frame was written or skipped, so MINA calls again if bytes remain. False
        // when no separator has arrived yet or the type is null.
        return decodeOk;
    }
}
