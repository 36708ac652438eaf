package dialog;

/**
 * The GDPR dialogs' accent colour (#RGB or #RRGGBB); the online GDPR_Control config may set it.
 */
public class DialogTheme {
    /**
     * Must stay a colour Color.parseColor accepts once #RGB is widened, or every themed dialog
     * throws.
     */
    public static String themeColor = "#4159EB";
}
