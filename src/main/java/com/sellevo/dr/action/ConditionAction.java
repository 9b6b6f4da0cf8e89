/*
 * Evaluates a five-item condition (left value, operator, right value, true label, false label) and
 * sends the runner to one of the two labels. Both values are rendered by the host. == and !=
 * compare the rendered objects with equals, the four ordering operators compare them parsed as
 * floats, and "true" only checks that the left value is not null.
 */
package com.sellevo.dr.action;

import java.util.ArrayList;
import java.util.Map;

public final class ConditionAction extends Action {
	
	@Override
	public final boolean execute(ArrayList arrayList, ActionRunner runner, Map map) {

		// Any other item count returns false without jumping, so the runner goes on with the next
		// statement.
		if (arrayList == null || arrayList.size() != 5) {
			return false;
		}

		String leftValue = arrayList.get(0).toString();
		String operand = arrayList.get(1).toString();
		String rightValue = arrayList.get(2).toString();
		String trueLabel = arrayList.get(3).toString();
		String falseLabel = arrayList.get(4).toString();

		return evaluate(runner, leftValue, operand, rightValue, trueLabel, falseLabel);
	}

	private static boolean evaluate(ActionRunner runner, String valueNameLeft, String operand, String valueNameRight, String labelForTrue, String labelForFalse){
		boolean conditionResult = false;
		Object leftValue = resolveValue(valueNameLeft, runner);
		Object rightValue = resolveValue(valueNameRight, runner);
		// 根据条件返回重新设置代码执行指针
		if (operand.equals("==")) {
			// Equality is textual: "3" and "3.0" are not equal here, though <= and >= both hold
			// for them.
			conditionResult = leftValue != null && rightValue != null
					&& leftValue.equals(rightValue);
		} else if (operand.equals("!=")) {
			conditionResult = leftValue != null && rightValue != null
					&& !leftValue.equals(rightValue);
		} else if (operand.equals("<=")) {
			conditionResult = leftValue != null
					&& rightValue != null
					&& Float.parseFloat(leftValue.toString()) <= Float.parseFloat(rightValue.toString());
		} else if (operand.equals(">=")) {
			conditionResult = leftValue != null
					&& rightValue != null
					&& Float.parseFloat(leftValue.toString()) >= Float.parseFloat(rightValue.toString());
		} else if (operand.equals(">")) {
			conditionResult = leftValue != null
					&& rightValue != null
					&& Float.parseFloat(leftValue.toString()) > Float.parseFloat(rightValue.toString());
		} else if (operand.equals("<")) {
			conditionResult = leftValue != null
					&& rightValue != null
					&& Float.parseFloat(leftValue.toString()) < Float.parseFloat(rightValue.toString());
		} else if (operand.equals("true")) {
			conditionResult = leftValue != null;
		}
		
		// A null side or an unrecognised operator leaves the result false and so takes the false
		// label; the jump runs the labelled block at once in a nested loop.
		if (conditionResult) {
			runner.jumpToLabel(labelForTrue);
		} else {
			runner.jumpToLabel(labelForFalse);
		}
		return true;
	}

	// 通过宿主渲染取得变量的值
	private static Object resolveValue(String valueName, ActionRunner runner) {
		return runner.host.render(valueName,runner.view);
	}
}
