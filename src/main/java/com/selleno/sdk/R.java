package com.selleno.sdk;

public final class R {
    public static final class id{
        public static final int none = 2131689486;
        public static final int normal = 2131689482;
        public static final int wrap_content = 2131689514;
    }

    public static final class style{
        public static final int AppTheme = 2131361912;
    }

    public static final class string{
        public static final int app_name = 2131230745;
    }

    public static final class dimen{
        public static final int activity_horizontal_margin = 2131296272;
    }

    public static final class attr {

    }

    public static final class drawable {

    }

    public static final class styleable {

    }

    public static final class color {

    }

    public static final class integer {

    }

    public static final class raw {

    }
}
