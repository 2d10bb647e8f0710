package com.torraria.maktechserve.makshoppe;

import android.support.v7.app.AppCompatActivity;

public class CheckOut extends AppCompatActivity {
}
