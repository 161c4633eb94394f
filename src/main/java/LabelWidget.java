import javax.microedition.lcdui.Graphics;

/**
 * Label with no border whose text starts as its name; background, then text, then border are
 * drawn.
 */
public final class LabelWidget extends Widget {

    public LabelWidget(String name, int x, int y, int width, int height) {
        this.name = name;
        //不绘制边框
        this.bordered = false;
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
        //将文本作为标签名称
        text = name;
    }

    /**
     * 绘图控件
     *
     * @param g 画笔
     * @param x 坐标x
     * @param y 坐标y
     */
    public final void paint(Graphics g, int x, int y) {
        //绘制背景
        super.paintBackground(g, x, y);
        //绘制文本
        super.paintText(g, text, x, y);
        //绘制边框
        super.paintBorder(g, x, y);
    }
}
