package com.daldalor.cardipush.android;

public final class R {
    public static final class anim {
        /** Default in animation for showing bigger notifications
         */
        public static final int cardipush_default_long_in=0x7f04000a;
        /** Default out animation for hiding bigger notifications
         */
        public static final int cardipush_default_long_out=0x7f04000b;
        /** Default in animation for showing notifications
         */
        public static final int cardipush_default_short_in=0x7f04000c;
        /** Default out animation for hiding notifications
         */
        public static final int cardipush_default_short_out=0x7f04000d;
    }
    public static final class drawable {
        public static final int cardipush_close=0x7f020058;
        public static final int cardipush_default_long_content_bg=0x7f020059;
        public static final int cardipush_default_long_title_bg=0x7f02005a;
        public static final int cardipush_default_short_bg=0x7f02005b;
        public static final int ic_launcher=0x7f0200c7;
    }
    public static final class id {
        public static final int cardipush_action_close=0x7f0e00be;
        public static final int cardipush_action_more=0x7f0e00c1;
        public static final int cardipush_content=0x7f0e00c3;
        public static final int cardipush_img=0x7f0e00bf;
        public static final int cardipush_layout_buttons=0x7f0e00c2;
        public static final int cardipush_text=0x7f0e00c0;
        public static final int cardipush_title=0x7f0e00bd;
    }
    public static final class integer {
        //! The timeout for requests
        public static final int cardipush_requestsTimeout=0x7f0b0007;
    }
    public static final class layout {
        /** Default long layout (CardiPush notification)
         */
        public static final int cardipush_default_long=0x7f030027;
        /** Default layout (CardiPush notification)
         */
        public static final int cardipush_default_short=0x7f030028;
        /** System default layout (Android notification)
         */
        public static final int cardipush_notification=0x7f030029;
    }
    public static final class string {
        public static final int app_name=0x7f07003b;
        public static final int cardipush_applicationId=0x7f070058;
        public static final int cardipush_applicationName=0x7f070059;
        /** The application version
         */
        public static final int cardipush_applicationVersion=0x7f07005a;
        /** The CardiPush service base URL
         */
        public static final int cardipush_baseUrl=0x7f07005b;
        /** The Google project ID for GCM registration
         */
        public static final int cardipush_gcmProjectId=0x7f07005c;
        public static final int cardipush_label_close=0x7f07005d;
        public static final int cardipush_label_more=0x7f07005e;
        public static final int cardipush_label_open=0x7f07005f;
    }
    public static final class style {
        public static final int CardiPushNotification=0x7f0900a7;
        public static final int CardiPushNotification_Long=0x7f0900a8;
        public static final int CardiPushNotification_Long_Text=0x7f0900a9;
        public static final int CardiPushNotification_Long_Title=0x7f0900aa;
        public static final int CardiPushNotification_Short=0x7f0900ab;
        public static final int CardiPushNotification_Short_Text=0x7f0900ac;
        public static final int CardiPushNotification_Short_Title=0x7f0900ad;
        public static final int CardiPushSystemNotificationImg=0x7f0900ae;
        public static final int CardiPushSystemNotificationText=0x7f0900af;
        public static final int CardiPushSystemNotificationTitle=0x7f0900b0;
    }
}
