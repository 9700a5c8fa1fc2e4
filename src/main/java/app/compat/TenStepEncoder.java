package app.compat;

import app.core.ProtoOps;
import descriptor.ObjectEncoder;

public final class TenStepEncoder implements ObjectEncoder {
	public static final TenStepEncoder INSTANCE = new TenStepEncoder();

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
												ProtoOps.tag(ProtoOps.field(EventType.class,
														ProtoOps.tag(ProtoOps.field(EventType.class,
																ProtoOps.tag(ProtoOps.field(EventType.class,
																		ProtoOps.tag(ProtoOps.field(EventType.class,
																				ProtoOps.tag(ProtoOps.field(EventType.class,
																						ProtoOps.tag(ProtoOps.field(EventType.class,
																								new EncoderSpec(1)
																						), 2)
																				), 3)
																		), 4)
																), 5)
														), 6)
												), 7)
										), 8)
								), 9)
						), 10)
				)
		);
	}
}
