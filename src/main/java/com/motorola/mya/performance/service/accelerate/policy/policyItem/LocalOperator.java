/*
 * Defines exp4j operators that turn comparisons and logic into 1.0 or 0.0, so a rule expression
 * can yield a truth value.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyItem;

import net.objecthunter.exp4j.operator.Operator;

public class LocalOperator {
    public static final double VAR_TRUE = 1.0;
    public static final double VAR_FALSE = 0.0;

    /**
     * Comparisons sit one below addition, so a + 1 > b compares the sum; they bind tighter than ==
     * at 492, and && and || at 490 bind loosest of all.
     */
    static final Operator gteq = new Operator(">=", 2, true, Operator.PRECEDENCE_ADDITION - 1) {
        @Override
        public double apply(double... args) {
            return args[0] >= args[1] ? VAR_TRUE : VAR_FALSE;
        }
    };
    static final Operator gte = new Operator(">", 2, true, Operator.PRECEDENCE_ADDITION - 1) {
        @Override
        public double apply(double... args) {
            return args[0] > args[1] ? VAR_TRUE : VAR_FALSE;
        }
    };
    static final Operator lteq = new Operator("<=", 2, true, Operator.PRECEDENCE_ADDITION - 1) {
        @Override
        public double apply(double... args) {
            return args[0] <= args[1] ? VAR_TRUE : VAR_FALSE;
        }
    };
    static final Operator lte = new Operator("<", 2, true, Operator.PRECEDENCE_ADDITION - 1) {
        @Override
        public double apply(double... args) {
            return args[0] < args[1] ? VAR_TRUE : VAR_FALSE;
        }
    };
    /**
     * Precedence above power makes ! bind tighter than any arithmetic. The operand is truncated
     * first, so !0.5 gives 1.0.
     */
    static final Operator negation = new Operator("!", 1, true, Operator.PRECEDENCE_POWER + 1) {
        @Override
        public double apply(double... args) {
            final int arg = (int) args[0];
            return arg == VAR_FALSE ? VAR_TRUE : VAR_FALSE;
        }
    };
    /**
     * Operands are truncated to int, so 0.9 && 1 gives 0.0. && and || share precedence 490 and are
     * left-associative, so a || b && c evaluates as (a || b) && c.
     */
    static final Operator and = new Operator("&&", 2, true, 490) {
        @Override
        public double apply(double... args) {
            final int arg1 = (int) args[0];
            final int arg2 = (int) args[1];
            return (arg1 != VAR_FALSE && arg2 != VAR_FALSE) ? VAR_TRUE : VAR_FALSE;
        }
    };
    /**
     * Any operand that truncates to non-zero counts here, so 2 || 0 gives 1.0.
     */
    static final Operator or = new Operator("||", 2, true, 490) {
        @Override
        public double apply(double... args) {
            final int arg1 = (int) args[0];
            final int arg2 = (int) args[1];
            return (arg1 != VAR_FALSE || arg2 != VAR_FALSE) ? VAR_TRUE : VAR_FALSE;
        }
    };
    /**
     * Truncation makes 1.2 == 1.9 give 1.0. With precedence 492, a > b == c > d compares the two
     * comparison results.
     */
    static final Operator eq = new Operator("==", 2, true, 492) {
        @Override
        public double apply(double... args) {
            final int arg1 = (int) args[0];
            final int arg2 = (int) args[1];
            return arg1 == arg2 ? VAR_TRUE : VAR_FALSE;
        }
    };
    /**
     * Holds all eight operators, including gte for > and lte for <.
     */
    public static final Operator[] operators = {
            gteq,
            lteq,
            negation,
            eq,
            and,
            lte,
            gte,
            or,
    };
}
