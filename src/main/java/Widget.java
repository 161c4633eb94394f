import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Widget {
    //画笔:设置字体大小(小)
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    //子项的最大数量
    public byte maxChildren = 127;

    //子控件
    public Widget[] children;

    //背景图像
    private Image bgImage = null;

    //焦点图片
    private Image focusImage = null;

    //背景图片的变换索引
    private byte bgTransform = 0;

    //焦点图片的变换索引
    private byte focusTransform = 0;

    /**
     * 绑定到的控件
     */
    public CommandListener2 parent;

    //字符宽
    public byte charWidth = (byte)font.charWidth('中');

    //填充宽
    public byte paddingX = 4;

    //水平和垂直对齐: 0居左, 1居中, 2居右
    public byte hAlign = 1;
    private byte vAlign = 1;

    //位置X,Y, 宽高
    public int posX, posY, width, height;
    //列数, 行数
    public byte columns = 1, rows = 1;

    //透明
    public boolean transparent = true;

    //填充色
    public int fillColor = 0x444444;

    //绘制边框
    public boolean bordered = true;

    //边框色
    public int borderColor = 0xffffff;

    //文本色
    public int textColor = 0xffffff;

    //控件状态
    public char state = '\0';

    //获取焦点时的边框色
    public int focusBorderColor = 0xffffff;

    //选中填充色
    public int selectedFillColor = 0x999999;

    //控件ID 计数 索引
    public byte id, count, index = 0;

    //是否可见
    private boolean visible;

    //子控件数量
    public byte childCount;

    public byte spacing;

    //控件名
    public String name = "";

    //命令
    public String command = "command";
    //文本
    public String text = "";

    //文本宽
    private int textWidth;
    //背景图片宽高
    private int bgImageWidth;
    private int bgImageHeight;
    //焦点图片宽
    private int focusImageWidth;
    //焦点图片高
    private int focusImageHeight;
    //Nokia扩展绘图对象, 用于变换绘制
    private DirectGraphics directGraphics;

    public void onKey(int key) {
    }

    public void activate() {
    }

    public void paint(Graphics g, int x, int y) {
    }

    public final void setBgImage(Image m) {
        bgImage = m;
        if (null != bgImage) {
            bgImageWidth = bgImage.getWidth();
            bgImageHeight = bgImage.getHeight();
        }
    }

    public final void setFocusImage(Image m) {
        focusImage = m;
        if (null != focusImage) {
            focusImageWidth = focusImage.getWidth();
            focusImageHeight = focusImage.getHeight();
        }
    }

    public final void setTextColor(int rgb) {
        textColor = rgb;
        for (int i = 0; i < childCount; i++) {
            children[i].setTextColor(textColor);
        }
    }

    public final void setBorderColor(int rgb) {
        borderColor = rgb;
        for (int i = 0; i < childCount; i++) {
            children[i].setBorderColor(borderColor);
        }
    }

    public final void setState(int _state) {
        state = (char) _state;
    }

    public void setText(String s) {
        text = s;
        textWidth = font.stringWidth(s);
    }

    //设置对齐方式
    public void setHAlign(int alignment) {
        hAlign = (byte) alignment;
    }

    public final void setVAlign(int alignment) {
        vAlign = (byte) alignment;
    }

    /**
     * 控件显示
     *
     * @param v 参数
     */
    public final void setVisible(boolean v) {
        visible = v;
    }

    /**
     * 是否显示控件
     *
     * @return 布尔型 - 如果为true代表显示控件
     */
    public final boolean isVisible() {
        return visible;
    }

    //设置ID
    public final void setId(int id) {
        this.id = (byte) id;
    }

    /**
     * 控件焦点设为 : 获取焦点 (已被选中)
     */
    public final void focus() {
        state = '\u0001';
    }

    //绑定控件
    public void setParent(CommandListener2 p) {
    }

    //设置背景图片变换
    public final void setBgTransform(int n) {
        bgTransform = (byte) n;
    }

    //设置焦点图片变换
    public final void setFocusTransform(int n) {
        focusTransform = (byte) n;
    }

    //根据名称查找子控件
    public final Widget findChild(String name) {
        Widget child = null;
        for (int i = 0; i < childCount; i++) {
            if (children[i].name.equals(name)) {
                child = children[i];
                break;
            }
        }
        return child;
    }

    //处理按键
    public final void handleKey(int key) {
        switch (key) {
            case 1:
                index -= rows;
                if (index < 0) {
                    if (index + rows == 0) {
                        index = (byte) (count - 1);
                    } else {
                        index = (byte) ((index + rows * columns - 1) % (rows * columns));
                    }
                }
                break;
            case 4:
                index--;
                if (index < 0) {
                    index = (byte) (count - 1);
                }
                break;
            case 8:
                index++;
                if (index > (count - 1)) {
                    index = 0;
                }
                break;
            case 2:
                index += rows;
                if (index > (count - rows) && index > (count - 1)) {
                    if (index >= (count + rows - 1)) {
                        index = 0;
                    } else {
                        index = (byte) ((index + 1) % rows);
                    }
                }
                break;
            case 16:
                onSelect();
                break;
        }
    }

    public void onSelect() {
    }

    //刷新控件
    public void refresh() {
        for (int i = 0; i < childCount; i++) {
            if (children[i].visible) {
                if (children[i].id == index) {
                    children[i].setState(1);
                } else {
                    children[i].setState(0);
                }
            }
        }
    }

    //查找子控件索引
    public final int findChildIndex(int id) {
        for (int idx = 0; idx < childCount; idx++) {
            if (children[idx].visible) {
                if (children[idx].id == id) {
                    return idx;
                }
            }
        }
        return -1;
    }

    //绘制背景
    public final void paintBackground(Graphics g, int transX, int transY) {
        g.setFont(font);
        if (state == 0) {
            if (!transparent) {
                //设置填充色
                g.setColor(fillColor);
                //填充矩形
                g.fillRect(posX + transX, posY + transY, width, height);
            }
            //如果背景图片不为空
            if (null != bgImage) {
                drawAligned(g, bgImage, bgImageWidth, bgImageHeight, transX, transY, bgTransform);
            }
        } else {
            if (!transparent) {
                //填充色
                g.setColor(selectedFillColor);
                //填充矩形
                g.fillRect(posX + transX, posY + transY, width, height);
            }
            if (null != focusImage) {
                drawAligned(g, focusImage, focusImageWidth, focusImageHeight, transX, transY, focusTransform);
            }
        }
    }

    //绘制边框
    public final void paintBorder(Graphics g, int transX, int transY) {
        if (bordered) {
            //设置边框色
            g.setColor(borderColor);
            //绘制矩形边框
            g.drawRect(posX + transX, posY + transY, width, height);
            //如果控件为获取焦点状态
            if (state == 1) {
                g.setColor(focusBorderColor);
                //绘制矩形边框
                g.drawRect(posX + transX - 1, posY + transY - 1, width + 2, height + 2);
            }
        }
    }

    //绘制文本
    public final void paintText(Graphics g, String s, int transX, int transY) {
        g.setColor(textColor);

        switch (hAlign) {
            case 0:
                g.drawString(s, posX + transX + (paddingX >> 1), posY + transY + (height - charWidth) / 2, 0);
                break;
            case 1:
                g.drawString(s, posX + transX + (width - textWidth) / 2, posY + transY + (height - charWidth) / 2, 0);
                break;
            case 2:
                g.drawString(s, posX + transX + (width - textWidth) - (paddingX >> 1), posY + transY + (height - charWidth) / 2, 0);
                break;
        }
    }

    //按对齐方式绘制图像
    private void drawAligned(Graphics g, Image image, int imageWidth, int imageHeight, int transX, int transY, int transform) {
        if (null == image)
            return;
        //绘制图像位置
        int dx = 0;
        int dy = 0;
        //变换值小于4时宽高不交换
        if (transform < 4) {
            switch (vAlign) {
                case 0:
                    dx = posX + transX;
                    dy = posY + transY + (height - imageHeight) / 2;
                    break;
                case 1:
                    dx = posX + transX + (width - imageWidth) / 2;
                    dy = posY + transY + (height - imageHeight) / 2;
                    break;
                case 2:
                    dx = posX + transX + (width - imageWidth);
                    dy = posY + transY + (height - imageHeight) / 2;
                    break;
            }
        } else {
            switch (vAlign) {
                case 0:
                    dx = posX + transX;
                    dy = posY + transY + (height - imageWidth) / 2;
                    break;
                case 1:
                    dx = posX + transX + (width - imageHeight) / 2;
                    dy = posY + transY + (height - imageWidth) / 2;
                    break;
                case 2:
                    dx = posX + transX + (width - imageHeight);
                    dy = posY + transY + (height - imageWidth) / 2;
                    break;
            }
        }
        //需要变换时使用DirectGraphics绘制
        if (transform > 0) {
            //如果绘图为空
            if (null == directGraphics) {
                directGraphics = DirectUtils.getDirectGraphics(g);
            }
            int[] tbl = new int[]{
                    0, DirectGraphics.FLIP_VERTICAL, DirectGraphics.FLIP_HORIZONTAL, DirectGraphics.ROTATE_180
                    , 0, DirectGraphics.ROTATE_270, DirectGraphics.ROTATE_90, 0
            };
            directGraphics.drawImage(image, dx + 0, dy + 0, Graphics.TOP | Graphics.LEFT, tbl[transform]);
        } else {
            g.drawImage(image, dx, dy, 0);
        }
    }

    /**
     * 分割一个字符串到数组中。
     *
     * @param s  待分割的字符串
     * @param f  设置的字体
     * @param wl 一行宽度
     * @return 数据数组
     */
    public final String[] wrapText(String s, Font f, int wl) {
        int p, c = 0, w;
        //设置最大行
        int maxRowNum = 128;
        //一个字数组
        String[] r = new String[maxRowNum];
        int j = 0;
        do {
            p = 0;
            w = 0;
            int sl = s.length();
            int i;
            for (i = 0; i < sl; i++) {
                char ch = s.charAt(i);
                //如果是换行
                if (ch == 10) {
                    c = i + 1;
                    break;
                } //如果w大于wl
                else if ((w + charWidth) > wl) {
                    c = i;
                    break;
                }

                w += charWidth;
            }
            if (i == sl)
                c = 0;
            if (0 == c) {
                r[j++] = s;
                break;
            }

            if (s.charAt(c - 1) == 10) {
                p = c - 1;
            } else {
                p = c;
            }

            String res = s.substring(0, p);
            r[j++] = res;
            s = s.substring(c, s.length());
        } while (j < maxRowNum);

        //构建显示字串
        maxRowNum = j;
        String[] ret = new String[maxRowNum];
        System.arraycopy(r, 0, ret, 0, maxRowNum);
        return ret;
    }
}
