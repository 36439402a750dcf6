package androidx.viewpager;

public final class R {
  
  private R() {}

  public static final class attr {
    public static final int alpha = 2130968884;
    
    public static final int font = 2130969365;
    
    public static final int fontProviderAuthority = 2130969367;
    
    public static final int fontProviderCerts = 2130969368;
    
    public static final int fontProviderFetchStrategy = 2130969370;
    
    public static final int fontProviderFetchTimeout = 2130969371;
    
    public static final int fontProviderPackage = 2130969372;
    
    public static final int fontProviderQuery = 2130969373;
    
    public static final int fontStyle = 2130969375;
    
    public static final int fontVariationSettings = 2130969376;
    
    public static final int fontWeight = 2130969377;
    
    public static final int ttcIndex = 2130970208;
    
    private attr() {}
  }

  public static final class color {
    public static final int notification_action_color_filter = 2131100582;
    
    public static final int notification_icon_bg_color = 2131100583;
    
    public static final int ripple_material_light = 2131100603;
    
    public static final int secondary_text_default_material_light = 2131100605;
    
    private color() {}
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 2131165354;
    
    public static final int compat_button_inset_vertical_material = 2131165355;
    
    public static final int compat_button_padding_horizontal_material = 2131165356;
    
    public static final int compat_button_padding_vertical_material = 2131165357;
    
    public static final int compat_control_corner_material = 2131165358;
    
    public static final int compat_notification_large_icon_max_height = 2131165359;
    
    public static final int compat_notification_large_icon_max_width = 2131165360;
    
    public static final int notification_action_icon_size = 2131166276;
    
    public static final int notification_action_text_size = 2131166277;
    
    public static final int notification_big_circle_margin = 2131166278;
    
    public static final int notification_content_margin_start = 2131166279;
    
    public static final int notification_large_icon_height = 2131166280;
    
    public static final int notification_large_icon_width = 2131166281;
    
    public static final int notification_main_column_padding_top = 2131166282;
    
    public static final int notification_media_narrow_margin = 2131166283;
    
    public static final int notification_right_icon_size = 2131166284;
    
    public static final int notification_right_side_padding_top = 2131166285;
    
    public static final int notification_small_icon_background_padding = 2131166286;
    
    public static final int notification_small_icon_size_as_large = 2131166287;
    
    public static final int notification_subtext_size = 2131166288;
    
    public static final int notification_top_pad = 2131166289;
    
    public static final int notification_top_pad_large_text = 2131166290;
    
    private dimen() {}
  }

  public static final class drawable {
    public static final int notification_action_background = 2131231613;
    
    public static final int notification_bg = 2131231614;
    
    public static final int notification_bg_low = 2131231615;
    
    public static final int notification_bg_low_normal = 2131231616;
    
    public static final int notification_bg_low_pressed = 2131231617;
    
    public static final int notification_bg_normal = 2131231618;
    
    public static final int notification_bg_normal_pressed = 2131231619;
    
    public static final int notification_icon_background = 2131231620;
    
    public static final int notification_template_icon_bg = 2131231622;
    
    public static final int notification_template_icon_low_bg = 2131231623;
    
    public static final int notification_tile_bg = 2131231624;
    
    public static final int notify_panel_notification_icon_bg = 2131231625;
    
    private drawable() {}
  }

  public static final class id {
    public static final int action_container = 2131361868;
    
    public static final int action_divider = 2131361870;
    
    public static final int action_image = 2131361872;
    
    public static final int action_text = 2131361880;
    
    public static final int actions = 2131361885;
    
    public static final int async = 2131362111;
    
    public static final int blocking = 2131362149;
    
    public static final int chronometer = 2131362223;
    
    public static final int forever = 2131362495;
    
    public static final int icon = 2131362581;
    
    public static final int icon_group = 2131362582;
    
    public static final int info = 2131362602;
    
    public static final int italic = 2131362618;
    
    public static final int line1 = 2131362633;
    
    public static final int line3 = 2131362634;
    
    public static final int normal = 2131362749;
    
    public static final int notification_background = 2131362752;
    
    public static final int notification_main_column = 2131362753;
    
    public static final int notification_main_column_container = 2131362754;
    
    public static final int right_icon = 2131362855;
    
    public static final int right_side = 2131362856;
    
    public static final int tag_transition_group = 2131363055;
    
    public static final int tag_unhandled_key_event_manager = 2131363056;
    
    public static final int tag_unhandled_key_listeners = 2131363057;
    
    public static final int text = 2131363059;
    
