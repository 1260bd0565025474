/*
 * Holds one parsed policy entry: its name, operator, source text and compiled expression.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyParse;

import net.objecthunter.exp4j.Expression;

public class PolicyExpression {
    public String name;
    public String op;
    public String expText;
    public Expression expression;
}
