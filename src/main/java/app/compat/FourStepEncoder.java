package app.compat;

import app.core.ProtoOps;
import descriptor.ObjectEncoder;

public final class FourStepEncoder implements ObjectEncoder {
	public static final FourStepEncoder INSTANCE = new FourStepEncoder();

	@Override
	public final void encode(Object value, Object context) {
		throw ProtoOps.unsupported(value);
	}
	static {
		ProtoOps.register(
				ProtoOps.field(EventType.class,
						ProtoOps.tag(ProtoOps.field(EventType.class,
								ProtoOps.tag(ProtoOps.field(EventType.class,
										ProtoOps.tag(ProtoOps.field(EventType.class,
												new EncoderSpec(1)
										), 2)
								), 3)
						), 4)
				)
		);
	}
}
