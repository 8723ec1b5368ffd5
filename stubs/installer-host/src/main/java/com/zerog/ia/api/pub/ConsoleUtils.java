// Stand-in for the installer host's custom-code API (com.zerog.ia.api.pub), which no registry serves:
// console input and output for console steps. Choice indexes are 0-based; typing "back" asks for the
// previous step.
package com.zerog.ia.api.pub;

public interface ConsoleUtils {
    void wprintln(String text);

    String promptAndGetValue(String prompt) throws PreviousRequestException;

    String promptAndGetValueWithDefaultValue(String prompt, String defaultValue) throws PreviousRequestException;

    int createChoiceListAndGetValue(String prompt, String[] choices, int defaultChoice) throws PreviousRequestException;

    int[] createChoiceListAndGetMultipleValues(String prompt, String[] choices) throws PreviousRequestException;

    void enterToContinue(String prompt) throws PreviousRequestException;
}
