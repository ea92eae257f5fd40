// Stand-in for easypermissions' pub.devrel.easypermissions.AppSettingsDialog (no registry serves
// easypermissions). A dialog whose confirm button opens this app's page in the system settings.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {

	private final Activity activity;

	private AppSettingsDialog(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		new AlertDialog.Builder(activity)
				.setTitle("需要权限")
				.setMessage("没有所需的权限，此功能无法使用。请在设置中打开权限。")
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", activity.getPackageName(), null));
						// Started without a request code here, so no result comes back, unlike
						// easypermissions, which opens settings for a result.
						activity.startActivity(intent);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	public static class Builder {

		private final Activity activity;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public AppSettingsDialog build() {
			return new AppSettingsDialog(activity);
		}
	}
}
