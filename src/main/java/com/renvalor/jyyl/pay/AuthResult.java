/*
 * Copies resultStatus from the map and cuts result_code out of the result string; with a null map
 * or no result, the fields that can't be read stay null.
 */
package com.renvalor.jyyl.pay;

import java.util.Map;

/**
 * The answer of an Alipay authorisation: resultStatus, and result_code taken from the "&"-joined
 * result string; removeBrackets strips the quotes or braces around the value.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // Example: result success=true&result_code="200" with removeBrackets gives resultCode 200.
        // If result_code occurs twice, the later one wins.
        for (String item : result.split("&")) {
            if (item.startsWith("result_code=")) {
                resultCode = value(item.substring("result_code=".length()), removeBrackets);
            }
        }
    }

    private static String value(String value, boolean removeBrackets) {
        // The length check leaves a lone quote or brace as it is, where substring(1, 0) would
        // throw.
        if (removeBrackets && value.length() >= 2) {
            char first = value.charAt(0);
            char last = value.charAt(value.length() - 1);
            if ((first == '"' && last == '"') || (first == '{' && last == '}')) {
                return value.substring(1, value.length() - 1);
            }
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
