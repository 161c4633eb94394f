/*
 * Shows a row of tab headers, one TextButton per item, above the Menu of the selected item, with
 * index choosing which Menu is active. addItem creates a Menu child and its header and selects it.
 * refresh gives the list's state to the selected child and its header and 0 to all others. In
 * state 2, keys 4 and 8 move the selection with wrap-around, and other keys go to the current
 * Menu. The selected child gets this list as its CommandListener2 parent, and onCommand lets it
 * switch the list's state.
 */
import javax.microedition.lcdui.Graphics;

public final class ListMenu extends Widget implements CommandListener2 {
    //按钮,显示菜单项
    private TextButton[] buttons;
    //按钮的宽和高
    private int itemWidth, itemHeight;

    //菜单构造器
    public ListMenu(int x, int y, int width, int height) {
        // Sized to maxChildren, the same cap addItem enforces, so every accepted item has a button
        // slot.
        buttons = new TextButton[maxChildren];
        // Each header is three character widths wide and one high; with a charWidth of 12 it is 36
        // by 12, and paint places header i at i*itemWidth.
        itemWidth = charWidth * 3;
        itemHeight = charWidth;
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
        // Starting in state 2 means keys first move the selection, while states 0 and 1 pass every
        // key to the selected Menu.
        setState(2);
    }

    /**
     * 为列表添加菜单项
     *
     * @param name 菜单名称
     * @return 添加是否成功, 如果达到最大数量, 则返回false
     */
    public final boolean addItem(String name) {
        // Once childCount reaches maxChildren every button slot is taken, so further items are
        // refused.
        if (childCount > maxChildren - 1) {
            System.out.println("Item index too big.");
            return false;
        }
        //如果子控件为空
        if (childCount == 0) {
            // children grows by exactly one slot per item, so its length equals childCount after
            // the add.
            children = new Widget[childCount + 1];
        } else {
            //定义一个,保持旧控件
            Widget[] temp = new Widget[childCount + 1];
            System.arraycopy(children, 0, temp, 0, childCount);
            children = new Widget[childCount + 1];
            System.arraycopy(temp, 0, children, 0, childCount);
        }
        //添加一个菜单
        children[childCount] = new Menu(name, posX, posY, width, height);
        // The id comes from count, which rises together with childCount, so ids equal positions;
        // refresh and currentItem rely on id matching index. Setting index here selects the item
        // just added.
        children[childCount].id = (byte) count;
        //名称设为文本
        children[childCount].setText(name);
        //把菜单项添加到按钮
        buttons[childCount] = new TextButton(children[childCount].name, posX, posY, itemWidth, itemHeight);
        //设置文本
        buttons[childCount].setText(children[childCount].text);
        //设置边框
        buttons[childCount].bordered = bordered;
        //设置透明
        buttons[childCount].transparent = transparent;
        //边框颜色
        buttons[childCount].setBorderColor(borderColor);
        //设文文本颜色
        buttons[childCount].setTextColor(textColor);
        //默认索引
        index = (byte) count;

        count++;
        childCount++;

        // This pushes the list's state to the new selection and state 0 to the other items.
        refresh();

        return true;
    }


    /**
     * Reached through the parent link that refresh gives the selected child, which lets the child
     * switch the list between forwarding keys and navigating.
     */
    public final void onCommand(int state) {
        setState(state);
        refresh();
    }

    //激活当前菜单
    public final void activate() {
        children[index].activate();
    }

    //返回当前索引的菜单
    public final Menu currentItem() {
        // The cast holds because addItem only stores Menu instances.
        return (Menu) children[index];
    }

    //刷新菜单项
    public final void refresh() {
        for (int i = 0; i < childCount; i++) {

            if (children[i].id == index) {
                //设置对应
                children[i].setState(state);
                //按钮状态
                buttons[i].setState(state);
                //设置列表菜单为父
                children[i].setParent(this);
            } else {
                children[i].setState(0);
                buttons[i].setState(0);
            }
        }
    }

    //处理按键
    public final void onKey(int key) {
        switch (state) {
            case 0:
                currentItem().onKey(key);
                break;
            case 1:
                currentItem().onKey(key);
                break;
            case 2:
                switch (key) {
                    case 4:
                        index--;
                        if (index < 0) {
                            // The selection wraps: with 3 items, key 4 at index 0 goes to 2, and
                            // key 8 at index 2 goes back to 0.
                            index = (byte) (count - 1);
                        }
                        refresh();
                        break;
                    case 8:
                        index++;
                        if (index > (count - 1)) {
                            index = 0;
                        }
                        refresh();
                        break;
                    default:
                        currentItem().onKey(key);
                        break;
                }
        }
    }

    /**
     * Headers are drawn only for children whose transparent flag is set.
     */
    public final void paint(Graphics g, int x, int y) {
        //绘制透明子控件对应的按钮
        for (int i = 0; i < childCount; i++) {
            //如果透明
            if (children[i].transparent) {
                //设置文本
                buttons[i].setText(children[i].text);
                //绘制按钮
                buttons[i].paint(g, x + i * itemWidth, y);
            }
        }
        // This guards currentItem, which would fail on the null children array before any item is
        // added.
        if (childCount > 0) {

            //绘制子控件当前物品
            if (currentItem().transparent) {
                //标识选中项，这里设成两条横线
                g.setColor(fillColor);
                // Two adjacent lines along the bottom edge of the header underline the selected
                // slot, inset one pixel on each side; with itemWidth 36 and index 1 they run from
                // offset 37 to 71 past posX.
                g.drawLine(posX + x + index * itemWidth + 1, posY + y + itemHeight - 1,
                        posX + x + index * itemWidth + itemWidth - 1, posY + y + itemHeight - 1);
                g.drawLine(posX + x + index * itemWidth + 1, posY + y + itemHeight,
                        posX + x + index * itemWidth + itemWidth - 1, posY + y + itemHeight);
            }
            //绘制当前菜单
            currentItem().paint(g, x, y + itemHeight);
        }
    }
}
