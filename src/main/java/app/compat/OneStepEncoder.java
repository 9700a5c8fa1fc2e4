package app.compat;

import app.core.ProtoOps;
import descriptor.ObjectEncoder;

public final class OneStepEncoder implements ObjectEncoder {
	public static final OneStepEncoder INSTANCE = new OneStepEncoder();

	@Override
	public final void encode(Object value, Object context) {
		throw ProtoOps.unsupported(value);
	}
	static {
		ProtoOps.register(
				ProtoOps.field(EventType.class,
						new EncoderSpec(1)
				)
		);
	}
}
