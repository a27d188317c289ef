/*
 * Routes a click to one of five actions picked by the integer given at construction, casting the
 * stored reference to the type that action needs. The actions are: stop and close a web dialog,
 * flip a checkbox on the login auth screen, post message 1 with the dialog to an alert
 * controller's handler, finish an action mode, or collapse a toolbar's expanded action view.
 */
package app.login;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;

import com.cmic.gen.sdk.view.GenLoginAuthActivity;

public final class ClickHandler implements View.OnClickListener {
	public final int type;
	public final Object ref;

	public ClickHandler(Object obj, int kind) {
		this.type = kind;
		this.ref = obj;
	}

	@Override
	public void onClick(View v) {
		switch (this.type) {
		case 0:
			WebDialog dlg = (WebDialog) this.ref;
			dlg.webView.stopLoading();
			dlg.close();
			break;
		case 1: {
			CompoundButton btn = ((GenLoginAuthActivity) this.ref).p;
			btn.setChecked(!btn.isChecked());
			break;
		}
		case 2: {
			AlertController holder = (AlertController) this.ref;
			holder.mHandler.obtainMessage(1, holder.mDialog).sendToTarget();
			break;
		}
		case 3:
			((ActionMode) this.ref).finish();
			break;
		// Any type other than 0 to 3 ends up here, so the reference must then be a Toolbar or the
		// cast throws.
		default: {
			Toolbar bar = (Toolbar) this.ref;
			Toolbar.ExpandedActionViewMenuPresenter holder = bar.mExpandedMenuPresenter;
			MenuItemImpl item = null;
			// Nothing is collapsed when there is no presenter or no expanded item.
			if (holder != null) {
				item = holder.mCurrentExpandedItem;
			}
			if (item != null) {
				item.collapseActionView();
			}
			break;
		}
		}
	}
}
