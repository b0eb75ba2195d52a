package com.sysavio.metadatamanager.specimpl.cl1_1;

import com.sysavio.metadatamanager.specimpl.mstv.MSTVIdentifier;

/**
 * The identifier of a CL1_1 asset: the keys of the CL1_1 mapping resource.
 */
public class CL1_1_Identifier extends MSTVIdentifier {

    private static final long serialVersionUID = 1L;
}
