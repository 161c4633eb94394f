/*
 * Builds widget trees from binary screen resources and keeps the images they name. loadScreen
 * opens a resource, and readScreen parses a comma-terminated image list, a mode byte, a reference
 * width and height, then widget records up to an empty tag. Every position and size is scaled from
 * the reference size to scaleW by scaleH. In mode 1 the root is a ListMenu and each Form record
 * adds an item; otherwise a Form record becomes the root Menu. Other records are added to the Menu
 * of the latest Form, with listeners pointed at the ActionHandler given to getInstance. root,
 * mode, cacheCount and the scale are static, so they carry over between loads.
 */
import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ScreenLoader {
    private static ActionHandler game;
    private static int mode = 0;
    private static Widget root;
    private static ScreenLoader instance;
    private String[] cacheKeys = new String[1024];
    private Image[] cacheImages = new Image[1024];
    private static int cacheCount = 0;
    private static ImageProvider imageProvider;
    private static int scaleW;
    private static int scaleH;
    public MIDlet midlet;

    /**
     * Only the first call creates the instance and stores its handler; later calls return that
     * instance and ignore their argument.
     */
    public static synchronized ScreenLoader getInstance(ActionHandler handler) {
        if (instance == null) {
            game = handler;
            instance = new ScreenLoader(handler);
        }
        return instance;
    }

    private ScreenLoader(ActionHandler handler) {
        game = handler;
    }

    public static void setImageProvider(ImageProvider imageProvider) {
        ScreenLoader.imageProvider = imageProvider;
    }

    /**
     * An empty key gives null. With a provider set, the key goes to the provider with backslashes
     * turned into slashes. Otherwise the raw key is looked up in the cache that readScreen fills,
     * and a key that was never cached gives null.
     */
    private Image getImage(String key) {
        Image m = null;

        if (key.length() < 1) {
            return m;
        }

        if (null != imageProvider) {
            String k = key.replace('\\', '/');
            m = imageProvider.getImage(k);
            return m;
        }

        int index = -1;
        for (int i = 0; i < cacheCount; i++) {
            if (key.equals(cacheKeys[i])) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return m;
        }
        return cacheImages[index];
    }

    private static Image loadImage(String key) {
        Image ret = null;
        try {
            // Keys of four characters or fewer are not loaded, and a failed createImage prints its
            // trace and also returns null.
            if (key.length() <= 4) {
                return null;
            }
            ret = Image.createImage(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Zero leaves a dimension unset; readScreen then takes it from the first screen it reads and
     * keeps it, so later screens scale to that size.
     */
    public static void setScale(int targetWidth, int targetHeight) {
        scaleW = targetWidth;
        scaleH = targetHeight;
    }

    /**
     * Returns null when reading fails. readScreen catches most errors itself and returns null, or
     * returns the tree built so far when the stream ends early.
     */
    public final Widget loadScreen(String slk) {
        Widget list = null;
        try {
            //得到输入流
            DataInputStream is = new DataInputStream(ScreenLoader.class.getResourceAsStream(slk));
            //读取界面
            list = readScreen(is);

            is.close();
        } catch (Exception ex) {
            list = null;
        }
        return list;
    }

    //读取界面
    private Widget readScreen(DataInputStream is) {
        try {
            String widgetName = null, text = null, command = null;

            // A name counts only once its comma is read, so "a.png,b.png," gives two keys while
            // "a.png,b.png" gives only a.png.
            String imageKeys = is.readUTF();
            int start = 0;
            int end = 0;
            //读取以逗号分隔的图片名称,然后缓存图片
            for (int i = 0; i < imageKeys.length(); i++) {
                if (imageKeys.charAt(i) == ',') {
                    end = i;
                    String key = imageKeys.substring(start, end);
                    int cached = 0;
                    // A linear search; cached stops below cacheCount when the key is already
                    // stored.
                    while (cached < cacheCount && !key.equals(cacheKeys[cached])) {
                        cached++;
                    }

                    //跳过空名称、已缓存或缓存已满的情况
                    if (key.length() < 1 || cached < cacheCount || cacheCount >= cacheKeys.length) {
                        start = end + 1;
                        continue;
                    }
                    // Nothing is cached while a provider is set, since getImage asks the provider
                    // instead.
                    if (null != imageProvider) {
                        start = end + 1;
                        continue;
                    }

                    //缓存图片
                    cacheKeys[cacheCount] = key;
                    // A failed load still takes a slot with a null image, so that key is not
                    // retried on later loads.
                    cacheImages[cacheCount] = ScreenLoader.loadImage(key.replace('\\', '/'));  //加载图片
                    cacheCount++;
                    start = end + 1;
                }
            }
            //获得模式
            mode = is.readByte();
            //跳过一个字节
            is.readByte();
            //读取宽高
            short refW = is.readShort();
            if (scaleW == 0) {
                scaleW = refW;
            }
            short refH = is.readShort();
            if (scaleH == 0) {
                scaleH = refH;
            }

            if (mode == 1) {//是菜单列表?
                //创建菜单列表
                root = new ListMenu(0, 0, (refW << 12) * scaleW / refW >> 12, (refH << 12) * scaleH / refH >> 12);
            }

            //子控件
            Widget widget = null;
            Menu menu = null;

            //读取控件类型标签
            String tag;
            //空串表示控件读取结束
            while (!(tag = is.readUTF()).equals("")) {
                //读取控件的x坐标
                int posX = scaleW * ((is.readShort() << 12)) / refW >> 12;
                //读取控件的y坐标
                int posY = scaleH * ((is.readShort() << 12)) / refH >> 12;
                //读取控件的宽高
                int width = scaleW * ((is.readShort() << 12)) / refW >> 12;
                int height = scaleH * ((is.readShort() << 12)) / refH >> 12;
                //读取控件名称和文本
                widgetName = is.readUTF();
                text = is.readUTF();
                //获得命令字符串
                command = is.readUTF();
                //填充色
                int fillColor = is.readInt();
                //透明
                boolean transparent = is.readBoolean();
                //是否绘制边框
                boolean bordered = is.readBoolean();
                //边框颜色
                int borderColor = is.readInt();
                //文本颜色
                int txtColor = is.readInt();
                //焦点边框颜色
                int focasBorderColor = is.readInt();
                //选中填充颜色
                int selectedFillColor = is.readInt();
                //控件索引值
                short index = is.readShort();
                //背景图片
                String bgImageKey = is.readUTF();
                //焦点图片
                String focusImageKey = is.readUTF();
                //背景图片变换
                short bgTransform = is.readShort();
                //焦点图片变换
                short focusTransform = is.readShort();
                //水平对齐
                byte alignX = is.readByte();
                //垂直对齐
                byte alignY = is.readByte();
                //如果标签是Label, 说明控件为标签
                if (tag.equals("Label")) {
                    widget = new LabelWidget(widgetName, posX, posY, width, height);
                }
                //如果标签是Button, 说明为按钮控件, 设置结果监听
                else if (tag.equals("Button")) {
                    widget = new TextButton(widgetName, posX, posY, width, height);
                    ((TextButton) widget).resultListener = game;
                }
                //如果标签是ComboBox,说明为下拉列表
                else if (tag.equals("ComboBox")) {
                    // The combo box receives the Menu of the latest Form record, which is null
                    // before any Form has been read.
                    widget = new ComboBox(menu, widgetName, posX, posY, width, height);
                    ((ComboBox) widget).resultListener = game;
                }
                //如果标签是TextField,说明为文本域
                else if (tag.equals("TextField")) {
                    widget = new FocusableLabel(widgetName, text, posX, posY, width, height);
                    ((FocusableLabel) widget).owner = game;
                }
                //如果标签是TextBox,说明为文本框
                else if (tag.equals("TextBox")) {
                    widget = new ItemList(widgetName, text, posX, posY, width, height);
                }
                //如果标签是Grid,说明为网格
                else if (tag.equals("Grid")) {
                    // The grid is built 3 by 3, with half its scaled height as the last argument.
                    widget = new ItemGrid(widgetName, posX, posY, width, height, 3, 3, height / 2);
                    ((ItemGrid) widget).resultListener = game;
                }
                //如果标签是Progress,说明为进度范围值
                else if (tag.equals("Progress")) {
                    widget = new ProgressBar(widgetName, posX, posY, width, height);
                }
                //如果标签是Form,说明为窗体
                else if (tag.equals("Form")) {
                    // In form mode each Form record replaces root, so the Menu returned is the
                    // last Form read.
                    if (mode == 0) {
                        //窗体
                        menu = (Menu) (root = new Menu(widgetName, posX, posY, width, height));
                    } else {
                        //列表式
                        ((ListMenu) root).addItem(widgetName);

                        // currentItem is the new item because addItem selects what it adds.
                        menu = ((ListMenu) root).currentItem();
                    }

                    // The record's own scaled bounds override the ones addItem gave the item,
                    // which were the list's origin and size.
                    menu.textSink = game;
                    menu.posX = posX;
                    menu.posY = posY;
                    menu.width = width;
                    menu.height = height;

                    widget = menu;
                }
                //设置命令
                widget.command = command;
                //设置填充色
                widget.fillColor = fillColor;
                //设置透明
                widget.transparent = transparent;
                //设置边框
                widget.bordered = bordered;
                //设置边框色
                widget.setBorderColor(borderColor);
                //设置文本色
                widget.setTextColor(txtColor);
                ///设置焦点边框色
                widget.focusBorderColor = focasBorderColor;
                //设置选中填充色
                widget.selectedFillColor = selectedFillColor;
                //如果非窗体则添加
                if (!tag.equals("Form")) {
                    // A non-Form record that comes before any Form leaves menu null; the exception
                    // is caught below and the load returns null.
                    menu.addItem(widget);
                }
                //设置ID
                widget.setId((char) index);
                //设置背景图片
                widget.setBgImage(getImage(bgImageKey));
                //设置焦点图片
                widget.setFocusImage(getImage(focusImageKey));
                //设置背景图片变换
                widget.setBgTransform((char) bgTransform);
                //设置焦点图片变换
                widget.setFocusTransform((char) focusTransform);
                //设置横向对齐
                widget.setHAlign((char) alignX);
                //设置垂直对齐
                widget.setVAlign((char) alignY);
                //设置文本
                widget.setText(text);
            }
            //如果模式为列表
            if (mode == 1) {
                //顶级控件设为0
                root.index = 0;
                //刷新
                root.refresh();
            }
        } //捕获异常
        catch (EOFException e) {
            //如果模式为列表
            if (mode == 1) {
                //顶级控件设为0
                root.index = 0;
                //刷新
                root.refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Reached both after the empty-tag terminator and after an early end of stream, so a file
        // without the terminator still yields what was parsed. In mode 1 the selection has been
        // reset to the first item either way.
        return root;
    }

}
