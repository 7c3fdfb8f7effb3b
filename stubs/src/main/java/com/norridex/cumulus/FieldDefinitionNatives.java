/*
 * Stand-in for the natives of FieldDefinition in the client's runtime (see standin.NativesAgent):
 * the definitions of the model's fields belong to the host's one session.
 */
package com.norridex.cumulus;

public class FieldDefinitionNatives {
	public static CumulusSession getCumulusSession1(FieldDefinition self) {
		return CumulusSessionNatives.session();
	}

	public static void finalizeNative1(FieldDefinition self) {
	}

	/** the layout that handed out the definition (see LayoutNatives.getFieldDefinition1) */
	public static Layout getLayout1(FieldDefinition self) {
		return (Layout) ((Object[]) standin.Handles.of(self))[0];
	}
}
