/*
 * A bar widget filled to percent of its inner width. setText parses the percent and falls back to
 * 10 on any parse failure.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends Widget
{
	private int percent = 0;

	public ProgressBar(String name, int x, int y, int width, int height)
	{
		this.name = name;
		posX = x;
		posY = y;
		this.width = width;
		this.height = height;

		setText("10");
	}

	public final void setText(String text)
	{
		try
		{
			percent = Integer.parseInt(text);
		}
		catch(Exception exception)
		{
			percent = 10;
		}
	}

	public final void paint(Graphics g, int offsetX, int offsetY)
	{
		super.paintBackground(g, offsetX, offsetY);

		g.setColor(textColor);
		// With width 101, paddingX 2 and percent 50 the fill is (101 - 2 + 1) * 50 / 100 = 50
		// pixels.
		g.fillRect(posX + offsetX + (paddingX >> 1), posY + offsetY + (paddingX >> 1), ((width - paddingX + 1) * percent) / 100, height - paddingX + 1);

		super.paintBorder(g, offsetX, offsetY);
	}
}
