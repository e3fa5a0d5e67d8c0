/*
 * Routes the back action to the inherited exit-confirmation dialog.
 */
package com.soltatro;

public class FirstActivityNew extends FirstActivity {
    
    @Override
    public void onBackPressed() {
        showDialog(DIALOG_EXIT);
    }
}
