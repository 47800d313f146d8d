package fenrelia.sltheme.library;

public final class R {
    private R() {}

    public static final class array {
        public static final int bubblecolors = 2130903040;
        public static final int bubblelayouts = 2130903041;
        public static final int bubblenames = 2130903042;
        public static final int bubblepaddings = 2130903043;
        public static final int bubbleresources = 2130903044;
        public static final int clockcolors = 2130903045;
        public static final int clockfonts = 2130903046;
        public static final int clocknames = 2130903047;
        public static final int clockpreviews = 2130903048;
        public static final int clockshadows = 2130903049;
        private array() {}
    }

    public static final class color {
        public static final int accent_color = 2131099672;
        public static final int bg_icon_focused = 2131099684;
        public static final int bg_icon_pressed = 2131099685;
        public static final int primary = 2131099851;
        public static final int text_button = 2131099878;
        private color() {}
    }

    public static final class drawable {
        public static final int act_add = 2131230857;
        public static final int act_add_pressed = 2131230858;
        public static final int act_drawer = 2131230861;
        public static final int act_drawer_png = 2131230862;
        public static final int act_drawer_pressed = 2131230863;
        public static final int act_drawer_pressed_png = 2131230864;
        public static final int act_return = 2131230872;
        public static final int act_return_pressed = 2131230873;
        public static final int act_widget = 2131230874;
        public static final int act_widget_png = 2131230875;
        public static final int act_widget_pressed = 2131230876;
        public static final int act_widget_pressed_png = 2131230877;
        public static final int b_add = 2131231333;
        public static final int b_drawer = 2131231335;
        public static final int b_return = 2131231339;
        public static final int b_widget = 2131231341;
        public static final int btn_flat_normal = 2131231671;
        public static final int btn_flat_pressed = 2131231672;
        public static final int btn_flat_selector = 2131231673;
        public static final int cat_selected = 2131231817;
        public static final int cat_selected_b = 2131231818;
        public static final int cat_selected_l = 2131231819;
        public static final int cat_selector = 2131231820;
        public static final int cat_selector_b = 2131231821;
        public static final int cat_selector_l = 2131231822;
        public static final int grid_focused = 2131233249;
        public static final int grid_pressed = 2131233250;
        public static final int grid_selector = 2131233251;
        public static final int ic_arrow_back = 2131233499;
        public static final int preview_shadow = 2131235226;
        private drawable() {}
    }

    public static final class id {
        public static final int back = 2131296327;
        public static final int buttonsPanel = 2131296334;
        public static final int getSL = 2131296396;
        public static final int preview = 2131296476;
        public static final int rateTheme = 2131296480;
        public static final int removeAfterApply = 2131296481;
        public static final int rotateWithActivity = 2131296487;
        public static final int title = 2131296564;
        public static final int wallpaper = 2131296582;
        private id() {}
    }

    public static final class integer {
        public static final int SLtheme_version = 2131361792;
        public static final int bubblecolor = 2131361797;
        public static final int bubblepadding = 2131361798;
        public static final int drawer_background = 2131361803;
        public static final int layout_flower = 2131361812;
        public static final int layout_grid = 2131361813;
        public static final int min_version = 2131361814;
        public static final int quickstartLayout = 2131361825;
        public static final int searchbarDividerColor = 2131361826;
        public static final int translucentDecors = 2131361829;
        private integer() {}
    }

    public static final class layout {
        public static final int activity_no_sl = 2131492893;
        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131755037;
        public static final int applyTheme = 2131755040;
        public static final int clockcolor = 2131755050;
        public static final int clockshadow = 2131755051;
        public static final int downloadSLFree = 2131755055;
        public static final int rateUs = 2131755119;
        public static final int removeAfterApply = 2131755122;
        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 2131820552;
        public static final int AppTheme = 2131820553;
        public static final int AppThemeButton = 2131820554;
        private style() {}
    }
}
