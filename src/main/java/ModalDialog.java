import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;

/**
 * The snapshot setup's message box: ErrDialog's word-wrapped box, not blocking its caller. OK
 * clears the active flag, and the setup's thread then hides the box.
 */
class ModalDialog extends ErrDialog {
	private static final long serialVersionUID = 5150839227906457571L;
	private int m_nDispMode = 0;
	private boolean m_bDirty = false;
	private boolean m_bActive = false;

	ModalDialog(Frame parent) {
		super(parent, null);
	}

	public void setDispMode(int nMode) {
		m_nDispMode = nMode;
	}

	public void setDirty(boolean bDirty) {
		m_bDirty = bDirty;
	}

	public boolean getDirty() {
		return m_bDirty;
	}

	public void setMyActiveFlag(boolean bActive) {
		m_bActive = bActive;
	}

	public boolean getMyActiveFlag() {
		return m_bActive;
	}

	public boolean action(Event e, Object what) {
		if (e.target instanceof Button && "OK".equals(what))
			m_bActive = false;
		return true;
	}

	public boolean handleEvent(Event e) {
		if (e.id == Event.WINDOW_DESTROY) {
			m_bActive = false;
			return true;
		}
		return super.handleEvent(e);
	}
}
