/*
 * Reacts to each text change in an EditTextView by binding the new text to the view and storing it
 * in the renderer's data models under "editchange". It then restarts the "editchange" action when
 * the view's data map has one.
 */
package com.sellevo.dr.view;

import android.text.Editable;
import android.text.TextWatcher;

import com.sellevo.dr.action.ActionRunner;
import com.sellevo.dr.cache.ViewLoader;

// 文本监听
final class TextChangeWatcher implements TextWatcher
{
    private EditTextView editView;

	public TextChangeWatcher(EditTextView tv)
	{
        super();
        editView=tv;
    }

    @Override
	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{

        // Also runs for text set by EditTextView.setValue; this inner call then returns early
        // because the value is already bound.
        editView.setValue(s.toString());

        ((ViewLoader) editView.getRenderer()).getDataModels().put("editchange", s.toString());
        if (this.editView.getDataMap() != null )
        {
            ActionRunner activeAction = (ActionRunner) this.editView.getDataMap().get("editchange");
            if (activeAction != null)
                activeAction.restart();
        }
    }

    @Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
    }

    @Override
	public final void afterTextChanged(Editable s)
	{

    }
}
