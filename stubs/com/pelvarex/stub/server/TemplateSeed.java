package com.pelvarex.stub.server;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in data of the backend: the template types (badge screens with their pixel sizes and
 * colour families) and the fonts it offers. A font file is a copy of a font that the machine
 * has (Debian's fonts-dejavu-core and fonts-dejavu-extra), served under the font's name.
 */
public final class TemplateSeed {
    private TemplateSeed() {
    }

    /** One template type, as the app's TemplateTypeBean reads it. */
    public static final class Type {
        public final String screenType;
        public final String sizeName;
        public final int width;
        public final int height;
        public final String colorName;
        public final String colorValue;
        public final String cardType;

        Type(String screenType, String sizeName, int width, int height, String colorName, String colorValue, String cardType) {
            this.screenType = screenType;
            this.sizeName = sizeName;
            this.width = width;
            this.height = height;
            this.colorName = colorName;
            this.colorValue = colorValue;
            this.cardType = cardType;
        }
    }

    private static final String BLACK = "{\"name\":\"黑色;Black\",\"value\":-16777216}";
    private static final String WHITE = "{\"name\":\"白色;White\",\"value\":-1}";
    private static final String RED = "{\"name\":\"红色;Red\",\"value\":-65536}";
    private static final String YELLOW = "{\"name\":\"黄色;Yellow\",\"value\":-256}";
    private static final String GREEN = "{\"name\":\"绿色;Green\",\"value\":-16711936}";
    private static final String BLUE = "{\"name\":\"蓝色;Blue\",\"value\":-16776961}";
    private static final String ORANGE = "{\"name\":\"橙色;Orange\",\"value\":-23296}";
    private static final String BWR = "[" + BLACK + "," + WHITE + "," + RED + "]";
    private static final String BWRY = "[" + BLACK + "," + WHITE + "," + RED + "," + YELLOW + "]";
    private static final String SEVEN = "[" + BLACK + "," + WHITE + "," + RED + "," + YELLOW + "," + GREEN + "," + BLUE + "," + ORANGE + "]";

    /**
     * The first entry is the "all sizes" placeholder that the app's lists start with. A card type
     * starts with the badge family that shows it (the fwType a badge's name gives: "CR" for
     * "CR_074"; "CM" is the 7-colour family).
     */
    private static final List<Type> TYPES = Collections.unmodifiableList(Arrays.asList(
            new Type("", "", 0, 0, "", "[]", ""),
            new Type("BLE_29", "2.9", 296, 128, "BWR", BWR, "CR_029_BWR"),
            new Type("BLE_42", "4.2", 400, 300, "BWR", BWR, "CR_042_BWR"),
            new Type("BLE_74", "7.4", 800, 480, "BWR", BWR, "CR_074_BWR"),
            new Type("BLE_42", "4.2", 400, 300, "BWRY", BWRY, "CR_042_BWRY"),
            new Type("BLE_74", "7.4", 800, 480, "7-COLOR", SEVEN, "CM_074_7C"),
            new Type("BLE_73", "7.3", 800, 480, "7-COLOR", SEVEN, "CM_073_7C")));

    private static final String FONT_DIR = "/usr/share/fonts/truetype/dejavu/";
    /** Font file name offered by the server -> the machine's font it is a copy of. */
    private static final Map<String, String> FONTS_CN = new LinkedHashMap<>();
    private static final Map<String, String> FONTS_EN = new LinkedHashMap<>();

    static {
        FONTS_CN.put("黑体.ttf", "DejaVuSans.ttf");
        FONTS_CN.put("黑体-B.ttf", "DejaVuSans-Bold.ttf");
        FONTS_CN.put("黑体-I.ttf", "DejaVuSans-Oblique.ttf");
        FONTS_CN.put("宋体.ttf", "DejaVuSerif.ttf");
        FONTS_CN.put("宋体-B.ttf", "DejaVuSerif-Bold.ttf");
        FONTS_CN.put("宋体-I.ttf", "DejaVuSerif-Italic.ttf");
        FONTS_EN.put("Sans.ttf", "DejaVuSans.ttf");
        FONTS_EN.put("Sans-B.ttf", "DejaVuSans-Bold.ttf");
        FONTS_EN.put("Sans-I.ttf", "DejaVuSans-Oblique.ttf");
    }

    public static List<Type> types() {
        return TYPES;
    }

    /** The type of that screen and colour family; without a colour, the first of the screen. */
    public static Type type(String screenType, String colorName) {
        Type first = null;
        for (Type t : TYPES) {
            if (!t.screenType.isEmpty() && t.screenType.equals(screenType)) {
                if (colorName == null || colorName.isEmpty() || colorName.equals(t.colorName)) {
                    return t;
                }
                if (first == null) {
                    first = t;
                }
            }
        }
        return first;
    }

    /** The fonts of a kind ("CN" or "EN"), regular files only (bold and italic go by name). */
    public static List<String> fontNames(String kind) {
        Map<String, String> fonts = "EN".equalsIgnoreCase(kind) ? FONTS_EN : FONTS_CN;
        List<String> names = new ArrayList<>();
        for (String name : fonts.keySet()) {
            if (!name.contains("-B.") && !name.contains("-I.")) {
                names.add(name);
            }
        }
        return names;
    }

    /** The file served for a font name, or null when the server has none of that name. */
    public static File fontFile(String name) {
        String source = FONTS_CN.containsKey(name) ? FONTS_CN.get(name) : FONTS_EN.get(name);
        return source == null ? null : new File(FONT_DIR + source);
    }
}
