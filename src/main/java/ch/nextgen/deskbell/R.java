package ch.nextgen.deskbell;

public final class R {
    public static final class attr {
    }

    public static final class drawable {
        public static final int audio = 0x7f020000;
        public static final int audio_max = 0x7f020001;
        public static final int deskbell = 0x7f020002;
        public static final int deskbell_down = 0x7f020003;
        public static final int deskbell_icon = 0x7f020004;
        public static final int loop = 0x7f020005;
        public static final int loop_no = 0x7f020006;
    }

    public static final class id {
        public static final int audio = 0x7f060002;
        public static final int deskbell = 0x7f060005;
        public static final int loop = 0x7f060001;
        public static final int relativeLayout1 = 0x7f060000;
        public static final int speedBar = 0x7f060004;
        public static final int speedText = 0x7f060003;
    }

    public static final class layout {
        public static final int main = 0x7f030000;
    }

    public static final class raw {
        public static final int deskbell = 0x7f040000;
    }

    public static final class string {
        public static final int app_name = 0x7f050000;
        public static final int audio = 0x7f050002;
        public static final int loop = 0x7f050001;
        public static final int speed_text = 0x7f050003;
    }
}
