/*
 * Carries the two reference title id lists found to differ, one per compared asset; the lists are
 * stored as passed rather than copied, so later changes to them show through the getters.
 */
package com.sysavio.metadatamanager.model.compare;

import java.util.List;

public class RefTitleIdsDifference {
    private List<Long> refTitleIds1;
    private List<Long> refTitleIds2;

    public RefTitleIdsDifference(List<Long> refTitleIds1, List<Long> refTitleIds2){
        this.refTitleIds1 = refTitleIds1;
        this.refTitleIds2 = refTitleIds2;
    }

    public List<Long> getRefTitleIds1() {
        return refTitleIds1;
    }

    public void setRefTitleIds1(List<Long> refTitleIds1) {
        this.refTitleIds1 = refTitleIds1;
    }

    public List<Long> getRefTitleIds2() {
        return refTitleIds2;
    }

    public void setRefTitleIds2(List<Long> refTitleIds2) {
        this.refTitleIds2 = refTitleIds2;
    }
}
