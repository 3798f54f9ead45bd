// Stand-in for the RongCloud conversation model: only its conversation types.
package io.rong.imlib.model;

public class Conversation {

	public enum ConversationType {
		PRIVATE, DISCUSSION, GROUP, SYSTEM;

		public String getName() {
			return name().toLowerCase();
		}
	}
}
