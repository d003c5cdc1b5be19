package com.qualazo.mpn.nio.filter;

import com.qualazo.mpn.nio.constant.MpnConstant;
import com.qualazo.mpn.nio.mutual.MinaMessage;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * A frame is a message's JSON text in UTF-8 followed by MpnConstant.MESSAGE_SEPARATE. Each session
 * gets its own MessageDecoder, since a decoder keeps the bytes of an unfinished frame.
 */
public class MessageCodecFactory implements ProtocolCodecFactory {
	private final Charset charset = Charset.forName("UTF-8");

	private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
		@Override
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
			byte[] json = ((MinaMessage) message).toJsonString().getBytes(charset);
			IoBuffer buffer = IoBuffer.allocate(json.length + 1);
			buffer.put(json);
			buffer.put(MpnConstant.MESSAGE_SEPARATE);
			buffer.flip();
			out.write(buffer);
		}
	};

	@Override
	public ProtocolEncoder getEncoder(IoSession session) {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) {
		// MINA asks again on every read, so the session keeps its decoder
		ProtocolDecoder decoder = (ProtocolDecoder) session.getAttribute(MessageDecoder.class);
		if (decoder == null) {
			decoder = new MessageDecoder();
			session.setAttribute(MessageDecoder.class, decoder);
		}
		return decoder;
	}
}
