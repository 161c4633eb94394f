/*
 * A text field widget that draws its text through an inner transparent LabelWidget and, in state
 * 1, a blinking cursor just after the text. setParent stores the parent and sets state 2. When the
 * owner's ScreenLoader has a midlet, it also stores the current Displayable in previous and shows
 * a TextEditBox seeded with the text. setText keeps the text, its pixel width and the label in
 * step.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class FocusableLabel extends Widget
{
	// to display text
 	public LabelWidget label;

	// blink timer for text entry
	private int blinkTimer = 0;

	// previous screen
	public Displayable previous;

	// used to locate the ScreenLoader
	public ActionHandler owner;

	// width in pixels of text
	private int textWidth2;

	public FocusableLabel(String name, String defaultText, int x, int y, int width, int height)
	{
		this.name = name;

		this.text = defaultText;

		// paint places the cursor at this width, so setText recomputes it whenever the text
		// changes.
		textWidth2 = font.stringWidth(text);

		label = new LabelWidget(text, x, y, width, height); label.transparent = true;

		posX = x;
		posY = y;

		this.width = width;
		this.height = height;

		setVisible(true);
	}

	public final void setHAlign(int hAlign)
	{
		this.hAlign = (byte)hAlign;

		label.setHAlign(hAlign);
	}

	public final void setParent(CommandListener2 p)
	{
		parent = p;

		setState(2);

		// open a text editor and remember the current screen
		if(null != ScreenLoader.getInstance(owner).midlet)
		{
			// Read before setCurrent swaps in the TextEditBox, so previous holds the screen that
			// was showing.
			previous = Display.getDisplay(ScreenLoader.getInstance(owner).midlet).getCurrent();

			Display.getDisplay(ScreenLoader.getInstance(owner).midlet).setCurrent(new TextEditBox(this, text));
		}
	}

	public final void setText(String text)
	{
		super.setText(text);

		this.text = text;

		textWidth2 = font.stringWidth(this.text);

		label.setText(text);
	}

	public final void onSelect()
	{
		parent.onCommand(2);

		focus();
	}

	public final void paint(Graphics g, int offsetX, int offsetY)
	{
		// Counts paints, so the blink follows the repaint rate: the cursor shows while the count
		// mod 24 is 13 to 23, which is 11 of every 24 paints.
		blinkTimer++;

		super.paintBackground(g, offsetX, offsetY);

		switch(state)
		{
			case 1:
				g.setColor(selectedFillColor);

				// blink the cursor at regular intervals
				if(blinkTimer % 24 > 12)
				{
					// draw cursor
					g.drawLine(posX + offsetX + textWidth2 + paddingX, posY + offsetY + (height - charWidth) / 2,
						posX + offsetX + textWidth2 + paddingX, posY + offsetY + (height - charWidth) / 2 + charWidth);
				}

				break;
		}

		label.setTextColor(textColor);
		label.paint(g, offsetX, offsetY);

		super.paintBorder(g, offsetX, offsetY);
	}
}
