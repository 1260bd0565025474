/*
 * Reads policy XML and compiles each entry into exp4j expressions stored on a PolicyExecution.
 * startParse takes the version from the root element, then expects sections in a fixed order. The
 * avatar and local sections go through parseVar into maps keyed by variable name, and seven policy
 * sections go through parsePolicy into ordered lists. Each expression is built after the target
 * registers its variables, and with LocalOperator operators and the target's functions. Any
 * exception stops parsing and is logged, leaving the sections parsed so far, and the input stream
 * is closed in every case.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyParse;

import android.content.Context;
import android.util.Xml;

import com.motorola.mya.performance.service.accelerate.policy.PolicyExecution;
import com.motorola.mya.performance.service.accelerate.policy.policyItem.LocalOperator;
import com.motorola.mya.performance.service.accelerate.policy.util.StringUtils;
import com.motorola.mya.performance.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PolicyParser {
    /**
     * Asset name that getFromAssets opens.
     */
    private static String LOCAL_POLICY_FILE = "policy-10";
    /**
     * Static and shared by all instances; holds the version from the most recent parse.
     */
    public static String mPolicyVersion = "0";
    private Context mContext = null;

    public PolicyParser(Context c) {
        mContext = c;
    }

    /**
     * Joins every line with " \n" appended; returns "" if the asset cannot be read.
     */
    public String getFromAssets(Context context) {
        try (InputStreamReader inputReader = new InputStreamReader( context.getResources().getAssets().open(LOCAL_POLICY_FILE));
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line = "";
            String text = "";
            while ((line = bufReader.readLine()) != null) {
                text += line + " \n";
            }
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void startParse(InputStream in, PolicyExecution target) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves to the root start tag, whose version attribute is read next.
            parser.nextTag();
            mPolicyVersion = parser.getAttributeValue(null, "version");
            target.setVersion(mPolicyVersion);

            // Each nextTag steps from the previous section's end tag to the next start tag;
            // require in the parse methods throws if the name differs, which aborts every later
            // section.
            parser.nextTag();
            parseVar("avatar", parser, target.avatarExp, target);
            parser.nextTag();
            parseVar("local", parser, target.localExp, target);
            parser.nextTag();
            parsePolicy("protect", parser, target.protectExp, target);
            parser.nextTag();
            parsePolicy("forceStop", parser, target.forceStopExp, target);
            parser.nextTag();
            parsePolicy("system", parser, target.systemExp, target);
            parser.nextTag();
            parsePolicy("overheat_base", parser, target.overheatBaseExp, target);
            parser.nextTag();
            parsePolicy("overheat_senior", parser, target.overheatSeniorExp, target);
            parser.nextTag();
            parsePolicy("stubborn_base", parser, target.stubbornBaseExp, target);
            parser.nextTag();
            parsePolicy("stubborn_senior", parser, target.stubbornSeniorExp, target);
        } catch (Exception e){
            mLogger.e(e.getMessage());
        } finally {
            in.close();
        }
    }

    private void parseVar(String tagName, XmlPullParser parser,
            HashMap<String, PolicyExpression> targetPolicy, PolicyExecution target) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, tagName);

        // Ends at the section's end tag, because each var's own end tag is consumed at the nextTag
        // below.
        while(parser.next() != XmlPullParser.END_TAG){
            if (parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }

            String name = parser.getName();
            if (!name.equals("var")) {
                continue;
            }

            String varName = parser.getAttributeValue(null, "name");
            // A var with no text content is skipped.
            if(parser.next() != XmlPullParser.TEXT){
                continue;
            }
            String exp = parser.getText();
            parser.nextTag();

            ExpressionBuilder builder = new ExpressionBuilder(exp);
            target.setBuilderVar(builder);
            // build throws if the text uses a name that was not registered, which ends the whole
            // parse in startParse.
            Expression expression = builder.operator(LocalOperator.operators).functions(target.getFunctions()).build();
            PolicyExpression policy = new PolicyExpression();
            policy.expression = expression;
            policy.expText = exp;
            // A repeated var name replaces the earlier entry.
            targetPolicy.put(varName, policy);
            target.addVar(varName);
        }
    }

    private void parsePolicy(String tagName, XmlPullParser parser,
            ArrayList<PolicyExpression> targetPolicy, PolicyExecution target) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, tagName);

        while(parser.next() != XmlPullParser.END_TAG){
            if (parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }

            String name = parser.getName();
            if (!name.equals("policy")) {
                continue;
            }

            String enable = parser.getAttributeValue(null, "enable");
            String policyName = parser.getAttributeValue(null, "name");
            String op = parser.getAttributeValue(null, "op");
            // Only the exact value "false" disables an entry; a missing attribute leaves it
            // enabled.
            boolean disable = StringUtils.equals(enable, "false");

            if(parser.next() != XmlPullParser.TEXT){
                continue;
            }
            String exp = parser.getText();
            // The text and end tag are consumed before the disable check, so skipped entries keep
            // the parser aligned.
            parser.nextTag();

            if (disable){
                continue;
            }
            ExpressionBuilder builder = new ExpressionBuilder(exp);
            target.setBuilderVar(builder);
            Expression expression = builder.operator(LocalOperator.operators).functions(target.getFunctions()).build();
            PolicyExpression policy = new PolicyExpression();
            policy.name = policyName;
            policy.expression = expression;
            policy.expText = exp;
            policy.op = op;

            // List order follows document order, which is the order the expressions are stored in.
            targetPolicy.add(policy);
        }
    }

    private static LogUtil.Logger mLogger = LogUtil.getLogger(PolicyParser.class.getSimpleName());
}
