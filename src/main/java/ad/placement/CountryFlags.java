package ad.placement;

import java.util.Locale;

import dalnerex.base.app.AppBase;

/**
 * Country flags: drawable flag_<country code>.
 */
public class CountryFlags {

    /** The flag drawable of a country code, 0 for null or an unknown code. */
    public static int getFlagRes(String country) {
        if (country == null || country.isEmpty()) {
            return 0;
        }
        AppBase app = AppBase.getInstance();
        return app.getResources().getIdentifier("flag_" + country.toLowerCase(Locale.US), "drawable", app.getPackageName());
    }
}
