package app.compat;

import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

import app.functions.ElementFunction;

public abstract class ListTransformer {

	public static AbstractList toTransformingList(List list, final ElementFunction function) {
		return list instanceof RandomAccess
				? new com.google.android.gms.internal.mlkit_vision_text_bundled_common.t3(list, function)
				: new com.google.android.gms.internal.mlkit_vision_text_bundled_common.u3(list, function);
	}
}
