/*
 * Immediately starts CalculatorActivity and finishes itself, so back from the calculator never
 * returns to this screen.
 */
package com.lorsanor.autoloancalculator;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // start the calculator
        Intent mainIntent = new Intent(this, CalculatorActivity.class);
        startActivity(mainIntent);
        finish();
    }
}
