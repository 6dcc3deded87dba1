/*
 * Holds the editable state of one item on the card canvas: a background image, a logo or a text
 * element, chosen by type, plus text styling indices and spacing values. DragView reads the type
 * through isLogo and isText to decide placement, and sets isCheck to track which item is selected.
 */
package com.pelvarex.card.app.weight.drag;

public class DragEntity {

    public static final float TYPEFACE_SCALE = 3.0F;//字号比例放大

    /**
     * Defaults to the creation time in milliseconds, so two entities created within the same
     * millisecond get the same id.
     */
    public long id = System.currentTimeMillis();
    /**
     * DragView sets this true for at most one entity at a time (changeCheck) and false for all of
     * them (allRemoveCheck); addDragView selects the new item after a delay only when this is
     * already true.
     */
    public boolean isCheck;
    public String text;//文字内容

    //类型
    public int type;
    public static final int TYPE_BG_IMAGE = 1;//背景图片
    public static final int TYPE_LOGO = 2;//logo
    public static final int TYPE_TEXT = 3;//文字


    //文字
    public int colorIndex = -1;//颜色顺序
    public int colorText = -1;//颜色值
    public int colorValue = 1;

    public int sizeValue = 24;//字号
    public String typefaceName = "黑体.ttf";//字体默认名

    public int alignIndex = 0;//对齐方式
    public int italicsIndex = 0;//斜体
    public int thicknessIndex = 0;//是否粗体

    //距离边距的距离
    public int areaDistance = 0;//离上/左边距的距离    显示文字的第一个元素
    /**
     * DragView.showDragView subtracts this value in pixels from the right-aligned left margin and
     * adds it to the text width, so it acts as a gap from the right edge.
     */
    public int additionalMarginRatio = 0;//额外增加的边距比例  例如左对齐边距或者右对齐边距  显示文字的第二个元素


    //logo
    public boolean isTemporary = false;//是否是临时的logo


    public DragEntity() {
    }


    public boolean isLogo() {
        return type == TYPE_LOGO;
    }

    public boolean isBgImage() {
        return type == TYPE_BG_IMAGE;
    }

    public boolean isText() {
        return type == TYPE_TEXT;
    }


    @Override
    public String toString() {
        return "DragEntity{" +
                "id=" + id +
                ", isCheck=" + isCheck +
                ", text='" + text + '\'' +
                ", type=" + type +
                ", colorIndex=" + colorIndex +
                ", colorValue=" + colorValue +
                ", sizeValue=" + sizeValue +
                ", typefaceName='" + typefaceName + '\'' +
                ", alignIndex=" + alignIndex +
                ", italicsIndex=" + italicsIndex +
                ", thicknessIndex=" + thicknessIndex +
                '}';
    }
}
