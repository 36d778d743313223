/*
 * Runnable that sets the title of MainActivity's purchase preference to already_register when
 * hasValidSn holds, and to register otherwise.
 */
package com.cymevo.echovoice;

class PurchaseTitleTask implements Runnable
{
    final MainActivity activity;

    PurchaseTitleTask(final MainActivity act)
    {
        this.activity = act;
    }

    @Override
    public void run()
    {
        if (this.activity.hasValidSn())
        {
            this.activity.mPurchasePref.setTitle(R.string.already_register);
        }
        else
        {
            this.activity.mPurchasePref.setTitle(R.string.register);
        }
    }
}
