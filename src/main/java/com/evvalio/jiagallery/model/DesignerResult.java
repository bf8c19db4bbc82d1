/*
 * Result wrapping one VertifyModel.Designer, the same type that UserInfo holds.
 */
package com.evvalio.jiagallery.model;

public class DesignerResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public VertifyModel.Designer designer;

}
