/*
 * Runnable that prepares the speech engine. It first has the application copy its resources, then
 * passes the absolute path of Resource.irf in the app's private files directory to a JniWrapper
 * native call.
 */
package com.cymevo.echovoice;

import com.cymevo.echonative.JniWrapper;

import util.log.Logger;

class NativeInitTask implements Runnable
{
    final MainApplication application;

    NativeInitTask(final MainApplication app)
    {
        this.application = app;
    }

    @Override
    public void run()
    {
        this.application.copyResources();
        Logger.info("初始化讯飞语音引擎");
        JniWrapper.JW3A54E240C4C1A0C006DA04C58D472837(this.application.appContext.getFileStreamPath("Resource.irf").getAbsolutePath());
    }
}
