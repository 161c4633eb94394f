/*
 * Keeps an ordered list of child widgets and routes refresh, key and paint calls either to itself
 * (state 2) or to the child found by findChildIndex(index) (state 1). onSelect passes the menu to
 * that child through setParent, and onCommand passes results up to the menu's own parent.
 */
import javax.microedition.lcdui.Graphics;

public final class Menu extends Widget implements CommandListener2 {
	public Menu(String name, int x, int y, int width, int height) {
		this.name = name;
		text = name;
		posX = x;
		posY = y;
		this.width = width;
		this.height = height;
		children = new Widget[maxChildren];
		setVisible(true);
		setState('\002');
	}

	public final boolean addItem(Widget ln) {
		// At most maxChildren items are held; further adds print a message and return false.
		if (childCount > maxChildren - 1) {
			System.out.println("Item index too large.");
			return false;
		}
		// Each add reallocates children to exactly childCount + 1 slots and copies the old entries
		// over, so the maxChildren-sized array from the constructor is replaced on the first add
		// and children.length equals childCount afterwards.
		if (childCount == 0) {
			children = new Widget[childCount + 1];
		} else {
			Widget[] tmp = new Widget[childCount + 1];
			System.arraycopy(children, 0, tmp, 0, childCount);
			children = new Widget[childCount + 1];
			System.arraycopy(tmp, 0, children, 0, childCount);
		}
		children[childCount] = ln;
		children[childCount].spacing = spacing++;
		// Only visible items take the next id from count, and count is what activate and onSelect
		// test, so hidden items are not counted.
		if (children[childCount].isVisible()) {
			children[childCount].id = count;
			count++;
		}
		childCount++;
		return true;
	}

	public final void activate() {
		int i = findChildIndex(index);
		// With a single selectable item, focus goes straight to it
		if (count == 1) {
			state = '\001';
			if (i > -1) {
				Widget child = children[i];
				child.parent = this;
				child.setState('\002');
			}
		}
		switch (state) {
		default:
			break;
		case 2: // '\002'
			refresh();
			break;
		case 1: // '\001'
			if (i > -1) {
				children[i].refresh();
				break;
			}
			break;
		case 0: // '\0'
			break;
		}
	}

	public final void setParent(CommandListener2 ls) {
		parent = ls;
		setState('\002');
	}

	public final void onCommand(int i) {
		setState(i);
		if (parent != null)
			parent.onCommand(2);
	}

	public final void onKey(int i) {
		// Codes 32 and 64 skip the state check and go to textSink as command followed by LSOFT or
		// RSOFT.
		if (i == 32) {
			textSink.handleAction(command + "LSOFT");
			return;
		}
		if (i == 64) {
			textSink.handleAction(command + "RSOFT");
			return;
		}
		switch (state) {
		default:
			break;
		case 2: // '\002'
			handleKey(i);
			break;
		case 1: // '\001'
			int j;
			if ((j = findChildIndex(index)) > -1) {
				children[j].handleKey(i);
				return;
			}
			break;
		case 0: // '\0'
			break;
		}
	}

	public final void onSelect() {
		if (count < 1) {
			if (parent != null)
				parent.onCommand(2);
			return;
		}
		int i;
		if ((i = findChildIndex(index)) != -1) {
			if (parent != null)
				parent.onCommand(1);
			focus();
			children[i].setParent(this);
		}
	}

	public final void paint(Graphics graphics, int i, int j) {
		super.paintBackground(graphics, i, j);
		for (int k = 0; k < childCount; k++)
			children[k].paint(graphics, posX + i, posY + j);

		// The selected child is painted again after the loop, so it ends up over the other
		// children and under the border.
		int selected;
		if ((selected = findChildIndex(index)) != -1)
			children[selected].paint(graphics, posX + i, posY + j);
		super.paintBorder(graphics, i, j);
	}

	public ActionHandler textSink;
}
