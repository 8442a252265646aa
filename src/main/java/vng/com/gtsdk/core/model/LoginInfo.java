/*
 * Describes one login option for display: its int and string type, name, icon and colour resource
 * ints, title and adapter name. The nested LoginType and LoginStatus classes hold int constants.
 */
package vng.com.gtsdk.core.model;

public class LoginInfo {

    /**
     * The values 0 to 6 are also positions in UserInfo's label table and suffixes of its storage
     * keys, so adding a type means extending that table too.
     */
    public final class LoginType {
        public static final int Unknown = 0;
        public static final int Facebook = 1;
        public static final int Zalo = 2;
        public static final int Google = 3;
        public static final int ZingID = 4;
        public static final int Guest = 5;
        public static final int Line = 6;
    }

    public final class LoginStatus {
        public static final int Success = 0;
        public static final int Cancel = 1;
        public static final int Error = 2;
    }

    public LoginInfo(int intType, String type, String name, int icon, String title, int backgroundColor, String adapter, int textColor) {
        this.intType = intType;
        this.type = type;
        this.name = name;
        this.icon = icon;
        this.title = title;
        this.backgroundColor = backgroundColor;
        this.adapter = adapter;
        this.textColor = textColor;
    }

    public String type;
    public String name;
    public int icon;
    public String title;
    public int backgroundColor;
    public String adapter;
    public int intType;
    public int textColor;
}
