/*
 * Runs a list of parsed statements in order: each statement's text picks an action from a static
 * registry, and that action is called with the statement's items, this runner and its params. The
 * position field is the cursor that every entry point shares. runActions advances it, and
 * jumpToLabel and restart move it, while actions reach back in through the halted, host and view
 * fields. Setting halted ends the loop after the current statement, and a later runActions call
 * carries on from the saved position.
 */
package com.sellevo.dr.action;

import android.view.View;

import com.sellevo.dr.cache.TemplateRenderer;
import com.sellevo.dr.view.DRBindableView;
import com.sellevo.dr.view.assist.Statement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ActionRunner {
	TemplateRenderer host = null;
	View view = null;
	private ArrayList actions;
	// 当前正在执行的动作
	private int position = 0;
	// 标记暂停和恢复执行
	boolean halted = false;
	// 代码块Map，保存代码块标签在actions列表中的序号,键为标签名称，值为列表中序号
	private Map blockIndexes = new HashMap();
	// block被中断对应的break的序号
	private Map breakIndexes = new HashMap();

	/**
	 * Built on the first construction and shared by every runner, so each key maps to a single
	 * action instance, and any fields that instance keeps are shared as well.
	 */
	private static Map actionRegistry = null;

	private ActionRunner(View view, ArrayList actions) {
		if (actionRegistry == null) {
			actionRegistry = new HashMap();
			actionRegistry.put("view", new ViewAction());
			actionRegistry.put("open", new OpenAction());
			actionRegistry.put("http", new HttpAction());
			actionRegistry.put("ani", new AnimationAction());
			actionRegistry.put("notify", new NotifyAction());
			actionRegistry.put("alert", new AlertAction());
			actionRegistry.put("block", new BlockAction());
			actionRegistry.put("break", new BreakAction());
			actionRegistry.put("code", new ConditionAction());
			actionRegistry.put("set", new SetAction());
			actionRegistry.put("delete", new DeleteAction());
			actionRegistry.put("timer", new TimerAction());
			actionRegistry.put("add", new AddAction());
			actionRegistry.put("minus", new MinusAction());
			actionRegistry.put("unuse", new UnuseAction());
			actionRegistry.put("download", new DownloadAction());
			actionRegistry.put("install", new InstallAction());
			actionRegistry.put("toast", new ToastAction());
			actionRegistry.put("checkps", new CheckPermissionAction());
			actionRegistry.put("click_ad", new AdCheckAction());
		}
		this.actions = actions;
		this.view = view;
		// The view must be a DRBindableView; its renderer is what actions use to render text and
		// to reach data models and timers.
		host = ((DRBindableView) view).getRenderer();
		// 解析代码块标签并记录序号
		for (int i = 0; i < actions.size(); i++) {
			Statement va = (Statement) actions.get(i);
			// A label is the statement's first item; if two statements share a label, the later
			// index wins because put overwrites the earlier one.
			if (va.getText().equals("block")) {
				blockIndexes
						.put(va.getItems().get(0).toString(), new Integer(i));
			}
			if (va.getText().equals("break")) {
				breakIndexes
						.put(va.getItems().get(0).toString(), new Integer(i));
			}
		}
	}

	public static ActionRunner create(View view, ArrayList actions) {
		return new ActionRunner(view, actions);
	}

	// 根据代码块标签跳转到指定的代码块
	public final void jumpToLabel(String blockName) {
		Object blockIndex = blockIndexes.get(blockName);
		if (blockIndex == null) {
			return;
		}
		// A block at index 4 resumes at index 5, the first statement of its body; an unknown label
		// returns above, and the caller's loop just carries on.
		position = Integer.parseInt(blockIndex.toString()) + 1;
		// This starts a nested loop over the shared position; when it returns, the caller's loop
		// continues from wherever the nested run stopped, usually past the end.
		runActions();
	}

	public final void runActions() {
		while (position < actions.size()) {
			Statement va = (Statement) actions.get(position++);
			Action action = (Action) actionRegistry.get(va.getText());
			if (action != null) {
				action.execute(va.getItems(), this, va.getParams());
			}
			// 判断是否为代码块标签，如果是则取出其中断标签对应的序号并调整当前执行的位置变量
			if (va.getText().equals("block")) {
				Object breakIndex = breakIndexes.get(va.getItems().get(0)
						.toString());
				position = Integer.parseInt(breakIndex.toString());
			}
			if (halted) {
				break;
			}
		}
	}

	public final void restart() {
		// 设置状态，重新执行
		halted = false;
		position = 0;
		runActions();
	}

	private void halt() {
		// 设置状态，暂停执行
		halted = true;
	}

	private void resume() {
		// 设置状态，恢复执行
		halted = false;
		runActions();
	}
	
	private TemplateRenderer getHost(){
		return this.host;
	}
	private View getView(){
		return this.view;
	}
}
