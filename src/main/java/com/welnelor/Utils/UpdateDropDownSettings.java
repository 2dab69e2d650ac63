/*
 * Reads every stored company setting in one pass, splits the repeatable payment-type rows from the
 * single-valued settings, writes both into the default preferences, and then announces the invoice
 * title by broadcast.
 */
package com.welnelor.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welnelor.Dao.CompanySettingDao;
import com.welnelor.Model.CompanySettings;

import java.util.ArrayList;

/**
 * Copies the stored company settings into the default preferences the screens read: each setting as
 * "<name>_" (fuelCylindeTank_, fuel_price_enabled_, invoice_title_, zip_enabled_, payment_,
 * deliveryFee_, deliveryTax_), the "payment_type" rows as "paymentType" (count) and
 * "paymentType_<i>". It then sends the invoice title as the com.example.ACTION_ESTIMATE broadcast
 * (extra "type"). All of it happens in the constructor.
 */
public class UpdateDropDownSettings {

    public UpdateDropDownSettings(Context context) {
        ArrayList<CompanySettings> settings = new CompanySettingDao(context).getCompanySettings();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ArrayList<String> paymentTypes = new ArrayList<>();
        String invoiceTitle = "";
        for (CompanySettings setting : settings) {
            // A null value is stored as "", so readers of these keys never get null back.
            String value = setting.getValue() != null ? setting.getValue() : "";
            if ("payment_type".equals(setting.getName())) {
                paymentTypes.add(value);
            } else {
                // If two rows share a name, the later row's value overwrites the earlier one under
                // the same key.
                editor.putString(setting.getName() + "_", value);
                if ("invoice_title".equals(setting.getName()))
                    invoiceTitle = value;
            }
        }
        // Readers should loop only up to this count, because paymentType_<i> keys left from a
        // longer earlier list are not removed here.
        editor.putInt("paymentType", paymentTypes.size());
        for (int i = 0; i < paymentTypes.size(); i++) {
            editor.putString("paymentType_" + i, paymentTypes.get(i));
        }
        // commit writes synchronously, so receivers of the broadcast below already read the new
        // values.
        editor.commit();

        // The title stays "" when no invoice_title row exists.
        Intent intent = new Intent("com.example.ACTION_ESTIMATE");
        intent.putExtra("type", invoiceTitle);
        context.sendBroadcast(intent);
    }
}
