package com.mirino.BstCommandProcessor;

public final class R
{
	public static final class attr
	{
	}
	public static final class drawable
	{
		public static final int icon = 2130837504;
	}
	public static final class integer
	{
		public static final int google_play_services_version = 2130968576;
	}
	public static final class layout
	{
		public static final int main = 2130903040;
	}
	public static final class string
	{
		public static final int app_name = 2131034113;
		public static final int authentication_error = 2131034117;
		public static final int common_google_play_services_unknown_issue = 2131034112;
		public static final int market_feature_prompt = 2131034115;
		public static final int market_required_prompt = 2131034114;
		public static final int permdesc_bluetoothShareManager = 2131034120;
		public static final int permdesc_bluetoothWhitelist = 2131034122;
		public static final int permlab_bluetoothShareManager = 2131034119;
		public static final int permlab_bluetoothWhitelist = 2131034121;
		public static final int snapshot_app_required = 2131034116;
		public static final int wizard_script_uri = 2131034118;
	}
}
