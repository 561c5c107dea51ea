/*
 * Builds a plain alert dialog whose title and message come from the fragment's arguments, under
 * the keys titleName and txtName. Its single button only closes it.
 */
package net.melrazo.hitudan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class Dia1Activity extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        // Arguments must be set before the dialog is shown. A missing key gives a null title or
        // message.
        String txtName= getArguments().getString("txtName");  //getActivityから受け取る
        String titlename=getArguments().getString("titleName");
        AlertDialog dialog1 = new AlertDialog.Builder(getActivity())
                    .setTitle(titlename)
                    .setMessage(txtName)
                    .setPositiveButton("戻る", null)
                    .create();  // AlertDialog を作成
            return dialog1 ;  // 作成した AlertDialog のインスタンスを返す
    }

}
