/*
 * Typed list of Blob values, handed to RpcMessageListener alongside each received RpcMessage.
 */
package com.brarovia.tad.tools.qml.preview.rpc.json;

import com.brarovia.tad.tools.qml.preview.rpc.Blob;

import java.util.ArrayList;

public class BlobList extends ArrayList<Blob> {

}
