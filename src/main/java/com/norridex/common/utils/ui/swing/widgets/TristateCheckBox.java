package com.norridex.common.utils.ui.swing.widgets;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ItemEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/**
 * A check box with a third, undecided state, shown as a dash. A click goes from Unselected to
 * Selected and from Selected and Tristate to Unselected; if the user may choose Tristate, Selected
 * goes to Tristate instead. Each change of state is told to the item listeners.
 */
public class TristateCheckBox extends JCheckBox {
	private static final long serialVersionUID = 1L;

	public enum State {
		Selected, Unselected, Tristate
	}

	private State state = State.Unselected;
	private boolean userCanSelectTristate;
	/** True while setState updates the model, so the model does not cycle. */
	private boolean settingState = false;

	public TristateCheckBox(String text, State initial, boolean userCanSelectTristate) {
		super(text);
		this.userCanSelectTristate = userCanSelectTristate;
		setModel(new JToggleButton.ToggleButtonModel() {
			private static final long serialVersionUID = 1L;

			public void setSelected(boolean b) {
				if (settingState)
					super.setSelected(b);
				else
					setState(nextState());
			}
		});
		setIcon(new TristateIcon());
		setState(initial);
	}

	public State getState() {
		return state;
	}

	public void setState(State newState) {
		State old = state;
		state = newState;
		boolean selected = newState == State.Selected;
		boolean modelChanges = getModel().isSelected() != selected;
		settingState = true;
		try {
			getModel().setSelected(selected);
		}
		finally {
			settingState = false;
		}
		// The model tells the listeners only when its selection changes.
		if (old != newState && !modelChanges)
			fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
					selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		repaint();
	}

	public void setSelected(boolean b) {
		setState(b ? State.Selected : State.Unselected);
	}

	private State nextState() {
		if (state == State.Unselected)
			return State.Selected;
		if (state == State.Selected && userCanSelectTristate)
			return State.Tristate;
		return State.Unselected;
	}

	/**
	 * The look and feel's check box icon, with a dash over it in the Tristate state.
	 */
	private class TristateIcon implements Icon {
		private Icon getDelegate() {
			return UIManager.getIcon("CheckBox.icon");
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Icon delegate = getDelegate();
			if (delegate != null)
				delegate.paintIcon(c, g, x, y);
			if (state == State.Tristate) {
				int w = getIconWidth();
				int h = getIconHeight();
				g.setColor(isEnabled() ? getForeground() : UIManager.getColor("CheckBox.disabledText"));
				g.fillRect(x + w / 4, y + h / 2 - 1, w / 2, 2);
			}
		}

		public int getIconWidth() {
			Icon delegate = getDelegate();
			return delegate == null ? 13 : delegate.getIconWidth();
		}

		public int getIconHeight() {
			Icon delegate = getDelegate();
			return delegate == null ? 13 : delegate.getIconHeight();
		}
	}

	/**
	 * Renders tree nodes as tristate check boxes; subclasses set text and state for each node.
	 */
	public abstract static class TristateTreeCellRenderer implements TreeCellRenderer {
		private TristateCheckBox checkBox = new TristateCheckBox("", State.Unselected, true);

		public TristateTreeCellRenderer() {
			checkBox.setOpaque(false);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			updateTristate(checkBox, value);
			checkBox.setFont(tree.getFont());
			checkBox.setEnabled(tree.isEnabled());
			checkBox.setForeground(selected ? UIManager.getColor("Tree.selectionForeground") : tree.getForeground());
			return checkBox;
		}

		protected abstract void updateTristate(TristateCheckBox box, Object value);
	}
}
