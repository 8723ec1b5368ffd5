package net.syralia.util.text;

public class TextUtil
{

    private TextUtil()
    {
    }

    /**
    * Returns  "s" in the case of plural and "" for singular.
    */
    public static String plural(int n)
    {
        // Only exactly 1 counts as singular. Zero and negative counts get "s".
        if(n == 1)
        {
            return "";
        }
        else
        {
            return "s";
        }
    }

}
