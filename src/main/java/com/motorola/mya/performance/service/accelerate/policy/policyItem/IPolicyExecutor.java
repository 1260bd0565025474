/*
 * Contract for policy items that feed an exp4j rule: they declare variables on the builder, may
 * supply a custom function, reset per pass in prepare, take the package and record in update, and
 * write their values in updateVariable.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyItem;

import com.motorola.mya.performance.service.accelerate.runningApp.AppRunningRecord;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;

/** {@hide} */
public interface IPolicyExecutor {
    double VAR_TRUE = 1.0;
    double VAR_FALSE = 0.0;

    void prepare(boolean useCache);

    void updateVariable(Expression expression);

    Function getFunction();

    void setExpressBuilderVar(ExpressionBuilder expressionBuilder);

    void update(String packageName, final AppRunningRecord record);
}
