package info.shelflife.shelflife;

public final class R {
    private R() {
    }

    public static final class array {
        public static int spinner = 2130903040;

        private array() {
        }
    }

    public static final class color {
        public static int backgroundColor = 2131099677;
        public static int colorAccent = 2131099694;
        public static int colorAccentDark = 2131099695;
        public static int colorPrimary = 2131099696;
        public static int colorPrimaryDark = 2131099697;
        public static int textColor = 2131100392;

        private color() {
        }
    }

    public static final class drawable {
        public static int background = 2131230841;
        public static int roundedbutton = 2131230939;

        private drawable() {
        }
    }

    public static final class id {
        public static int AddAction = 2131296257;
        public static int LinearLayout1 = 2131296262;
        public static int appTitle = 2131296338;
        public static int datePicker = 2131296396;
        public static int editText1 = 2131296431;
        public static int simpleTimePicker = 2131296656;
        public static int spinner1 = 2131296668;
        public static int spinnerTarget = 2131296669;
        public static int tabLayout = 2131296691;
        public static int textView0 = 2131296713;
        public static int textView1 = 2131296714;
        public static int textView2 = 2131296715;
        public static int textView3 = 2131296716;
        public static int textView4 = 2131296717;
        public static int textView4_ = 2131296718;
        public static int textView5 = 2131296719;
        public static int viewPager = 2131296751;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131492892;
        public static int fragment_1 = 2131492909;
        public static int fragment_2 = 2131492910;
        public static int spinner_layout = 2131492971;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;

        private mipmap() {
        }
    }

    public static final class plurals {
        public static int days_plural = 2131689472;
        public static int hours_plural = 2131689473;
        public static int minutes_plural = 2131689474;
        public static int months_plural = 2131689475;
        public static int years_plural = 2131689477;

        private plurals() {
        }
    }

    public static final class string {
        public static int DateAfter = 2131755008;
        public static int DateExt_ = 2131755009;
        public static int DateNa = 2131755010;
        public static int DateNow = 2131755011;
        public static int DateNowNo = 2131755012;
        public static int DateProd = 2131755013;
        public static int TimeProd = 2131755014;
        public static int app_name = 2131755043;
        public static int hours = 2131755062;
        public static int last_separator = 2131755065;
        public static int list_separator = 2131755066;
        public static int rateno = 2131755172;
        public static int ratetext = 2131755173;
        public static int rateyes = 2131755174;
        public static int shelflife = 2131755179;
        public static int tab0 = 2131755183;
        public static int tab1 = 2131755184;
        public static int today = 2131755185;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131820555;
        public static int Base_Theme_ShelfLife = 2131820665;
        public static int Theme_ShelfLife = 2131821172;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }
}
