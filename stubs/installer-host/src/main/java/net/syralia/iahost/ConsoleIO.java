// Part of the installer-host stand-in: console input and output for the console steps, on the given
// reader and stream (standard input and output when run from InstallerStart).
package net.syralia.iahost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.PreviousRequestException;

public class ConsoleIO implements ConsoleUtils {
    static final String BACK = "back";

    private final BufferedReader in;
    private final PrintStream out;

    public ConsoleIO(BufferedReader in, PrintStream out) {
        this.in = in;
        this.out = out;
    }

    public void wprintln(String text) {
        out.println(text);
    }

    /** Reads one answer; "back" asks for the previous step, the end of input ends the installation. */
    private String read(String prompt) throws PreviousRequestException {
        out.print(prompt);
        out.flush();
        String line;
        try {
            line = in.readLine();
        } catch (IOException e) {
            line = null;
        }
        if (line == null) throw new Abort(2, "end of console input");
        line = line.trim();
        if (line.equalsIgnoreCase(BACK)) throw new PreviousRequestException();
        return line;
    }

    public String promptAndGetValue(String prompt) throws PreviousRequestException {
        return read(prompt + ": ");
    }

    public String promptAndGetValueWithDefaultValue(String prompt, String defaultValue) throws PreviousRequestException {
        String value = read(prompt + " (DEFAULT: " + defaultValue + "): ");
        return value.length() == 0 ? defaultValue : value;
    }

    public int createChoiceListAndGetValue(String prompt, String[] choices, int defaultChoice) throws PreviousRequestException {
        list(choices, defaultChoice);
        while (true) {
            String value = read(prompt + ": ");
            if (value.length() == 0 && defaultChoice >= 0 && defaultChoice < choices.length) return defaultChoice;
            int n = number(value, choices.length);
            if (n >= 0) return n;
            out.println("Please enter a number from 1 to " + choices.length + ".");
        }
    }

    public int[] createChoiceListAndGetMultipleValues(String prompt, String[] choices) throws PreviousRequestException {
        list(choices, -1);
        while (true) {
            String value = read(prompt + ": ");
            List<Integer> picked = new ArrayList<Integer>();
            StringTokenizer st = new StringTokenizer(value, ", ");
            boolean valid = true;
            while (st.hasMoreTokens()) {
                int n = number(st.nextToken(), choices.length);
                if (n < 0) valid = false;
                else if (!picked.contains(n)) picked.add(n);
            }
            if (valid) {
                int[] result = new int[picked.size()];
                for (int i = 0; i < result.length; i++) result[i] = picked.get(i);
                return result;
            }
            out.println("Please enter numbers from 1 to " + choices.length + ", separated by commas.");
        }
    }

    public void enterToContinue(String prompt) throws PreviousRequestException {
        read(prompt);
    }

    private void list(String[] choices, int defaultChoice) {
        for (int i = 0; i < choices.length; i++) {
            out.println((i == defaultChoice ? "  ->" : "    ") + (i + 1) + "- " + choices[i]);
        }
    }

    /** A 1-based choice typed by the user as its 0-based index, or -1. */
    private static int number(String value, int count) {
        try {
            int n = Integer.parseInt(value.trim()) - 1;
            return n >= 0 && n < count ? n : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
