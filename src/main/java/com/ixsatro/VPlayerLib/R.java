package com.ixsatro.VPlayerLib;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f020073;
	}

	public static final class id {
		public static final int playerSurfaceFrame = 0x7f090232;
		public static final int vplayer = 0x7f090233;
	}

	public static final class layout {
		public static final int video_view_lib = 0x7f030083;
	}

	public static final class string {
		public static final int app_name = 0x7f060000;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f070000;
		public static final int AppTheme = 0x7f070001;
	}
}
