/*
 * Activity that, on creation, reads a serializable "person" extra from its launching intent into a
 * field.
 */
package com.briledex.ecentm.consumer.core.deliver.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.briledex.ecentm.consumer.model.api.DeliverPersonBean;

public class textActivity extends AppCompatActivity {

    private DeliverPersonBean person = new DeliverPersonBean();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default instance set at the field; the field becomes null if the intent
        // carries no such extra.
        person = (DeliverPersonBean) getIntent().getSerializableExtra("person");
    }
}
