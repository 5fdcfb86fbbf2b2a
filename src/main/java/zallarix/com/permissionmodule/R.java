package zallarix.com.permissionmodule;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f0c0028;
        public static final int cancle = 0x7f0c0029;
        public static final int go_setting = 0x7f0c00bd;

        private string() {
        }
    }
}
