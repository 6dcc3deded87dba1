package com.lwkandroid.rtpermission;

public final class R {
    private R() {}

    public static final class color {
        public static final int black_rtdialog = 2131099688;
        public static final int green_rtdialog = 2131099812;

        private color() {}
    }

    public static final class dimen {
        public static final int radius_bg_rtdialog = 2131165613;

        private dimen() {}
    }

    public static final class drawable {
        public static final int ic_audio = 2131230868;
        public static final int ic_body_sensor = 2131230869;
        public static final int ic_calendar = 2131230870;
        public static final int ic_camera = 2131230872;
        public static final int ic_contact = 2131230876;
        public static final int ic_location = 2131230882;
        public static final int ic_phone = 2131230889;
        public static final int ic_sdcard = 2131230890;
        public static final int ic_sms = 2131230891;
        public static final int ic_unkonw_permission = 2131230892;

        private drawable() {}
    }

    public static final class id {
        public static final int img_permission_logo = 2131362039;
        public static final int lv_rtdialog = 2131362117;
        public static final int tv_permission_desc = 2131362619;
        public static final int tv_permission_name = 2131362620;
        public static final int tv_rtdialog_message = 2131362623;
        public static final int tv_rtdialog_negative = 2131362624;
        public static final int tv_rtdialog_positive = 2131362625;
        public static final int tv_rtdialog_title = 2131362626;

        private id() {}
    }

    public static final class layout {
        public static final int activity_rtpermission = 2131558461;
        public static final int layout_rtdialog = 2131558566;
        public static final int listitem_rtdialog = 2131558570;

        private layout() {}
    }

    public static final class string {
        public static final int permission_audio = 2131886415;
        public static final int permission_calendar = 2131886416;
        public static final int permission_camera = 2131886417;
        public static final int permission_contact = 2131886418;
        public static final int permission_location = 2131886419;
        public static final int permission_phone = 2131886420;
        public static final int permission_sdcard = 2131886421;
        public static final int permission_sensors = 2131886422;
        public static final int permission_sms = 2131886423;
        public static final int permission_unkown = 2131886424;
        public static final int rationale_audio = 2131886540;
        public static final int rationale_calendar = 2131886541;
        public static final int rationale_camera = 2131886542;
        public static final int rationale_contact = 2131886543;
        public static final int rationale_location = 2131886544;
        public static final int rationale_phone = 2131886545;
        public static final int rationale_sdcard = 2131886546;
        public static final int rationale_sensors = 2131886547;
        public static final int rationale_sms = 2131886548;
        public static final int rationale_unknow = 2131886549;
        public static final int rtpermission_dialog_title = 2131886581;
        public static final int rtpermission_nerverask_dialog_cancel = 2131886582;
        public static final int rtpermission_nerverask_dialog_message = 2131886583;
        public static final int rtpermission_nerverask_dialog_setting = 2131886584;
        public static final int rtpermission_rationale_dialog_message = 2131886585;
        public static final int rtpermission_rationale_dialog_next = 2131886586;

        private string() {}
    }

    public static final class style {
        public static final int RTPActStyle = 2131951882;

        private style() {}
    }
}
