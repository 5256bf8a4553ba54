/*
 * A ViewStub that reads presenter, model and browser class names from its XML attributes, creates
 * each one by reflection and wires them together. The model and browser are stored only inside the
 * presenter, so setPresenter must run before setModel or setBrowser.
 */
package com.tencent.common.mvp.base.stub;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.tencent.common.mvp.Browser;
import com.tencent.common.mvp.Model;
import com.tencent.common.mvp.Presenter;
import com.tencent.mvc.R;

/**
 * Mvp view stub.
 *
 */
public class MvpStub extends ViewStub {
	private Presenter presenter;

	public MvpStub(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(attrs, 0, 0);
	}

	public MvpStub(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(attrs, defStyle, 0);
	}

	public MvpStub(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		loadAttributes(attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * A missing attribute yields a null class name, which makes Class.forName throw; any
	 * reflection failure is rethrown as a RuntimeException, so the stub cannot be constructed.
	 */
	private void loadAttributes(AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.MvpStub, defStyleAttr, defStyleRes);
		String presenterClassName = a
				.getString(R.styleable.MvpStub_presenter);
		String modelClassName = a.getString(R.styleable.MvpStub_model);
		String browserClassName = a.getString(R.styleable.MvpStub_browser);
		// Recycled before reflection runs, because all three strings have already been read.
		a.recycle();
		try {
			setPresenter((Presenter) Class.forName(
					presenterClassName).newInstance());
			setModel((Model) Class
					.forName(modelClassName).newInstance());
			setBrowser((Browser) Class.forName(browserClassName)
					.newInstance());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Presenter getPresenter() {
		return presenter;
	}

	public void setPresenter(Presenter presenter) {
		this.presenter = presenter;
	}

	public Model getModel() {
		// Reads from the presenter, so it throws NullPointerException when no presenter is set.
		return presenter.getModel();
	}

	public void setModel(Model model) {
		this.presenter.setModel(model);
	}

	public Browser getBrowser() {
		return presenter.getBrowser();
	}

	public void setBrowser(Browser browser) {
		this.presenter.setBrowser(browser);
	}
}