    public static final int text2 = 2131363060;
    
    public static final int time = 2131363089;
    
    public static final int title = 2131363090;
    
    private id() {}
  }

  public static final class integer {
    public static final int status_bar_notification_info_maxnum = 2131427422;
    
    private integer() {}
  }

  public static final class layout {
    public static final int notification_action = 2131558683;
    
    public static final int notification_action_tombstone = 2131558684;
    
    public static final int notification_template_custom_big = 2131558691;
    
    public static final int notification_template_icon_group = 2131558692;
    
    public static final int notification_template_part_chronometer = 2131558696;
    
    public static final int notification_template_part_time = 2131558697;
    
    private layout() {}
  }

  public static final class string {
    public static final int status_bar_notification_info_overflow = 2131952826;
    
    private string() {}
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 2132018093;
    
    public static final int TextAppearance_Compat_Notification_Info = 2132018094;
    
    public static final int TextAppearance_Compat_Notification_Line2 = 2132018096;
    
    public static final int TextAppearance_Compat_Notification_Time = 2132018099;
    
    public static final int TextAppearance_Compat_Notification_Title = 2132018101;
    
    public static final int Widget_Compat_NotificationActionContainer = 2132018506;
    
    public static final int Widget_Compat_NotificationActionText = 2132018507;
    
    private style() {}
  }

  public static final class styleable {
    public static final int ColorStateListItem_alpha = 0x00000003;
    
    public static final int ColorStateListItem_android_alpha = 0x00000001;
    
    public static final int ColorStateListItem_android_color = 0x00000000;
    
    public static final int ColorStateListItem_android_lStar = 0x00000002;
    
    public static final int ColorStateListItem_lStar = 0x00000004;
    
    public static final int FontFamilyFont_android_font = 0x00000000;
    
    public static final int FontFamilyFont_android_fontStyle = 0x00000002;
    
    public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
    
    public static final int FontFamilyFont_android_fontWeight = 0x00000001;
    
    public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
    
    public static final int FontFamilyFont_font = 0x00000005;
    
    public static final int FontFamilyFont_fontStyle = 0x00000006;
    
    public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
    
    public static final int FontFamilyFont_fontWeight = 0x00000008;
    
    public static final int FontFamilyFont_ttcIndex = 0x00000009;
    
    public static final int FontFamily_fontProviderAuthority = 0x00000000;
    
    public static final int FontFamily_fontProviderCerts = 0x00000001;
    
    public static final int FontFamily_fontProviderFallbackQuery = 0x00000002;
    
    public static final int FontFamily_fontProviderFetchStrategy = 0x00000003;
    
    public static final int FontFamily_fontProviderFetchTimeout = 0x00000004;
    
    public static final int FontFamily_fontProviderPackage = 0x00000005;
    
    public static final int FontFamily_fontProviderQuery = 0x00000006;
    
    public static final int FontFamily_fontProviderSystemFontFamily = 0x00000007;
    
    public static final int GradientColorItem_android_color = 0x00000000;
    
    public static final int GradientColorItem_android_offset = 0x00000001;
    
    public static final int GradientColor_android_centerColor = 0x00000007;
    
    public static final int GradientColor_android_centerX = 0x00000003;
    
    public static final int GradientColor_android_centerY = 0x00000004;
    
    public static final int GradientColor_android_endColor = 0x00000001;
    
    public static final int GradientColor_android_endX = 0x0000000a;
    
    public static final int GradientColor_android_endY = 0x0000000b;
    
    public static final int GradientColor_android_gradientRadius = 0x00000005;
    
    public static final int GradientColor_android_startColor = 0x00000000;
    
    public static final int GradientColor_android_startX = 0x00000008;
    
    public static final int GradientColor_android_startY = 0x00000009;
    
    public static final int GradientColor_android_tileMode = 0x00000006;
    
    public static final int GradientColor_android_type = 0x00000002;
    
    public static final int[] ColorStateListItem;
    
    public static final int[] FontFamily;
    
    public static final int[] FontFamilyFont;
    
    public static final int[] GradientColor;
    
    public static final int[] GradientColorItem;
    
    static {
      ColorStateListItem = new int[] { 16843173, 16843551, 16844359, 2130968884, 2130969534 };
      FontFamily = new int[] { 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374 };
      FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969365, 2130969375, 2130969376, 2130969377, 2130970208 };
      GradientColor = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
      GradientColorItem = new int[] { 16843173, 16844052 };
    }
    
    private styleable() {}
  }
}
