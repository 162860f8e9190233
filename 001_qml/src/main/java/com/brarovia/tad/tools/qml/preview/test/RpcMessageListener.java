/*
 * Test listener that prints each received RpcMessage and writes each attached blob to its own
 * numbered file in the working directory.
 */
package com.brarovia.tad.tools.qml.preview.test;

import com.brarovia.tad.tools.qml.preview.rpc.Blob;
import com.brarovia.tad.tools.qml.preview.rpc.IRpcMessageListener;
import com.brarovia.tad.tools.qml.preview.rpc.json.BlobList;
import com.brarovia.tad.tools.qml.preview.rpc.json.RpcMessage;

import java.io.FileOutputStream;
import java.io.IOException;

class RpcMessageListener implements IRpcMessageListener {

    /**
     * The counter is static, so numbering continues across messages and instances within one run,
     * for example 0.blob, 1.blob and then 2.blob for a later message.
     */
    static int serialCnt;

    @Override
    public void messageReceived(RpcMessage message, BlobList blobs) {
        System.out.println("<<<<<<<<<<<<<<< Message received <<<<<<<<<<<<<<<<<");
        System.out.println(message.toString());

        for (int i = 0; i < blobs.size(); i++) {
            Blob blob = blobs.get(i);
            byte[] data = blob.getBytes();

            System.out.println("#" + i + " blob size: " + data.length);

            // store blob to file
            String fname = "" + (serialCnt++) + ".blob";
            FileOutputStream fos;

            try {
                fos = new FileOutputStream(fname);
                fos.write(data);
                fos.close();

                System.out.println("blob saved as: " + fname);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
