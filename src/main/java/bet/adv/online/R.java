package bet.adv.online;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int geckoview = 2131230899;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_main = 2131427356;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_round = 2131558401;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131689500;
        public static final int message = 2131689571;
        public static final int negative = 2131689634;
        public static final int positive = 2131689640;
    }

    public static final class color {
        private color() {
        }

        public static final int black = 2131034145;
        public static final int white = 2131034767;
        public static final int purple_200 = 2131034748;
        public static final int purple_500 = 2131034749;
        public static final int purple_700 = 2131034750;
        public static final int teal_200 = 2131034763;
        public static final int teal_700 = 2131034764;
    }

    public static final class xml {
        private xml() {
        }

        public static final int install_file = 2131886080;
    }

    public static final class style {
        private style() {
        }

        public static final int Theme_MainActivity = 2131755549;
    }
}
