package app.compat;

import app.core.ProtoOps;
import descriptor.ObjectEncoder;

public final class OneStepEncoderAlt implements ObjectEncoder {
	public static final OneStepEncoderAlt INSTANCE = new OneStepEncoderAlt();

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
