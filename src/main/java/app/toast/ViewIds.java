/*
 * Lists view ids as int constants for findViewById; Toaster.setToastMessage looks up button in
 * each inflated toast layout.
 */
package app.toast;

/**
 * As static final int literals these are compile-time constants, copied by javac into the code
 * that uses them, so a changed value takes effect only where that code is recompiled.
 */
public final class ViewIds {
	/**
	 * findViewById matches views by exact int value, so each constant must equal the id the view
	 * has in the layouts it is used with; a mismatch makes the lookup return null.
	 */
	public static final int action_bar = 0x7f08000e;
	public static final int action_bar_activity_content = 0x7f08000f;
	public static final int action_bar_container = 0x7f080010;
	public static final int action_bar_root = 0x7f080011;
	public static final int action_bar_spinner = 0x7f080012;
	public static final int action_bar_subtitle = 0x7f080013;
	public static final int action_bar_title = 0x7f080014;
	public static final int action_context_bar = 0x7f080016;
	public static final int action_menu_divider = 0x7f080019;
	public static final int action_menu_presenter = 0x7f08001a;
	public static final int action_mode_bar = 0x7f08001b;
	public static final int action_mode_bar_stub = 0x7f08001c;
	public static final int action_mode_close_button = 0x7f08001d;
	public static final int activity_chooser_view_content = 0x7f080020;
	public static final int alertTitle = 0x7f080022;
	public static final int always = 0x7f080024;
	public static final int beginning = 0x7f080027;
	/**
	 * Looked up in the toast_error, toast_info and toast_warning layouts; if it stops matching,
	 * setToastMessage gets null and every show method throws before the toast appears.
	 */
	public static final int button = 0x7f08002a;
	public static final int buttonPanel = 0x7f08002b;
	public static final int checkbox = 0x7f080032;
	public static final int collapseActionView = 0x7f080037;
	public static final int contentPanel = 0x7f08003a;
	public static final int custom = 0x7f08003b;
	public static final int customPanel = 0x7f08003c;
	public static final int decor_content_parent = 0x7f080040;
	public static final int default_activity_button = 0x7f080041;
	public static final int disableHome = 0x7f080044;
	public static final int edit_query = 0x7f080045;
	public static final int end = 0x7f080046;
	public static final int expand_activities_button = 0x7f080047;
	public static final int expanded_menu = 0x7f080048;
	public static final int home = 0x7f08004e;
	public static final int homeAsUp = 0x7f08004f;
	public static final int icon = 0x7f080050;
	public static final int ifRoom = 0x7f080052;
	public static final int image = 0x7f080053;
	public static final int img = 0x7f080054;
	public static final int layout = 0x7f08005a;
	public static final int listMode = 0x7f08005e;
	public static final int list_item = 0x7f08005f;
	public static final int middle = 0x7f080062;
	public static final int multiply = 0x7f08006f;
	public static final int never = 0x7f080071;
	public static final int none = 0x7f080072;
	public static final int normal = 0x7f080073;
	public static final int parentPanel = 0x7f08007c;
	public static final int progress_circular = 0x7f080081;
	public static final int progress_horizontal = 0x7f080082;
	public static final int radio = 0x7f080085;
	public static final int screen = 0x7f080089;
	public static final int scrollView = 0x7f08008c;
	public static final int search_badge = 0x7f08008d;
	public static final int search_bar = 0x7f08008e;
	public static final int search_button = 0x7f08008f;
	public static final int search_close_btn = 0x7f080090;
	public static final int search_edit_frame = 0x7f080091;
	public static final int search_go_btn = 0x7f080092;
	public static final int search_mag_icon = 0x7f080093;
	public static final int search_plate = 0x7f080094;
	public static final int search_src_text = 0x7f080095;
	public static final int search_voice_btn = 0x7f080096;
	public static final int select_dialog_listview = 0x7f080098;
	public static final int shortcut = 0x7f080099;
	public static final int showCustom = 0x7f08009a;
	public static final int showHome = 0x7f08009b;
	public static final int showTitle = 0x7f08009c;
	public static final int split_action_bar = 0x7f08009e;
	public static final int src_atop = 0x7f0800a2;
	public static final int src_in = 0x7f0800a3;
	public static final int src_over = 0x7f0800a4;
	public static final int submit_area = 0x7f0800a8;
	public static final int tabMode = 0x7f0800a9;
	public static final int textSpacerNoButtons = 0x7f0800ad;
	public static final int title = 0x7f0800b0;
	public static final int title_template = 0x7f0800b2;
	public static final int topPanel = 0x7f0800b4;
	public static final int up = 0x7f0800b7;
	public static final int useLogo = 0x7f0800b8;
	public static final int withText = 0x7f0800b9;
	/**
	 * Values rise with declaration order but skip numbers, such as between action_bar_title and
	 * action_context_bar; findViewById needs only equality, so gaps and order do not affect
	 * lookups.
	 */
	public static final int wrap_content = 0x7f0800bb;
	
}
