package app.login;

import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;

import com.cmic.gen.sdk.view.GenLoginAuthActivity;

import g.d_2;
import j.a_2;
import k.p_2;
import l.n1_2;

/**
 * One listener for several views. type selects the action, and ref must have the type that case
 * casts to.
 */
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
			// Loading is stopped before the dialog closes.
			dlg.webView.stopLoading();
			dlg.close();
			break;
		case 1: {
			CompoundButton btn = ((GenLoginAuthActivity) this.ref).p;
			(btn).setChecked(!(btn).isChecked());
			break;
		}
		case 2: {
			d_2 holder = (d_2) this.ref;
			Message m = holder.v.obtainMessage(1, holder.b);
			m.sendToTarget();
			break;
		}
		case 3:
			((a_2) this.ref).a();
			break;
		default: {
			Toolbar bar = (Toolbar) this.ref;
			n1_2 holder = bar.M;
			p_2 item = null;
			// Nothing is collapsed when bar.M or its b is null.
			if (holder == null) {
				;
			} else {
				item = holder.b;
			}
			if (item != null) {
				item.collapseActionView();
			}
			break;
		}
		}
	}
}
