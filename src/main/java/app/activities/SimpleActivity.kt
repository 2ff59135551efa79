package app.activities

import androidx.appcompat.app.AppCompatActivity

/** An activity that the injector knows and gives nothing. */
class SimpleActivity : AppCompatActivity()
