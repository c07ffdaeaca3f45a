/*
 * Builds an XMPP data form whose type is given by name; its helper adds single-line text fields,
 * skips a null or empty field name and adds a field without a value when the value is null.
 */
package com.evvirio.vchat.api;

import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.packet.DataForm;

public class ExpandForm extends Form {
    public ExpandForm(String type) {
        super(DataForm.Type.fromString(type));
    }
    public void addDefaultField(String fieldName,String fieldValue){
        if(fieldName == null || "".equals(fieldName))
            return ;
        FormField field = new FormField(fieldName);
        field.setType(FormField.Type.text_single);
        if(fieldValue != null)
            field.addValue(fieldValue);
        addField(field);
    }
}
