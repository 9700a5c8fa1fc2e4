package app.compat;

import app.core.ProtoOps;
import descriptor.ObjectEncoder;

public final class ThreeStepEncoder implements ObjectEncoder {
	public static final ThreeStepEncoder INSTANCE = new ThreeStepEncoder();

	@Override
	public final void encode(Object value, Object context) {
		throw ProtoOps.unsupported(value);
	}
	static {
		ProtoOps.register(
				ProtoOps.field(EventType.class,
						ProtoOps.tag(ProtoOps.field(EventType.class,
								ProtoOps.tag(ProtoOps.field(EventType.class,
										new EncoderSpec(1)
								), 2)
						), 3)
				)
		);
	}
}
