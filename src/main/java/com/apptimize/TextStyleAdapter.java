/*
 * Exposes a TextView's typeface style as an Integer property. set applies the style on top of the
 * current typeface, and get derives it from the typeface flags plus the paint's fake-bold and skew
 * settings. getSetter reflects the public TextView method named by setterName that takes a
 * Typeface and an int.
 */
package com.apptimize;

import android.graphics.Typeface;
import android.widget.TextView;

import java.lang.reflect.Method;

public class TextStyleAdapter implements Property<Integer, TextView>
{

    public TextStyleAdapter()
    {
        super();
    }

    @Override
    public Class<TextView> getTargetType()
    {
        return TextView.class;
    }

    @Override
    public Method getSetter() throws NoSuchMethodException
    {
        // Throws NoSuchMethodException if TextView has no public method with this name and
        // signature.
        return TextView.class.getMethod(setterName, Typeface.class, int.class);
    }

    @Override
    public void set(final TextView view, final Integer value)
    {
        // Keeps the current typeface family and changes only its style.
        view.setTypeface(view.getTypeface(), value);
    }

    @Override
    public Integer get(TextView view)
    {
        return getTypefaceStyle(view);
    }

    /**
     * Combines the bold and italic flags into one of four style constants.
     */
    private static int getTypefaceStyle(TextView view)
    {
        final Typeface typeface = view.getTypeface();
        if (typeface == null)
        {
            // A null typeface is reported as NORMAL without looking at the paint.
            return Typeface.NORMAL;
        }
        // TextView.setTypeface(Typeface, int) falls back to fake bold and text skew when the
        // family lacks the style, so the paint is read too and get round-trips what set applied.
        // For example, a plain typeface with fake bold and skew -0.25 gives BOLD_ITALIC.
        boolean isBold = typeface.isBold() || view.getPaint().isFakeBoldText();
        boolean isItalic = typeface.isItalic() || view.getPaint().getTextSkewX() != 0;

        if (!isBold && !isItalic)
        {
            return Typeface.NORMAL;
        }
        else if (isBold && !isItalic)
        {
            return Typeface.BOLD;
        }
        else if (!isBold && isItalic)
        {
            return Typeface.ITALIC;
        }
        else
        {
            return Typeface.BOLD_ITALIC;
        }
    }

    // Strings are stored XOR-encoded with a five-character key
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Decoded once when the class loads and used only by getSetter.
     */
    private static final String setterName = decode("");
}
