/*
 * Holds only the callback interface for showing, hiding and cancelling invite views.
 */
package livepresenter;

/** 连麦邀请（本页只接收它的回调） */
public class InviteHelper {

	public interface InviteListener {
		void showInviteDialog();

		void hideInviteDialog();

		void cancelInviteView(String userId);
	}
}
