package com.vallatec.sdkproxy3;

public final class R {
	private R() {}

	public static final class style {
		public static final int PrivacyPolicyDialogTheme = 2131296259;
		private style() {}
	}

	public static final class string {
		public static final int privacy_policy_agree = 2131230772;
		public static final int privacy_policy_decline = 2131230773;
		public static final int privacy_policy_text = 2131230774;
		public static final int privacy_policy_view = 2131230775;
		private string() {}
	}

	public static final class layout {
		public static final int privacy_policy = 2131099679;
		private layout() {}
	}

	public static final class id {
		public static final int btnAgree = 2131034120;
		public static final int btnDecline = 2131034121;
		public static final int btnView = 2131034122;
		public static final int mainText = 2131034182;
		private id() {}
	}

	public static final class drawable {
		public static final int efsico = 2130968586;
		public static final int rc_square = 2130968691;
		public static final int rc_square_darkred = 2130968692;
		private drawable() {}
	}

	public static final class color {
		public static final int black = 2130837504;
		public static final int blue = 2130837506;
		public static final int darkred = 2130837527;
		public static final int gray = 2130837528;
		public static final int white = 2130837558;
		private color() {}
	}

}
