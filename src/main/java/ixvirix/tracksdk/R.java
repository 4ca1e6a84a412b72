package ixvirix.tracksdk;

public final class R {
    public R() {
    }

    public static final class string {
        public static final int app_name = 2131623957;

        public string() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;

        public mipmap() {
        }
    }
}
