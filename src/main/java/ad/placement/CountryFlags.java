package ad.placement;

import java.util.Locale;

import dalnerex.base.app.AppBase;
import ultra.vpn.ss.fre.R;

/**
 * Country flags: drawable flag_<country code>, else flag_unknown.
 */
public class CountryFlags {

    /** The flag drawable of a country code, the plain flag_unknown for null or a code without one. */
    public static int getFlagRes(String country) {
        AppBase app = AppBase.getInstance();
        int res = country == null ? 0
                : app.getResources().getIdentifier("flag_" + country.toLowerCase(Locale.US), "drawable", app.getPackageName());
        return res != 0 ? res : R.drawable.flag_unknown;
    }
}
