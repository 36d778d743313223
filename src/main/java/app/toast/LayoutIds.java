/*
 * Lists layout resource ids as int constants; Toaster passes toast_error, toast_info and
 * toast_warning to LayoutInflater.inflate, which loads the layout whose id equals the given value.
 */
package app.toast;

/**
 * Static final int literals are compile-time constants, so javac copies them into the code that
 * uses them; a changed value takes effect only where that code is recompiled.
 */
public final class LayoutIds {
	public static final int abc_action_bar_title_item = 0x7f0a0000;
	public static final int abc_action_bar_up_container = 0x7f0a0001;
	public static final int abc_action_menu_item_layout = 0x7f0a0002;
	public static final int abc_action_menu_layout = 0x7f0a0003;
	public static final int abc_action_mode_bar = 0x7f0a0004;
	public static final int abc_action_mode_close_item_material = 0x7f0a0005;
	public static final int abc_activity_chooser_view = 0x7f0a0006;
	public static final int abc_activity_chooser_view_list_item = 0x7f0a0007;
	/**
	 * Values rise in declaration order but skip some numbers, here 0x7f0a0008; inflate only
	 * compares for equality, so gaps and order do not affect which layout loads.
	 */
	public static final int abc_alert_dialog_material = 0x7f0a0009;
	public static final int abc_dialog_title_material = 0x7f0a000b;
	public static final int abc_expanded_menu_layout = 0x7f0a000c;
	public static final int abc_list_menu_item_checkbox = 0x7f0a000d;
	public static final int abc_list_menu_item_icon = 0x7f0a000e;
	public static final int abc_list_menu_item_layout = 0x7f0a000f;
	public static final int abc_list_menu_item_radio = 0x7f0a0010;
	public static final int abc_popup_menu_item_layout = 0x7f0a0012;
	public static final int abc_screen_content_include = 0x7f0a0013;
	public static final int abc_screen_simple = 0x7f0a0014;
	public static final int abc_screen_simple_overlay_action_mode = 0x7f0a0015;
	public static final int abc_screen_toolbar = 0x7f0a0016;
	public static final int abc_search_dropdown_item_icons_2line = 0x7f0a0017;
	public static final int abc_search_view = 0x7f0a0018;
	public static final int abc_select_dialog_material = 0x7f0a0019;
	public static final int select_dialog_item_material = 0x7f0a0028;
	public static final int select_dialog_multichoice_material = 0x7f0a0029;
	public static final int select_dialog_singlechoice_material = 0x7f0a002a;
	public static final int support_simple_spinner_dropdown_item = 0x7f0a002b;
	/**
	 * Inflated by Toaster.showError; the layout must contain a Button with id ViewIds.button,
	 * because setToastMessage looks it up and sets its text.
	 */
	public static final int toast_error = 0x7f0a002c;
	public static final int toast_error_icon = 0x7f0a002d;
	/**
	 * Inflated by Toaster.showInfo, with the same Button requirement as toast_error.
	 */
	public static final int toast_info = 0x7f0a002e;
	public static final int toast_info_icon = 0x7f0a002f;
	public static final int toast_muted = 0x7f0a0030;
	public static final int toast_muted_icon = 0x7f0a0031;
	public static final int toast_ok = 0x7f0a0032;
	public static final int toast_ok_icon = 0x7f0a0033;
	/**
	 * Inflated by Toaster.showWarning, with the same Button requirement as toast_error.
	 */
	public static final int toast_warning = 0x7f0a0034;
	public static final int toast_warning_icon = 0x7f0a0035;
	
}
